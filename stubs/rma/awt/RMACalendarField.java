/* Stand-in for the host library's rma.awt.RMACalendarField: a text field for a typed date. */
package rma.awt;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

public class RMACalendarField extends JTextField {
	private final SimpleDateFormat _format;

	/** format as "DDMMMYYYY" (01Jan2013). */
	public RMACalendarField(String format, String text) {
		super(text, 9);
		_format = new SimpleDateFormat(format.replace("DD", "dd").replace("YYYY", "yyyy"));
		_format.setLenient(false);
	}

	/** The day typed, or null when the text is no date. */
	public Date getDate() {
		String text = getText().trim();
		ParsePosition pos = new ParsePosition(0);
		Date date = _format.parse(text, pos);
		return pos.getIndex() == text.length() ? date : null;
	}
}
