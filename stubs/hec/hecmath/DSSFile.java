/*
 * Stand-in for the host library's hec.hecmath.DSSFile. The file is plain text, not the binary DSS
 * format: per record a line "pathname<TAB>units<TAB>type", then one line per value,
 * "ddMMMyyyy HHmm<TAB>value". Pathname lines start with "/".
 */
package hec.hecmath;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

public class DSSFile {
	private final File _file;

	DSSFile(String file) throws HecMathException {
		_file = new File(file);
		try {
			if (!_file.exists())
				Files.write(_file.toPath(), new byte[0]);
		} catch (IOException e) {
			throw new HecMathException("Cannot open " + file + ": " + e);
		}
	}

	/** Stores the series under its pathname, replacing a record of the same pathname. */
	public synchronized void write(TimeSeriesMath tsm) throws HecMathException {
		try {
			TimeSeriesContainer tsc = tsm.getData();
			Map<String, List<String>> records = new LinkedHashMap<String, List<String>>();
			List<String> record = null;
			for (String line : Files.readAllLines(_file.toPath(), StandardCharsets.UTF_8)) {
				if (line.startsWith("/"))
					records.put(line.split("\t")[0], record = new ArrayList<String>());
				if (record != null)
					record.add(line);
			}
			record = new ArrayList<String>();
			record.add(tsc.fullName + "\t" + tsc.units + "\t" + tsc.type);
			HecTime t = new HecTime(1);
			for (int i = 0; i < tsc.numberValues; i++) {
				t.setYearMonthDay(1899, 12, 31, tsc.times[i]);
				record.add(t.dateAndTime() + "\t" + tsc.values[i]);
			}
			records.put(tsc.fullName, record);
			List<String> lines = new ArrayList<String>();
			for (List<String> r : records.values())
				lines.addAll(r);
			Files.write(_file.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new HecMathException("Cannot write " + _file + ": " + e);
		}
	}
}
