/* Stand-in for the host's Excel export hec.dataTable.HecDataTableToExcel: no Excel; prints the table. */
package hec.dataTable;

import java.util.List;

import hec.dssgui.TableFrame;

public class HecDataTableToExcel {
	/** Prints the first table, laid out as TableFrame shows it, tab-separated to standard output. */
	public void runExcel(List[] tables) {
		for (String[] row : TableFrame.layout(tables[0]))
			System.out.println(String.join("\t", row));
	}
}
