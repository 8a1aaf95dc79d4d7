/* Stand-in for the host library's rma.awt.RmaJTable: a JTable with the helpers this project calls. */
package rma.awt;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import rma.awt.table.RmaTableModelInterface;

public class RmaJTable extends JTable {
	private boolean _addRemoveEnabled;
	private JScrollPane _scrollPane;

	public RmaJTable(Component parent) {
		// Cells are edited as text, whatever class the model gives a column.
		setDefaultEditor(Object.class, new DefaultCellEditor(new JTextField()));
	}

	/** The column shows and edits a check box; the model gives and takes "true"/"false". */
	public void setCheckBoxCellEditor(int col) {
		final JCheckBox box = new JCheckBox();
		box.setHorizontalAlignment(JCheckBox.CENTER);
		getColumnModel().getColumn(col).setCellEditor(new DefaultCellEditor(new JCheckBox()) {
			@Override
			public Object getCellEditorValue() {
				return String.valueOf(super.getCellEditorValue());
			}
		});
		getColumnModel().getColumn(col).setCellRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean f, int r, int c) {
				box.setSelected("true".equalsIgnoreCase(String.valueOf(v)));
				box.setBackground(sel ? t.getSelectionBackground() : t.getBackground());
				return box;
			}
		});
	}

	public void setAddRemoveEnabled(boolean enabled) {
		_addRemoveEnabled = enabled;
	}

	public void setColumnWidths(int[] widths) {
		for (int i = 0; i < widths.length && i < getColumnCount(); i++)
			getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
	}

	/** Headers show their names on several lines, split at "\n". */
	public void setMlHeaderRenderer() {
		final TableCellRenderer base = getTableHeader().getDefaultRenderer();
		getTableHeader().setDefaultRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean f, int r, int c) {
				String text = "<html><center>" + String.valueOf(v).replace("\n", "<br>");
				return base.getTableCellRendererComponent(t, text, sel, f, r, c);
			}
		});
	}

	public void setHorizontalAlignment(int align, int col) {
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(align);
		getColumnModel().getColumn(col).setCellRenderer(renderer);
	}

	public JScrollPane getScrollPane() {
		if (_scrollPane == null)
			_scrollPane = new JScrollPane(this);
		return _scrollPane;
	}

	/** A blank row at the selected row, at the end when none is selected. */
	public void insertRow() {
		if (!_addRemoveEnabled || !(getModel() instanceof RmaTableModelInterface))
			return;
		int row = getSelectedRow();
		row = row < 0 ? getModel().getRowCount() : convertRowIndexToModel(row);
		((RmaTableModelInterface) getModel()).insertRow(row, null);
		tableChanged(new TableModelEvent(getModel()));
	}

	/** Ends a cell edit, keeping the typed value when commit is true; true when no edit is left open. */
	public boolean commitEdit(boolean commit) {
		if (isEditing()) {
			if (commit)
				getCellEditor().stopCellEditing();
			else
				getCellEditor().cancelCellEditing();
		}
		return !isEditing();
	}
}
