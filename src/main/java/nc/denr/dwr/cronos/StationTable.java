/*
 * Declares the row insertion, cell access, row count, edit commit and repaint calls a station grid
 * provides.
 */
package nc.denr.dwr.cronos;

public interface StationTable {
	public void insertRow();
	public void setValueAt(Object value, int row, int col);
	public Object getValueAt(int row, int col);
	public int getRowCount();
	public boolean commitEdit(boolean bCommit);
	public void repaint();

}
