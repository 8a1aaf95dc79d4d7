/*
 * Checks how CronosStation.storeData turns a getData.php response into time series. store writes a
 * synthetic response into the station's input lines, with parameter comment lines, a column
 * header, a format line and data rows. It then calls storeData with a DSS file opened in setUp.
 * Asserts read the series from getTimeSeriesContainers, the record paths in the DSS file, stats[1]
 * and the error text. Each further store on the same station is preceded by setRetrieved(true).
 */
package nc.denr.dwr.cronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.hecmath.DSS;
import hec.hecmath.DSSFile;
import hec.io.TimeSeriesContainer;

/** The rules CronosStation.storeData rests on when it turns a server response into series. */
public class CronosStationTest
{
	/**
	 * The value expected wherever a slot has no data or an unusable value.
	 */
	private static final double MISSING = -Float.MAX_VALUE;
	private File file;
	private DSSFile dss;
	private CronosStation station;
	/**
	 * stats[1] is checked as the number of parameters that became series.
	 */
	private int[] stats = new int[2];
	/**
	 * Receives the last error message from storeData.
	 */
	private stringContainer error = new stringContainer();

	@Before
	public void setUp() throws Exception
	{
		file = new File(Files.createTempDirectory("cronos").toFile(), "rules.dss");
		dss = DSS.open(file.getPath());
		station = new CronosStation("RIVER A");
		station._stationId = "A1";
		station._basin = "Neuse";
		station._partB = "RIVER A";
		station._versionName = "CRONOS";
		station._agency = "USGS";
	}

	/** A getData.php response as getStationData keeps it: the lines after its first comment line. */
	private boolean store(int mode, String start, String[] params, String... rows) throws Exception
	{
		// The response starts with a comment header, then one comment line per parameter, a lone
		// "#", the column header and a format line; each data row is prefixed with agency and
		// site.
		station._inputLines.add("#\tDD\tparameter\tstatistic\tDescription");
		StringBuilder header = new StringBuilder("agency\tsite_no\tdatetime");
		Vector<String> checked = new Vector<String>();
		for (String p : params)
		{
			String[] f = p.split("\t");
			station._inputLines.add("#\t01\t" + p);
			header.append('\t').append(f[0]);
			// Only the codes listed here are requested from storeData, one per parameter.
			checked.add(f[0]);
		}
		station._inputLines.add("#");
		station._inputLines.add(header.toString());
		station._inputLines.add("5s\t15s\t20d\t14n\t14n");
		for (String r : rows)
			station._inputLines.add("USGS\tA1\t" + r);
		// A null start leaves storeData without a start date.
		Date startDate = start == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(start);
		return station.storeData(dss, null, mode, stats, error, checked, startDate, null);
	}

	private TimeSeriesContainer series(int i)
	{
		return station.getTimeSeriesContainers().get(i);
	}

	/**
	 * Turns a stored time value into HecTime text, counted from 31 Dec 1899.
	 */
	private static String time(int value)
	{
		HecTime t = new HecTime(1);
		t.setYearMonthDay(1899, 12, 31, value);
		return t.dateAndTime();
	}

	private static List<String> times(TimeSeriesContainer tsc)
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < tsc.numberValues; i++)
			list.add(time(tsc.times[i]));
		return list;
	}

	private List<String> catalog() throws Exception
	{
		List<String> paths = new ArrayList<String>();
		for (String line : Files.readAllLines(file.toPath()))
			if (line.startsWith("/"))
				paths.add(line);
		return paths;
	}

	@Test
	public void dailyAndSubDailyIntervals() throws Exception
	{
		// Mode 21 stores daily period averages at 2400; the missing 3 Jan row becomes a missing
		// slot, so four times are stored.
		assertTrue(store(21, "2026-01-01", new String[] { "Q\t-\tDischarge, cfs", "H\t-\tGage height, ft" },
				"2026-01-01\t10\t1.5", "2026-01-02\t20\t1.6", "2026-01-04\t40\t1.8"));
		assertEquals(2, stats[1]);
		assertEquals(Arrays.asList("/Neuse/RIVER A/Discharge//1DAY/CRONOS/\tcfs\tPER-AVER",
				"/Neuse/RIVER A/Gage height//1DAY/CRONOS/\tft\tPER-AVER"), catalog());
		TimeSeriesContainer q = series(0);
		assertEquals(Arrays.asList("01Jan2026 2400", "02Jan2026 2400", "03Jan2026 2400", "04Jan2026 2400"), times(q));
		assertEquals(Arrays.toString(new double[] { 10, 20, MISSING, 40 }), Arrays.toString(q.values));
		assertEquals(-78.5, storeCoordinates(), 0);

		station.setRetrieved(true);
		// Mode 22 gives a 15-minute instantaneous series whose name includes the code, e.g.
		// "Discharge (Q)"; the missing 0030 slot is filled with MISSING, and 02Jan 0000 reads as
		// 01Jan2026 2400.
		assertTrue(store(22, null, new String[] { "Q\t-\tDischarge, cfs" }, "2026-01-02 0000\t1", "2026-01-02 0015\t2",
				"2026-01-02 0045\t4", "2026-01-02 0100\t5"));
		q = series(0);
		assertEquals("/Neuse/RIVER A/Discharge (Q)//15MIN/CRONOS/", q.fullName);
		assertEquals("INST-VAL", q.type);
		assertEquals(Arrays.asList("01Jan2026 2400", "02Jan2026 0015", "02Jan2026 0030", "02Jan2026 0045", "02Jan2026 0100"), times(q));
		assertEquals(MISSING, q.values[2], 0);
	}

	/** Longitude is stored west-negative with the latitude and elevation. */
	private double storeCoordinates() throws Exception
	{
		station._latitude = "35.5";
		station._longitude = "78.5";
		station._elevation = "100";
		station.setRetrieved(true);
		assertTrue(store(21, null, new String[] { "Q\t-\tDischarge, cfs" }, "2026-01-01\t1", "2026-01-02\t2"));
		TimeSeriesContainer q = station.getTimeSeriesContainers().get(0);
		assertEquals(35.5, q.yOrdinate, 0);
		assertEquals(100, q.zOrdinate, 0);
		return q.xOrdinate;
	}

	@Test
	public void irregularPeaksAreSnappedToDays() throws Exception
	{
		// Mode 23 peaks three days apart become a daily series with missing days between them.
		assertTrue(store(23, null, new String[] { "PK\t-\tPeak discharge, cfs" }, "2001-03-04\t900", "2001-03-07\t1200"));
		TimeSeriesContainer pk = series(0);
		assertEquals("/Neuse/RIVER A/Peak discharge//1DAY/CRONOS/", pk.fullName);
		assertEquals("INST-VAL", pk.type);
		assertEquals(Arrays.asList("04Mar2001 2400", "05Mar2001 2400", "06Mar2001 2400", "07Mar2001 2400"), times(pk));
		assertEquals(Arrays.toString(new double[] { 900, MISSING, MISSING, 1200 }), Arrays.toString(pk.values));
	}

	@Test
	public void aSingleRecordIsPaddedToAnInterval() throws Exception
	{
		// A single value gets a second, NaN slot, so the series spans one full interval.
		assertTrue(store(21, "2026-01-05", new String[] { "Q\t-\tDischarge, cfs" }, "2026-01-05\t7"));
		TimeSeriesContainer q = series(0);
		assertEquals(Arrays.asList("05Jan2026 2400", "06Jan2026 2400"), times(q));
		assertEquals(7, q.values[0], 0);
		assertTrue(Double.isNaN(q.values[1]));

		station.setRetrieved(true);
		// Mode 25 with a January start and one February value fills the days before it, so more
		// than 20 values end at 12.8; "below" shortens to "b" in the units.
		assertTrue(store(25, "2026-01-01", new String[] { "L\t-\tWater level, ft below sfc" }, "2026-02-01\t12.8"));
		TimeSeriesContainer l = series(0);
		assertEquals("ft b sfc", l.units);
		assertEquals("PER-AVER", l.type);
		assertEquals(12.8, l.values[l.numberValues - 1], 0);
		assertEquals("01Feb2026 2400", time(l.times[l.numberValues - 1]));
		assertTrue(l.numberValues > 20);
	}

	@Test
	public void missingValuesAndLetterCodes() throws Exception
	{
		// -99999, 99999, "none" and an empty field all become MISSING; letter flags become the
		// numbers asserted, and X becomes missing.
		assertTrue(store(21, null, new String[] { "Q\t-\tDischarge, cfs", "F\t-\tFlag, code" },
				"2026-01-01\t-99999\tAB", "2026-01-02\t99999\tX", "2026-01-03\t3\t", "2026-01-04\tnone\tJ"));
		TimeSeriesContainer q = series(0), flag = series(1);
		assertEquals(Arrays.toString(new double[] { MISSING, MISSING, 3, MISSING }), Arrays.toString(q.values));
		assertEquals(Arrays.toString(new double[] { 1112, MISSING, MISSING, 20 }), Arrays.toString(flag.values));

		// A response with nothing but missing values returns false and names the station in the
		// error.
		assertFalse(store(21, null, new String[] { "Q\t-\tDischarge, cfs" }, "2026-01-01\t-99999"));
		assertEquals("No data found for RIVER A", error.string);
		// A null DSS file with no checked parameters also returns false.
		assertFalse(station.storeData(null, null, 21, stats, error, new Vector<String>(), null, null));
	}

	@Test
	public void unitNames() throws Exception
	{
		// Known unit words map to symbols; an unknown unit keeps its text with a leading "?".
		assertTrue(store(26, null, new String[] { "T\t-\tAir temperature, degrees Fahrenheit", "RH\t-\tHumidity, percent",
				"W\t-\tWind, furlongs per fortnight", "C\t-\tTemperature, C" }, "2026-01-01\t45\t80\t3\t7", "2026-01-02\t48\t82\t4\t8"));
		List<String> units = new ArrayList<String>();
		for (TimeSeriesContainer tsc : station.getTimeSeriesContainers())
			units.add(tsc.units);
		assertEquals(Arrays.asList("\u00B0F", "%", "?furlongs per fortnight", "\u00B0C"), units);
	}

	@Test
	public void malformedLinesAreSkipped() throws Exception
	{
		// Precip has no description and is not counted; a row with an unreadable date is skipped
		// with an error, and its day is filled with missing values.
		assertTrue(store(21, null, new String[] { "Q\t-\tDischarge, cfs", "H\t-\tGage height, ft", "Precip\t-" },
				"2026-01-01\t10\t1.5", "2026-01-02 00 00\t20\t1.6", "2026-01-03\t30\t", "2026-01-04\t40\t1.8"));
		assertEquals("Failed to recognize date, line = USGS\tA1\t2026-01-02 00 00\t20\t1.6", error.string);
		assertEquals(2, stats[1]);
		assertEquals(Arrays.toString(new double[] { 10, MISSING, 30, 40 }), Arrays.toString(series(0).values));
		assertEquals(Arrays.toString(new double[] { 1.5, MISSING, MISSING, 1.8 }), Arrays.toString(series(1).values));
	}
}
