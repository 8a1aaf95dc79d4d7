/* Stand-in for the host's plot window hec.gfx2d.G2dDialog: no renderer, a list of the series shown. */
package hec.gfx2d;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

public class G2dDialog extends JDialog {
	public G2dDialog(Frame owner, String title, boolean modal, Vector containers) {
		super(owner, title, modal);
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		HecTime t = new HecTime(1);
		for (Object o : containers) {
			TimeSeriesContainer tsc = (TimeSeriesContainer) o;
			Vector<Object> row = new Vector<Object>();
			row.add(tsc.fullName);
			row.add(tsc.units);
			row.add(tsc.numberValues);
			for (int i : new int[] { 0, tsc.numberValues - 1 }) {
				t.setYearMonthDay(1899, 12, 31, i < 0 ? 0 : tsc.times[i]);
				row.add(i < 0 ? "" : t.dateAndTime());
			}
			rows.add(row);
		}
		Vector<String> names = new Vector<String>(java.util.Arrays.asList("Pathname", "Units", "Values", "First", "Last"));
		JTable table = new JTable(rows, names);
		table.getColumnModel().getColumn(0).setPreferredWidth(400);
		getContentPane().add(new JScrollPane(table));
		setSize(800, 300);
		setLocationRelativeTo(owner);
	}
}
