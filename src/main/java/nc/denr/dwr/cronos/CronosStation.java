/*
 * Holds one station's descriptive metadata as strings and turns the raw text of a data retrieval
 * into time series written to HEC-DSS. Metadata arrives through setParameter as key/value pairs
 * and goes back out through writeStation using the same keys. Callers fill _inputLines with the
 * retrieval text before calling storeData. storeData reads the sensor table from '#' comment
 * lines, then the column header, a units line and tab-separated data lines. It builds one
 * TimeSeriesContainer per kept sensor, names each with getDssPathname and writes it through the
 * application's data manager or the DSSFile. Each written container and its pathname is recorded
 * for getTimeSeriesContainers.
 */
package nc.denr.dwr.cronos;

import hec.dssgui.CombinedDataManager;
import hec.dssgui.ListSelection;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;
import hec.heclib.util.stringContainer;
import hec.hecmath.DSSFile;
import hec.hecmath.HecMathException;
import hec.hecmath.TimeSeriesMath;
import hec.io.TimeSeriesContainer;

import java.awt.Component;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * Class to implement CRONOS stations.
 * 
 */
public class CronosStation implements Comparable {

    public static String defaultVersionName = "CRONOS";
    /**
     * Metadata fields all start as empty strings rather than null; setParameter fills them and
     * writeStation prints them back.
     */
    public String _stateCode = "";
    public String _basin = "";
    public String _stationName = "";
    public String _versionName = "";
    public String _stationId = "";
    public String _latitude = "";
    public String _longitude = "";
    public String _elevation = "";
    public String _isdrought = "";
    public String _type = "";
    public String _hasprecip = "";
    public String _agency = "";
    public String _state = "";
    public String _county = "";
    public String _huc = "";
    public String _drainageArea = "";
    public String _drainageUnits = "";
    public String _availableStartDate = "";
    public String _availableEndDate = "";
    /**
     * Last pathname built by getDssPathname and its parts, cached there; the parts other than B
     * stay null until that method runs.
     */
    protected String _dssPathname;
    /**
     * _partB starts empty and becomes the station name through setParameter("Station Name"); it is
     * the B part of every pathname built.
     */
    protected String _partA, _partB = "", _partC, _partD, _partE, _partF;
    public boolean _selected = false;
    public boolean _doRetrieveData = false;
    public boolean _dataRetrieved = false;
    /**
     * Raw retrieval lines, each a String; storeData reads them in order and clears the list only
     * when it runs to its end.
     */
    public ArrayList _inputLines = new ArrayList();
    /**
     * Containers written by storeData, kept in the same order as the pathnames in _pathnameList.
     */
    private List<TimeSeriesContainer> _tsContainers = new ArrayList<TimeSeriesContainer>();
    protected List<String> _pathnameList = new ArrayList<String>();

    /** 
     * Constructor.
     */
    public CronosStation() {
	_inputLines.clear();
    }

    /**
     * Constructor.
     * 
     * @param name
     *            Station name from input database
     */
    public CronosStation(String name) {
	_stationName = name;
	_inputLines.clear();
    }

    /**
     * initialize
     * 
     * @return whether initialization was successful
     */
    protected boolean init() {
	// Clears the pending input lines and reports success unconditionally.
	_inputLines.clear();
	return true;
    }

    /**
     * setRetrieved
     * 
     * @param dataRetrieved
     *            signify the station data has been retrieved.
     */
    public void setRetrieved(boolean dataRetrieved) {
	// Marking the station as retrieved drops the containers collected so far; passing false keeps
	// them.
	_dataRetrieved = dataRetrieved;
	if (_dataRetrieved)
	    _tsContainers.clear();
    }

    /**
     * getRetrieved
     * 
     * @returns whether data has been retrieved.
     */
    public boolean getRetrieved() {
	return _dataRetrieved;
    }

    /**
     * setParameter
     *
     * @param type  Station parameter type
     * @param param Station parameter
     */
    public void setParameter(String type, String param) {
	// The keys match the prefixes writeStation writes before '=', so a written station can be read
	// back key by key; any unknown key is ignored.
	if (type.equals("Station Name")) {
	    _stationName = param;
	    // The station name also becomes the pathname B part.
	    _partB = param;
	} else if (type.equals("Basin")) {
	    _basin = param;
	} else if (type.equals("Station ID")) {
	    _stationId = param;
	} else if (type.equals("Version Name")) {
	    _versionName = param;
	} else if (type.equals("Latitude")) {
	    _latitude = param;
	} else if (type.equals("Longitude")) {
	    _longitude = param;
	} else if (type.equals("Elevation")) {
	    _elevation = param;
	} else if (type.equals("Available Start")) {
	    _availableStartDate = param;
	} else if (type.equals("Available End")) {
	    _availableEndDate = param;
	} else if (type.equals("Agency")) {
	    _agency = param;
	} else if (type.equals("Type")) {
	    _type = param;
	} else if (type.equals("State")) {
	    // The state passes through PopulateTableDialog.getStateName here, and writeStation passes
	    // the stored value through it again.
	    _state = PopulateTableDialog.getStateName(param);
	} else if (type.equals("County")) {
	    _county = param;
	} else if (type.equals("HUC")) {
	    _huc = param;
	} else if (type.equals("DrainageArea")) {
	    _drainageArea = param;
	} else if (type.equals("Drought Indicator")) {
	    _isdrought = param;
	}
    }

    /**
     * writeout
     *
     * @param out		BufferedWriter where output will be written
     * @param s			String to be written to output
     */
    public void writeout(BufferedWriter out, String s) throws Exception {

	// One value per line; any write failure propagates to the caller.
	out.write(s);
	out.newLine();
    }

    /**
     * writeStation
     * 
     * @param out
     *            the BufferedWriter where output will be written
     */
    public void writeStation(BufferedWriter out) throws Exception {

	// Writes sixteen key=value lines in a fixed order.
	writeout(out, "Station Name=" + _stationName);
	writeout(out, "Basin=" + _basin);
	writeout(out, "Station ID=" + _stationId);
	writeout(out, "Latitude=" + _latitude);
	writeout(out, "Longitude=" + _longitude);
	writeout(out, "Version Name=" + _versionName);
	writeout(out, "Agency=" + _agency);
	writeout(out, "Type=" + _type);
	writeout(out, "State=" + PopulateTableDialog.getStateName(_state));
	writeout(out, "County=" + _county);
	writeout(out, "HUC=" + _huc);
	writeout(out, "DrainageArea=" + _drainageArea);
	writeout(out, "Elevation=" + _elevation);
	writeout(out, "Drought Indicator=" + _isdrought);
	writeout(out, "Available Start=" + _availableStartDate);
	writeout(out, "Available End=" + _availableEndDate);
    }

    /**
     * Parses _inputLines into one series per sensor and writes them. On return, stats[0] holds the
     * number of kept sensors and stats[1] the number of series written. The result is true only
     * when at least one series was written. errorMessage receives a reason on failure paths.
     * ckparams, when not null, limits the sensors kept. startDate is consulted only when the data
     * hold a single time stamp.
     */
    public boolean storeData(DSSFile dssFile, Component app, int retrievalMode, int[] stats,
		              stringContainer errorMessage, Vector ckparams, Date startDate, 
		              Date endDate) {

	int numberParameters, i, j;

	// Preset so that an early return still reports counts.
	stats[0] = 1;
	stats[1] = 0;

	if (dssFile == null)
	    return false;
	// Fewer than three lines cannot hold a header, a units line and a data line.
	if (_inputLines.size() < 3)
		return false;

	// keep only the last decimal digit of the retrieval mode
	retrievalMode -= (retrievalMode / 10) * 10;

	// daily retrieval modes use a one-day interval
	int dataIntervalMinutes;
	// -1 marks the interval as unknown; for real-time water data it is chosen later from the
	// observed time steps.
	if (retrievalMode==CronosControlPanel.WATER_DAILY || retrievalMode==CronosControlPanel.WEATHER_DAILY
			|| retrievalMode==CronosControlPanel.DAILY_PERCENTILE || retrievalMode==CronosControlPanel.DAILY_NORMAL) 
		dataIntervalMinutes = 1440;
	else 
		dataIntervalMinutes = -1;
	
	String line = "";
	int nsize = _inputLines.size();
	// ipt is the slot of the last stored time; lastValid records it once a value has been stored
	// there.
	int ipt = -1, lastValid = -1;
	int numberErrors = 0;
	numberParameters = 0;
	Vector<String> parameters = new Vector();
	Vector<String> names = new Vector();
	Vector<String> sensor = new Vector();
	String sensName = "";

	String type;
	// Daily, percentile and normal tables store period averages; real time and peak store
	// instantaneous values.
	if (retrievalMode==CronosControlPanel.WATER_DAILY || retrievalMode==CronosControlPanel.WEATHER_DAILY
			|| retrievalMode==CronosControlPanel.DAILY_PERCENTILE || retrievalMode==CronosControlPanel.MONTHLY_PERCENTILE
			|| retrievalMode==CronosControlPanel.DAILY_NORMAL || retrievalMode==CronosControlPanel.MONTHLY_NORMAL) {
		type = "PER-AVER";
	} else
		type = "INST-VAL";
	
	int lineNumber = 0;
	String param = "";
	String name = "";
	
	// Blank lines are skipped. The first non-blank line that does not start with '#' ends the loop
	// and stays in line as the column header.
	while (lineNumber < nsize) {
		line = (String)_inputLines.get(lineNumber++);
		if (line.trim().length() < 1)
			continue;
		if (line.startsWith("#"))  {
			// The sensor table starts on a comment line longer than 15 characters whose first ten
			// characters contain "\tDD\t" after position 0.
			if (line.length() > 15 && line.substring(0,10).indexOf("\tDD\t")>0) {
				// Table rows are read until one trims to 10 characters or fewer. Rows with too few
				// tokens are skipped. The first two tokens are discarded and the third is the
				// parameter.
				while ((line = (String)_inputLines.get(lineNumber++)).trim().length() > 10) {
							StringTokenizer tk = new StringTokenizer(line);
							param = tk.nextToken();
							if (!tk.hasMoreTokens()) continue;
							param = tk.nextToken();
							if (!tk.hasMoreTokens()) continue;
							param = tk.nextToken();
							if (!tk.hasMoreTokens()) continue;
							// The fourth token is the statistic. "-" makes the sensor name the
							// third token alone; otherwise it is "param_stat", e.g. "X_Y". Only
							// sensors with a description and, when ckparams is given, listed there
							// are kept, in this order.
							String stat =  tk.nextToken();
							if (!tk.hasMoreTokens()) continue;
							if (stat.equals("-")) sensName = param;
							else                  sensName = param + "_" + stat;
							if (ckparams != null && !ckparams.contains(sensName))
								continue;
							else
								numberParameters++;
							// The description runs from the first occurrence of the fifth token to
							// the end of the row, so its inner spaces are kept.
							int ipos = line.indexOf(tk.nextToken());
							name = line.substring(ipos);
							// For USGS real-time data, every comma gains the parameter code in
							// front of it. For example, "Discharge, ft3/s" with parameter P
							// becomes "Discharge (P), ft3/s", which leaves the units after the
							// last comma.
							if (retrievalMode==CronosControlPanel.WATER_REALTIME && _agency.equalsIgnoreCase("USGS"))
								name = name.replaceAll(",", " (" + param + "),");
							parameters.add(param);
							sensor.add(sensName);
							names.add(name);
				} // end of while
			}	// end if 'if (line.substring(0,10).indexOf("\tDD\t")>0)'
		} else		// first non-comment line is the header line
			break;
	}			// end while ' while (lineNumber < nsize)'



	// stats[0] reports the sensors kept, whether or not any data follow.
	stats[0] = numberParameters;
	// paramOrder maps each kept sensor to its header column. A sensor absent from the header keeps
	// column 0, the same default as the datetime column.
	int[] paramOrder = new int[numberParameters];
	int dateTimeOrder = 0;

	// read the header line
	StringTokenizer tk = new StringTokenizer(line);
	int tkcount=tk.countTokens();
	String s="";
	// The column named datetime (case-insensitive) gives the date column. Every other header token
	// is matched exactly against sensor names, and a repeated name maps to its last column.
	for (j = 0; j < tkcount; j++) {
		s = tk.nextToken();
		if (!s.equalsIgnoreCase("datetime")) {
			for (i = 0; i < numberParameters; i++) {
				if (s.equals(sensor.elementAt(i).toString())) {
					paramOrder[i] = j;
				}
			}
		} else
			dateTimeOrder  = j;
	}
    
	
	// skip past the units data
	line = (String)_inputLines.get(lineNumber++);
	String dateStr = "";

	HecTime hecStartTime = null;
	HecTime hecEndTime = null;
	HecTime hecTime = new HecTime(1);

	// parse the data lines
	int npts = nsize;
	// Sized to the total line count, an upper bound on the number of data points; the arrays are
	// trimmed to nvalid below.
	int[] times = new int[npts];
	double[][] values = new double[numberParameters][npts];
	String[] valStr = new String[numberParameters];
	
	// undef marks a missing value throughout; every slot starts as missing.
	double undef = -Float.MAX_VALUE;
	int totalValid = 0;
	for (i = 0; i < numberParameters; i++)
		Arrays.fill(values[i], undef);
	String[] parsed = null;
	for (i = lineNumber; i < nsize; i++) {
		line = (String)_inputLines.get(i);
		if (line.trim().length() < 1)
			continue;
		try {
			int k;
			
			// columns are tab separated
			parsed = line.split("\\t");
			if (dateTimeOrder < parsed.length)
				dateStr = parsed[dateTimeOrder];
			for (k=0; k<numberParameters; k++) {
				if (paramOrder[k] < parsed.length)
					valStr[k] = parsed[paramOrder[k]];
				else
					valStr[k] = "";
			}
		}
		catch (NoSuchElementException et) {
			// failed to parse, skip and continue
			System.out.println("Failed to parse data line, line = " + line);
			System.out.println("");
			numberErrors++;
			if (numberErrors < 100)
				continue;
			errorMessage.string = "Failed to parse data, line = " + line;
			System.out.println("Error limit of 100 reached");
			return false;
		}
		// The start time comes from the first data line; if that date is not recognised, later
		// lines try again.
		if (hecStartTime == null)
			hecStartTime = Common.getHecTime(dateStr.trim(), null);
		hecTime = Common.getHecTime(dateStr.trim(), hecTime);
		// A line with an unrecognised date takes no slot; the message is recorded but parsing goes
		// on.
		if (hecTime == null) {
			errorMessage.string = "Failed to recognize date, line = " + line;
			continue;
		}
		// Every non-blank data line with a recognised date takes the next slot, so times stay packed
		// from index 0.
		ipt++;
		times[ipt] = hecTime.value();
		if (times[ipt] == 0)
			System.out.println(ipt + " time = 0");
	
		for (j=0; j<numberParameters; j++) {
			// Text that does not parse takes undef as its fallback value.
			double val = RMAIO.parseDouble(valStr[j], undef);
			// Both -99999 and 99999 are treated as missing.
			if (val != undef && (Math.abs(val - (-99999.0)) < .0001) )
				val = undef;
			if (val != undef && (Math.abs(val -99999.0) < .0001) )
				val = undef;

			// short codes of letters A..J are encoded as two digits per letter
			if (val == undef && valStr[j].length() > 0 && valStr[j].length() < 5) {
				// Each letter shifts the value two decimal digits left and adds its code. For
				// example, "AB" gives 0*100+11 = 11, then 11*100+12 = 1112. Any character outside
				// A..J makes the whole value missing.
				val = 0.0;
				boolean found = true;
				for (int k = 0; k < valStr[j].length(); k++) {
					char c = valStr[j].charAt(k);
					val *= 100;
					if (c == 'A') 
						val += 11;
					else if (c == 'B')
						val += 12;
					else if (c == 'C')
						val += 13;
					else if (c == 'D')
						val += 14;
					else if (c == 'E')
						val += 15;
					else if (c == 'F')
						val += 16;
					else if (c == 'G')
						val += 17;
					else if (c == 'H')
						val += 18;
					else if (c == 'I')
						val += 19;
					else if (c == 'J')
						val += 20;
					else
						found = false;
				}
				if (!found)
					val = undef;
			}
			// End time and last slot advance only while storing a value. With no kept sensors they
			// never advance, so nvalid stays 0 and the method fails below.
			lastValid = ipt;
			hecEndTime = hecTime;
			values[j][ipt] = val;
			if (val != undef)
				totalValid++;
		} 			 // for each parameter
	} 				 // for each line		


	// Number of time slots filled, counting from index 0.
	int nvalid = lastValid + 1;

	if (nvalid < 1 || totalValid == 0) {
		errorMessage.string = "No data found for " + _stationName;
		System.out.println("CronosStation.storeData() :  No valid data read");
		return false;
	}
	// Without a station name, the second column of the last parsed data line is used.
	if (_stationName.length() ==  0 && parsed.length>0)
		_stationName = parsed[1];

	if (hecStartTime == null) {
		errorMessage.string = "Could not determine start time for " + _stationName;
		System.out.println("CronosStation.storeData() :  Could not determine start time");
		return false;
	}

	if (hecEndTime == null) {
		errorMessage.string = "Could not determine end time for " + _stationName;
		System.out.println("CronosStation.storeData() :  Could not determine end time");
		return false;
	}
	System.out.println(nvalid + " lines parsed for station " + _stationName);

	// a single time stamp gets a second point so that the series spans an interval
	if (hecStartTime.equalTo(hecEndTime)) {
		// The reference date is startDate when given, otherwise the last date string read. If it
		// equals the lone time, a point is added after it; otherwise a point is added before it.
		HecTime sd = null;
		if (startDate == null)
			sd = Common.getHecTime(dateStr, null);
		else
			sd = Common.convertDateToHecTime(startDate);
		if (sd.equalTo(hecStartTime)) {

			if (retrievalMode==CronosControlPanel.WATER_REALTIME)
				if(_agency.equalsIgnoreCase("TVA"))
					if (_hasprecip.equals("1")) 
						hecEndTime.addHours(6);
					else
						hecEndTime.addHours(2);
				else if(_agency.equalsIgnoreCase("Duke Energy"))
					hecEndTime.addHours(1);
				else
					hecEndTime.addMinutes(15);
			else if (retrievalMode==CronosControlPanel.MONTHLY_PERCENTILE || retrievalMode==CronosControlPanel.MONTHLY_NORMAL) {
				// Monthly modes step 27 days, then up to three single days, stopping once the
				// month number rises. For example, Jan 31 goes to Feb 27, then Feb 28, then Mar 1
				// in a non-leap year. A December date never sees a higher month, so it takes all
				// three days.
				hecEndTime.addDays(27);
				int oldm = hecEndTime.month();
				for (int d=28; d<31; d++) {
					hecEndTime.addDays(1);
					int newm = hecEndTime.month();
					if (newm > oldm)
						break;
				}
			} else	
				hecEndTime.addDays(1);
			
			// The added point goes in slot 1 with NaN values, which are distinct from undef and so
			// still count as data below.
			times[1] = hecEndTime.value();
			for (j=0; j<numberParameters; j++) {
				values[j][1] = Double.NaN;
			}
		} else {

			if (retrievalMode==CronosControlPanel.WATER_REALTIME)
				if(_agency.equalsIgnoreCase("TVA"))
					if (_hasprecip.equals("1")) 
						hecStartTime.addHours(-6);
					else
						hecStartTime.addHours(-2);
				else if(_agency.equalsIgnoreCase("Duke Energy"))
					hecStartTime.addHours(-1);
				else
					hecStartTime.addMinutes(-15);
			else if (retrievalMode==CronosControlPanel.MONTHLY_PERCENTILE || retrievalMode==CronosControlPanel.MONTHLY_NORMAL) {
				hecStartTime.addDays(-27);
				int oldm = hecStartTime.month();
				for (int d=28; d<31; d++) {
					hecStartTime.addDays(-1);
					int newm = hecStartTime.month();
					if (newm < oldm)
						break;
				}
			}
			else	
				hecStartTime.addDays(-1);

			// The existing point moves to slot 1 so that the earlier added point can take slot 0.
			times[1] = times[0];
			times[0] = hecStartTime.value();
			for (j=0; j<numberParameters; j++) {
				values[j][1] = values[j][0];
				values[j][0] = Double.NaN;
			}
		}
		nvalid = nvalid + 1;
	} 				// end check if start time equals end time

	// truncate the data if necessary
	if (nvalid < times.length) {
		int[] ntimes = new int[nvalid];
		double[][] nvalues = new double[numberParameters][nvalid];
		for (i = 0; i < nvalid; i++) {
			ntimes[i] = times[i];
			for (j=0; j<numberParameters; j++) {
				nvalues[j][i] = values[j][i];
			}
		}
		times = ntimes;
		values = nvalues;
	}

	String startTimeStr = hecStartTime.dateAndTime();
	String endTimeStr = hecEndTime.dateAndTime();

	// check for regular interval for subdaily data
	boolean regular = true;
	// Real-time data get a histogram of the steps between consecutive times. Steps not in the list
	// fall in the last bucket (-1), and any unlisted step under a day marks the data irregular.
	// The most frequent bucket becomes the interval, and the earlier bucket wins a tie. For
	// example, steps 15, 15, 30 give 15 minutes.
	if (retrievalMode == CronosControlPanel.WATER_REALTIME) {
		int[] intls = {5, 10, 15, 30, 60, 720, 1440, -1};
		int[] numbers = new int[8];
		for (i = 1; i < times.length; i++) {
			boolean found = false;
			// Zero time values are left out of the step count.
			if (times[i] != 0) {
				int diff = times[i] - times[i - 1];
				for (j=0; j<intls.length; j++) {
					if (diff == intls[j]) {
						numbers[j]++;
						found = true;
						break;
					}
				}
				if (!found) {
					numbers[numbers.length-1]++;
					if (diff < 1440)
						// an unknown sub-daily step makes the series irregular
						regular = false;
				}
			}
		}

		int max = 0;
		for (i = 0; i < numbers.length; i++) {
			if (numbers[i] > max) {
				dataIntervalMinutes = intls[i];
				max = numbers[i];
			}
		}
	}

	String units = "";
	TimeSeriesMath tsMath = null;
	TimeSeriesContainer tsc = null;
	String timeIntervalStr = null;
	try {
		// Water Peak builds a grid with 525600-minute (365-day) steps only to get a container, then
		// treats the data as irregular.
		if (retrievalMode == CronosControlPanel.WATER_PEAK) {
			tsMath = (TimeSeriesMath) TimeSeriesMath.generateRegularIntervalTimeSeries(startTimeStr, endTimeStr,
		        525600, 0, undef);
			tsMath.setType(type);
			tsc = (TimeSeriesContainer) tsMath.getData();
			tsc.interval = -1;
			timeIntervalStr = "IR-CENTURY";
			regular = false;
		} else if (dataIntervalMinutes <= 0 || !regular){
			int intl = dataIntervalMinutes;
			if (intl<=0) intl = 60;
			tsMath = (TimeSeriesMath) TimeSeriesMath.generateRegularIntervalTimeSeries(startTimeStr, endTimeStr,
				                                 intl, 0, undef);
			tsMath.setType(type);
			tsc = (TimeSeriesContainer) tsMath.getData();
			tsc.interval = -1;
			regular = false;
		} else {
			int[] status = new int[1];
			// Converts the interval in minutes into its DSS E-part name.
			timeIntervalStr = Heclib.getEPartFromInterval(dataIntervalMinutes, status);
			tsMath = (TimeSeriesMath) TimeSeriesMath.generateRegularIntervalTimeSeries(startTimeStr, endTimeStr,
		                                 dataIntervalMinutes, 0, undef);
			tsMath.setType(type);
			tsc = (TimeSeriesContainer) tsMath.getData();
			// Every nonzero time must be a whole number of intervals after the first. For example,
			// with 15 minutes, times 0, 15, 40 fail at 40, because 40/15 = 2 and 2*15 = 30.
			for (i = 0; i < times.length; i++) {
				if (times[i] != 0) {
					int diff = times[i] - times[0];
					// every time must lie on a multiple of the regular interval
					int mul = diff / dataIntervalMinutes;
					if (mul * dataIntervalMinutes != diff) {
						regular = false;
					}
				}
			}
		}

		// for each parameter in data ...
		for (j = 0; j < numberParameters; j++) {
				// Walks the grid and the parsed times together, which needs ascending times. A
				// grid slot without a matching time keeps the fill value undef.
				if (regular) {
					int idxCronosData = 0;				// latest time index of input data
					for (i = 0; i < tsc.numberValues; i++) {
						while (times[idxCronosData] < tsc.times[i] )
							idxCronosData++;
						if (times[idxCronosData] == tsc.times[i])
							tsc.values[i] = values[j][idxCronosData];
					}
				} else {
					// For irregular data the container takes the parsed times and this sensor's
					// values directly; the same container is reused for every sensor.
					tsc.times = times;
					tsc.values = values[j];
					tsc.numberValues = nvalid;

					// Mean step is the span divided by the point count. For example, 97 points
					// over 1440 minutes give 14, which is below 20 and so gives IR-DAY.
					int meanInterval = (tsc.times[tsc.times.length-1]-tsc.times[0])/tsc.times.length;
					if (meanInterval < 20)
						timeIntervalStr = "IR-DAY";
					else if (meanInterval < 360)
						timeIntervalStr = "IR-MONTH";
					else if (retrievalMode == CronosControlPanel.WATER_PEAK || retrievalMode == CronosControlPanel.MONTHLY_PERCENTILE
							|| retrievalMode == CronosControlPanel.MONTHLY_NORMAL)
						timeIntervalStr = "IR-CENTURY";
					else
						timeIntervalStr = "IR-YEAR";
				}
				boolean foundOne = false;
				// A sensor whose values are all undef is skipped without being written or counted;
				// NaN values count as present.
				for (i = 0; i < tsc.values.length; i++) {
					if (tsc.values[i] != undef) {
						foundOne = true;
						break;									// don't need to check further
					}
				}
				if (!foundOne) {
					System.out.println("CronosStation.storeData() No valid values for "
				                       + names.elementAt(j));
					continue;
				}

					// Coordinates are parsed from the metadata, and a positive longitude is
					// negated so it is stored as negative. Text that does not parse throws, and
					// the outer catch turns that into a false return.
					if (_latitude.length()>0 && _longitude.length()>0) {
						tsc.yOrdinate = Double.parseDouble(_latitude);
						tsc.xOrdinate = Double.parseDouble(_longitude);
						if (tsc.xOrdinate > 0.)
							tsc.xOrdinate *= -1.;
						tsc.coordinateSystem = 1;
						tsc.horizontalUnits = 4;
					} 
					if (_elevation.length() > 0) {
						tsc.zOrdinate = Double.parseDouble(_elevation);
						tsc.verticalUnits = 1;
					}

					String paramName = null;
					name = "";
					if (j < names.size())
						name = names.elementAt(j).trim();
					// the units follow the last comma of the name
					int idx = name.lastIndexOf(",");
					// For example, "Discharge, ft3/s" gives units "ft3/s" and parameter
					// "Discharge". Without a comma, substring(0, -1) throws, and the outer catch
					// returns false.
					units = name.substring(idx + 1, name.length()).trim();
					// Units longer than eight characters go through the long-name table; shorter
					// ones through the short-name table.
					if (units.length() > 8)
						units = getUnitAbbr(units);
					else
						units = getUnitAlt(units);
					name = name.substring(0, idx);
					paramName = name;
					// Also caches the pathname and its parts in the station fields.
					String dsspath = getDssPathname(timeIntervalStr, paramName);
					tsc.fullName = dsspath;
					tsc.parameter = paramName;
					tsc.units = units;
					tsMath.setData(tsc);
					tsMath.setPathname(dsspath);
					tsMath.setUnits(units);
					// Irregular data from any mode except real-time water are snapped to a daily
					// grid before writing.
					if (!regular && retrievalMode != CronosControlPanel.WATER_REALTIME) {
						tsMath.snapToRegularInterval("1DAY", "", "60MIN", "60MIN");
					}
					// Subclasses may replace the series here; the default returns it unchanged.
					tsMath = convertData(tsMath);
					// Widens the container's start and end to cover its first and last times.
					if (tsc.numberValues > 0) {
						if (tsc.startTime > tsc.times[0])
							tsc.startTime = tsc.times[0];
						if (tsc.endTime < tsc.times[tsc.numberValues - 1])
							tsc.endTime = tsc.times[tsc.numberValues - 1];
					}

					// When the application is a ListSelection, the series goes through its data
					// manager, and a negative status skips the sensor uncounted; otherwise it is
					// written to the DSS file.
					if (app instanceof ListSelection) {
						CombinedDataManager dataManager = ((ListSelection)app).getDataManager();

						int stat = dataManager.writeData(tsc);
						if (stat < 0)
							continue;
					} else {
						dssFile.write(tsMath);
					}
					try {
						// A failure reading the container back is ignored, and the sensor is still
						// counted as written.
						_tsContainers.add((TimeSeriesContainer) tsMath.getData());
						_pathnameList.add(tsMath.getPath());
					}
					catch (HecMathException e) {
					}
					stats[1]++;
		}
	} 				// try to write timeseries
	catch (Exception ex) {
		errorMessage.string = "Could not create a regular interval time series";
		System.out.println("CronosStation.storeData() :  " + errorMessage.string);
		System.out.println(ex.toString());
		ex.printStackTrace();
		return false;
	}

	// Input lines are cleared only here, so any early false return leaves them for another
	// attempt.
	_inputLines.clear();
	if (stats[1] > 0)							// successful data retrieval
		return true;
	else {
		return false;
	}
}

    /**
     * get abbreviate of unit
     * @param unit
     * @return abbreviated string for unit
     */
    private String getUnitAlt(String unit) {
    	// Maps three short unit names to symbols and returns any other unit unchanged.
    	if (unit.equals("percent")) return "%";
    	if (unit.equals("C")) return "\u00B0C";
    	if (unit.equals("F")) return "\u00B0F";
    	return unit;
	}

    /**
     * get abbreviate of unit
     * @param unit
     * @return abbreviated string for unit
     */
    private String getUnitAbbr(String unit) {
    	// Maps long unit names to short forms; a unit not in the table is returned with a "?"
    	// prefix.
    	if (unit.equals("ft below sfc"))
    		return "ft b sfc";
    	if (unit.equals("mg / liter"))
    		return "mg/L";
    	if (unit.equals("ft above datum"))
    		return "ft a dtm";
    	if (unit.equals("micrograms / liter"))
    		return "\u00B5g/L";
    	if (unit.equals("percent volume"))
    		return "% vol";
    	if (unit.equals("percent saturation"))
    		return "% sat";
    	if (unit.equals("degrees Celsius"))
    		return "\u00B0C";
    	if (unit.equals("degrees Fahrenheit"))
    		return "\u00B0F";
    	if (unit.equals("ft per sec"))
    		return "fpc";
    	if (unit.equals("miles per hour"))
    		return "mph";
    	if (unit.equals("milliwatt hours"))
    		return "mWH";

    	if (unit.equals("YYYY-MM-DD"))
    		return "Date";
    	if (unit.equals("Watts / m^2"))
    		return "W/M2";
    	if (unit.equals("parts per thousand"))
    		return "PPT";
    	if (unit.equals("microsiemens / cm"))
    		return "uS/cm";
    	if (unit.equals("cal / cm^2 per day"))
    		return "cal/cm^2";
    	if (unit.equals("nephelometric units"))
    		return "FNU";
    	if (unit.equals("m^3 / m^3"))
    		return "m^3/m^3";
    	
    	if (unit.equals("degree day"))
    		return "DD";
    	return "?"+unit;
	}

	/**
	 * Hook for subclasses to post-process the data; returns it unchanged by default.
	 *
	 * @param tsMath
	 * @return TimeSeriesMath
	 */
	protected TimeSeriesMath convertData(TimeSeriesMath tsMath) {return tsMath;}
	
      
    /**
     * getDssPathname
     * 
     * @param timeIntervalStr time interval to be contained in returned pathname
     * @param parameter		parameter in returned pathname
     * @return the dss pathname which identifies the time series container
     */
    public String getDssPathname(String timeIntervalStr, String parameter) {
    	
		// Sets the A, B, C, E and F parts, skipping null inputs and leaving D unset, then caches
		// the full path and each part.
		DSSPathname dssPath = new DSSPathname();
		if(_basin != null)
			dssPath.setAPart(_basin);
		dssPath.setBPart(_partB);
		if(parameter != null)
			dssPath.setCPart(parameter);
		if(_versionName != null)
			dssPath.setFPart(_versionName);
		if(timeIntervalStr != null)
			dssPath.setEPart(timeIntervalStr);
		
		_dssPathname = dssPath.toString();
		_partA = dssPath.aPart(); 
		_partB = dssPath.bPart(); 
		_partC = dssPath.cPart(); 
		_partD = dssPath.dPart(); 
		_partE = dssPath.ePart(); 
		_partF = dssPath.fPart();
		return dssPath.toString();
    }

    /**
     * Returns the pathname built by the last getDssPathname call, or null before any call.
     */
    public String getDssPathname() {return _dssPathname;}

    public List<TimeSeriesContainer> getTimeSeriesContainers() {
    	// Returns a new list without null entries, so changing it leaves the station's own list
    	// alone.
    	List<TimeSeriesContainer> tscList = new ArrayList<TimeSeriesContainer>();
    	TimeSeriesContainer tsc;
    	for (int i=0; i < _tsContainers.size(); i++) {
    		tsc = _tsContainers.get(i);
    		if (tsc != null)
    			tscList.add(tsc);
    	}
        return tscList;
    }

	/**
	 * Stations display as their station ID.
	 */
	public String toString() {
		return (_stationId);
	}
    /**
	 * compareTo - implementation of the Comparable interface
	 *
	 * @param      Object
	 * @return     int
	 */
	public int compareTo(Object o) {
		// Orders stations by station ID. A non-station argument throws, which is printed, and the
		// two are then reported as equal.
		try {
			CronosStation that = (CronosStation) o;
			return this._stationId.compareTo(that._stationId);
		} catch (Exception e) {
			System.out.println("compareTo:"+e);
		}
		return 0;
	}
}
