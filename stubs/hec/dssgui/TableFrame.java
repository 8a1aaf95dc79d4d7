/* Stand-in for the host's hec.dssgui.TableFrame: the series as a table, one row per time. */
package hec.dssgui;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

public class TableFrame extends JFrame {
	public TableFrame(JFrame owner) {
		super("Tabulate");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(800, 400);
		setLocationRelativeTo(owner);
	}

	public void setData(List data) {
		String[][] table = layout(data);
		getContentPane().add(new JScrollPane(new JTable(Arrays.copyOfRange(table, 1, table.length), table[0])));
	}

	/** Row 0 heads the columns: date/time, then each series' pathname and units; a row per time after it. */
	public static String[][] layout(List data) {
		TreeMap<Integer, String[]> rows = new TreeMap<Integer, String[]>();
		String[] head = new String[data.size() + 1];
		head[0] = "Date / Time";
		HecTime t = new HecTime(1);
		for (int c = 0; c < data.size(); c++) {
			TimeSeriesContainer tsc = (TimeSeriesContainer) data.get(c);
			head[c + 1] = tsc.fullName + " (" + tsc.units + ")";
			for (int i = 0; i < tsc.numberValues; i++) {
				String[] row = rows.get(tsc.times[i]);
				if (row == null) {
					rows.put(tsc.times[i], row = new String[head.length]);
					Arrays.fill(row, "");
					t.setYearMonthDay(1899, 12, 31, tsc.times[i]);
					row[0] = t.dateAndTime();
				}
				double v = tsc.values[i];
				row[c + 1] = (v == -Float.MAX_VALUE || Double.isNaN(v)) ? "" : String.valueOf(v);
			}
		}
		String[][] table = new String[rows.size() + 1][];
		table[0] = head;
		int r = 1;
		for (String[] row : rows.values())
			table[r++] = row;
		return table;
	}
}
