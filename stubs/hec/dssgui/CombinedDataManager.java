/* Stand-in for the host's hec.dssgui.CombinedDataManager: the host's open DSS file. */
package hec.dssgui;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import hec.hecmath.DSS;
import hec.hecmath.DSSFile;
import hec.hecmath.TimeSeriesMath;
import hec.io.TimeSeriesContainer;

public class CombinedDataManager {
	private final File _file;
	private DSSFile _dssFile;

	public CombinedDataManager(String filename) {
		_file = new File(filename);
		try {
			_dssFile = DSS.open(filename);
		} catch (Exception e) {
			System.out.println("CombinedDataManager: cannot open " + filename + ": " + e);
		}
	}

	public boolean fileOpened() {
		return _dssFile != null;
	}

	/** False when the file is marked read-only; its permission bits are read, as root may write anything. */
	public boolean writeAccess() {
		try {
			return Files.getPosixFilePermissions(_file.toPath()).contains(PosixFilePermission.OWNER_WRITE);
		} catch (Exception e) {
			return _file.canWrite();
		}
	}

	/** Stores the series under its fullName; 0, or negative on failure. */
	public int writeData(TimeSeriesContainer tsc) {
		try {
			TimeSeriesMath tsm = new TimeSeriesMath();
			tsm.setData(tsc);
			_dssFile.write(tsm);
			return 0;
		} catch (Exception e) {
			System.out.println("CombinedDataManager.writeData: " + e);
			return -1;
		}
	}
}
