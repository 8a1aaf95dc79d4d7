/* Stand-in for the host library's rma.awt.RMAIntegerField: a text field for a whole number. */
package rma.awt;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class RMAIntegerField extends JTextField {
	private int _minValue = Integer.MIN_VALUE;

	public RMAIntegerField() {
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
					throws BadLocationException {
				StringBuilder sb = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
				sb.replace(offset, offset + length, text == null ? "" : text);
				if (accepts(sb.toString()))
					super.replace(fb, offset, length, text, attrs);
			}

			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs)
					throws BadLocationException {
				replace(fb, offset, 0, text, attrs);
			}

			@Override
			public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
				replace(fb, offset, length, "", null);
			}
		});
	}

	/** Empty text is allowed while typing; anything else must be a whole number at or above the minimum. */
	private boolean accepts(String text) {
		if (text.isEmpty())
			return true;
		try {
			return Integer.parseInt(text) >= _minValue;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void setMinValue(int minValue) {
		_minValue = minValue;
	}

	public void setValue(int value) {
		setText(String.valueOf(value));
	}

	public int getValue() {
		String text = getText();
		return text.isEmpty() ? 0 : Integer.parseInt(text);
	}
}
