/* Stand-in for the host library's rma.awt.table.RmaTableModelInterface. */
package rma.awt.table;

import java.util.Vector;

public interface RmaTableModelInterface {
	public void insertRow(int row, Vector rowData);
}
