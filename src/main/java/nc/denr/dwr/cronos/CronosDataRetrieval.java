/*
 * Fetches time-series data for weather and water stations from a web service and stores it in a
 * DSS file, and also looks up each station's available date range. Each retrieve overload records
 * the mode and calls getData, which checks the station list and parameter table, opens the DSS
 * file, and calls getStationData for every station whose id matches a checked entry.
 * getStationData estimates a record count for the progress bar, builds the request with
 * getUrlString, reads the reply lines into the station and hands them to storeData, adding to the
 * shared counters and error text that getData reports at the end. getData and getAvailableDates
 * both finish by calling clear, which drops the app, parent and progress references, so a later
 * call on the same instance runs without them unless setProgress is called again.
 */
package nc.denr.dwr.cronos;

import hec.dssgui.ListSelection;
import hec.dssgui.plugins.ProgressDialog;
import hec.heclib.util.stringContainer;
import hec.hecmath.DSS;
import hec.hecmath.DSSFile;
import hec.server.DSSFileManager;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class CronosDataRetrieval {
  
  DSSFileManager _dssFileManager = null;
  DSSFile _dssFile = null;
  /**
   * Kept between calls: a null dssFile argument to getData reuses the previous name, and an empty
   * name makes getDSSFile return null.
   */
  String _dssFilename    = "";  
  Date _startDate;
  Date _endDate;
  
  /**
   * Overwritten by every retrieve overload and again by getUrlString; getStationData passes it to
   * getDataTableMode and storeData.
   */
  protected int    _retrievalMode = 11;

  //progress report
  private ProgressDialog _progress;
  
  //gui application
  protected Component _app = null; //DSS-VUE app
  protected Component _parent = null; //if running from gui
  
  /**
   * These three are reset at the start of each getData run and updated by getStationData for every
   * station it reaches the store step with.
   */
  private StringBuffer _errorMessages;
  private int _stationCount;
  private int _stationsRetrieved;
  
  /**
   * CronosDataRetrieval
   */
  public CronosDataRetrieval(Component app, Component parent) {
    _app = app;
    _parent = parent;
  }
  
  /**
   * setProgress
   */
  public void setProgress(ProgressDialog progress) {
    _progress = progress;
  }
  
  /**
   * getDSSFile
   * @param dssFilename
   * @return the opened DSS file, or null if it could not be opened
   */
  protected DSSFile getDSSFile(String dssFilename) {
    // getData treats this null the same as a failed open.
    if (dssFilename == null || dssFilename.length() < 1) {
      return null;
    }
    try {
      return DSS.open(dssFilename);
    } catch (Exception e) {
      // Any exception from DSS.open is printed and turned into null, so the caller sees no
      // exception.
      System.out.println("getDSSFile:Failed to open " + dssFilename + " error:" + e);
      return null;
    }
  }

  /**
   * retrieves data for the given date range
   * @param startDate
   * @param endDate
   * @param dssFile
   * @param stationList 
   * @return true if data for at least one station was retrieved
   */
  public boolean retrieve(int mode, Date startDate, Date endDate, String dssFile,
      List stationList) {

    _retrievalMode = mode;
    // No parameter table is passed, so every station in the list is fetched with all of its
    // parameters.
    return getData(0, startDate, endDate, dssFile, stationList, null);
  }
  

  /**
   * retrieves data for the given date range and selected parameters
   * @param startDate
   * @param endDate
   * @param dssFile
   * @param stationList 
   * @return true if data for at least one station was retrieved
   */
  public boolean retrieve(int mode, Date startDate, Date endDate, String dssFile,
      List stationList, DefaultTableModel tbparams) {

    _retrievalMode = mode;
    return getData(0, startDate, endDate, dssFile, stationList, tbparams);
  }
  
  public boolean retrieve(int mode, int daysBack, String dssFile,
      List stationList) {

    _retrievalMode = mode;
    // Start and end stay null here, so the record estimate in getStationData falls back to the
    // table-mode or available-date branches.
    return getData(daysBack, null, null, dssFile, stationList, null);
  }
  
  
  /**
   * getData
   */
  protected boolean getData(int daysBack, Date startDate, Date endDate, String dssFile,
      List stationList, DefaultTableModel tbparams) {

    // This path and the other early returns below do not call clear, so the app, parent and
    // progress references survive them.
    if (stationList == null || stationList.isEmpty()) {
      System.out.println("retrieve:no or empty station list");
      if (_progress != null) {
        _progress.dispose();
      }
      JOptionPane.showMessageDialog(_parent, "No or empty station list",
          CronosControlPanel._optionTitle, JOptionPane.WARNING_MESSAGE);
      return false;
    }
    
    int nselsize = 0;
    Vector ckParams = null;

    if (tbparams != null) {
      // The checked rows of the parameter table pick which stations are fetched. With no table,
      // every listed station is fetched.
      ckParams = ParametersFrame.getCheckedStations(tbparams);
      // nselsize is the number of checked stations; zero stops the run with a warning.
      nselsize = ParametersFrame.getVectorCount(ckParams);
      if ( nselsize == 0 ) {
        System.out.println("retrieve:No parameter has been selected");
        if (_progress != null) {
          _progress.dispose();
        }
        JOptionPane.showMessageDialog(_parent, "N parameter has been selected",
            CronosControlPanel._optionTitle, JOptionPane.WARNING_MESSAGE);
        return false;
      }
    } else {
      // Here ckParams holds the station objects themselves, so the loop below compares each
      // object's toString() with _stationId.
      ckParams = new Vector(stationList);
      nselsize = ckParams.size();
    }

    // A null argument keeps the file name from an earlier call.
    if (dssFile != null) {
      _dssFilename = dssFile;
    }
    //now connects to dss file
    _dssFile = getDSSFile(_dssFilename);
    if (_dssFile == null) {
      // In DSS-VUE the run goes on even though the open failed; _dssFile stays null and that null
      // is what storeData receives.
      if (!(_app instanceof ListSelection)) { //app is not DSS-VUE
        System.out.println("retrieve:failed to get DSS File " +  _dssFilename);
        if (_progress != null) {
          _progress.dispose();
        }
        JOptionPane.showMessageDialog(_parent, "Failed to get DSS File " 
            + _dssFilename, CronosControlPanel._optionTitle,
            JOptionPane.WARNING_MESSAGE);
        return false;
      }
      ((ListSelection ) _app).getFirstDataManager();
    }

    CronosStation station;
    //loops through all stations and retrieves data
    //selected stations
    int nsize = stationList.size();
    
    String stationID;
    
    _stationCount = 0;
    _stationsRetrieved = 0;
    _errorMessages = new StringBuffer();
    
    // Each checked id is compared, ignoring case, with every station in the list, so a duplicate
    // id in either list fetches and counts that station more than once.
    for (int i = 0; i < nselsize; i++) {
      stationID = ckParams.get(i).toString();
      for(int j = 0; j < nsize; j++) {
        station = (CronosStation) stationList.get(j);
        if (station._stationId.equalsIgnoreCase(stationID)) {
          // The result is ignored, so a station canceled at the large-request prompt or one that
          // failed to connect does not stop the loop.
          getStationData(station, daysBack, startDate, endDate, dssFile, tbparams);
        }
      }
      System.gc();
    }
    
    // The summary dialog is shown only when a progress dialog was supplied; with errors it reads,
    // for example, the error lines followed by "2 out of 3 stations retrieved.".
    if (_progress != null) {
      _progress.dispose();
      if (_errorMessages.length() > 0 ) {
        _errorMessages.append("\n");
        _errorMessages.append(_stationsRetrieved);
        _errorMessages.append(" out of ");
        _errorMessages.append(_stationCount);
        _errorMessages.append(" stations retrieved.");
        JOptionPane.showMessageDialog(_parent, _errorMessages.toString(), 
            CronosControlPanel._optionTitle, JOptionPane.WARNING_MESSAGE);
      } else {
        JOptionPane.showMessageDialog(_parent,
            _stationsRetrieved + " out of " + _stationCount + " stations retrieved.",
            CronosControlPanel._optionTitle, JOptionPane.INFORMATION_MESSAGE);
      }
    }
    clear();
    // True only when at least one station's storeData reported stats[1] > 0.
    if (_stationsRetrieved > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * getStationData
   */
  private boolean getStationData(CronosStation station, int daysBack,
      Date startDate, Date endDate, String dssFile, DefaultTableModel tbparams) {
    
    // cnt counts data lines read, skipping lines that start with "#" or "agency", and it only
    // grows when a progress dialog exists, so without one the log shows got=0.
    int cnt = 0;
    
    int recCount = 0;
    
    //clears previous retrieved lines
    if (station._inputLines != null) {
      // Lines from an earlier fetch are dropped so they are not stored twice.
      station._inputLines.clear();
    }
    //if anything happens here still mark it as retrieved
    station.setRetrieved(true);
    
    URL url = null;
    //estimates the number of records for the progress display
    int tbMode = CronosControlPanel.getDataTableMode(_retrievalMode);
    // Real-time water data uses ninday records per day: TVA with _hasprecip "1" gives 4, other TVA
    // stations 12, Duke Energy 24, and all others 96.
    if (tbMode == CronosControlPanel.WATER_REALTIME) {
      
      String sDate, eDate;
      Calendar scal;
      Calendar ecal;
      
      int sYear, sMonth, sDay, eYear, eMonth, eDay;
      
      int ninday;
      if (station._agency.equalsIgnoreCase("TVA"))  {
        if (station._hasprecip.equals("1")) {
          ninday = 4;
        }
        else {
          ninday = 12;
        }
      }
      else if (station._agency.equalsIgnoreCase("Duke Energy")) {
        ninday = 24;
      }
      else {
        ninday = 24 * 4; //15 minutes
      }
      
      if (startDate != null && endDate != null) {
        long diffMills = endDate.getTime() - startDate.getTime();
        // Whole days are truncated before multiplying, then one day is added: 36 hours with ninday
        // 96 gives 1*96+96 = 192.
        recCount = (int) ((diffMills / 86400000L * ninday)) + ninday;
      }
      else if (station._availableStartDate.length() >= 10 && station._availableEndDate.length() >= 10 
          && !station._availableStartDate.equals("0000-00-00 00:00:00") 
          && !station._availableEndDate.equals("0000-00-00 00:00:00")) {
        // Uses the yyyy-mm-dd prefix of the available dates; this branch adds no extra day of
        // records.
        sYear = Integer.parseInt(station._availableStartDate.substring(0,4));
        sMonth = Integer.parseInt(station._availableStartDate.substring(5,7));
        sDay = Integer.parseInt(station._availableStartDate.substring(8,10));
        eYear = Integer.parseInt(station._availableEndDate.substring(0,4));
        eMonth = Integer.parseInt(station._availableEndDate.substring(5,7));
        eDay = Integer.parseInt(station._availableEndDate.substring(8,10));
        scal = new GregorianCalendar();
        scal.set(sYear, sMonth, sDay);
        ecal = new GregorianCalendar();
        ecal.set(eYear, eMonth, eDay);
        long diffMills = ecal.getTimeInMillis() - scal.getTimeInMillis();
        recCount = (int) ((diffMills / 86400000L * ninday));
      }
      else {
        // Without a known range, the end is today and the start comes from a fixed first date for
        // the agency; TVA also has a fixed end date.
        sDate = "";
        Calendar cal = new GregorianCalendar();
        eYear = cal.get(Calendar.YEAR);
        eMonth = cal.get(Calendar.MONTH);
        eDay = cal.get(Calendar.DATE);
        
        if (station._agency.equalsIgnoreCase("USGS")) {
          sDate = "2004-10-22";
        }
        else if (station._agency.equalsIgnoreCase("Duke Energy")) {
          sDate = "2006-12-21";
        }
        else if (station._agency.equalsIgnoreCase("TVA")) {
          sDate = "1983-01-19";
          eDate = "2006-06-02";
          eYear = Integer.parseInt(eDate.substring(0,4));
          eMonth = Integer.parseInt(eDate.substring(5,7));
          eDay = Integer.parseInt(eDate.substring(8,10));
        }
        
        // Other agencies have no known first date, so no estimate is made.
        if (sDate.length() > 0) {
          sYear = Integer.parseInt(sDate.substring(0,4));
          sMonth = Integer.parseInt(sDate.substring(5,7));
          sDay = Integer.parseInt(sDate.substring(8,10));
        
          scal = new GregorianCalendar();
          scal.set(sYear, sMonth, sDay);
          ecal = new GregorianCalendar();
          ecal.set(eYear, eMonth, eDay);
          long diffMills = ecal.getTimeInMillis() - scal.getTimeInMillis();
          recCount = (int) ((diffMills / 86400000L * ninday));
        }
      }
    }
    else if (startDate != null && endDate != null) {
      // One value per day, both ends included: endpoints nine days apart give 9+1 = 10.
      long diffMills = endDate.getTime() - startDate.getTime();
      recCount = ((int)(diffMills / 86400000L)) + 1;
    }
    else if ((tbMode == CronosControlPanel.DAILY_PERCENTILE) ||
        (tbMode == CronosControlPanel.DAILY_NORMAL)) {
      // Daily percentile and normal tables hold one value per day of a year, 365 or 366 from
      // getDays.
      recCount = getDays();
    }
    else if ((tbMode == CronosControlPanel.MONTHLY_PERCENTILE) ||
        (tbMode == CronosControlPanel.MONTHLY_NORMAL)) {
      // Monthly tables hold one value per month.
      recCount = 12;
    }
    else if (station._availableStartDate.length() >= 10 && station._availableEndDate.length() >= 10) {
      // Same daily count, both ends included, taken from the station's available dates at
      // midnight.
      int sYear = Integer.parseInt(station._availableStartDate.substring(0,4));
      int sMonth = Integer.parseInt(station._availableStartDate.substring(5,7));
      int sDay = Integer.parseInt(station._availableStartDate.substring(8,10));
      int eYear = Integer.parseInt(station._availableEndDate.substring(0,4));
      int eMonth = Integer.parseInt(station._availableEndDate.substring(5,7));
      int eDay = Integer.parseInt(station._availableEndDate.substring(8,10));
      Calendar scal = new GregorianCalendar();
      scal.set(sYear, sMonth, sDay, 0, 0, 0);
      Calendar ecal = new GregorianCalendar();
      ecal.set(eYear, eMonth, eDay, 0, 0, 0);
      long diffMills = ecal.getTimeInMillis() - scal.getTimeInMillis();
      recCount = ((int)(diffMills / 86400000L)) + 1;
    }
    else {
      // Flat estimate when nothing better is known.
      recCount = 14600; //sometimes not accurate 
    }
    // Only an explicit Yes continues; No or closing the dialog cancels the fetch.
    if (recCount > 100000) {
      String mess = "Caution:  You have requested a large number of values: "+recCount+
      "\nThis may take an excessive amount of time.\nContinue?";
      int opt = JOptionPane.showConfirmDialog(_parent, mess, "Large number of values requested",
          JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (opt != JOptionPane.YES_OPTION) {
        if (_progress != null) {
          // The dialog is hidden rather than disposed, and the station is not added to
          // _stationCount; getData goes on with the next station and disposes the dialog at the
          // end.
          _progress.setVisible(false);
        }
        return false;
      }
    }
    
    if (_progress != null) {
      // The estimate sets the size of the progress bar; cnt moves it during the read.
      _progress.setCurrentRecordSize(recCount);
    }
    // getUrlString also writes the mode back into _retrievalMode, here with the same value.
    String urlStr = getUrlString(station, _retrievalMode, daysBack, startDate, endDate, tbparams);
    
      try {
        url = new URL(urlStr);
      } catch (MalformedURLException e) {
        System.out.println("MalformedURLException " + e);
        e.printStackTrace();
        JOptionPane.showMessageDialog(_parent,
            "MalformedURLException " + e, CronosControlPanel._optionTitle,
            JOptionPane.WARNING_MESSAGE);
        // A bad URL or a failed connection returns without adding the station to _stationCount, so
        // it is missing from the summary total.
        return false;
      }
      
      URLConnection connection = null;

      if (_progress != null) {
        _progress.setStatusMessage("Connecting to web...");
      }
      try {
        
        connection = url.openConnection();
        // Proxy login is set on the connection before connect() so that it goes with the request.
        CronosConnection.sendProxyLoginInfo(connection);
        connection.connect();
      } catch (IOException e1) {
        if (_progress != null) {
          _progress.setVisible(false);
        }
        System.out.println("Failed to connect " + e1.toString());
        JOptionPane.showMessageDialog(_parent, "Failed to connect " + e1.toString(),
            CronosControlPanel._optionTitle, JOptionPane.WARNING_MESSAGE);
        return false;
      }

      InputStream is = null;
      BufferedReader reader = null;
      String line;
      
      BufferedWriter bufferedWriter = null;
      // When the parent is the control panel, the raw reply is copied to its writer: a "# " line
      // with the URL, then each line as it is read. The writer is not closed here.
      if (_parent instanceof CronosControlPanel) {
        bufferedWriter = ((CronosControlPanel) _parent).getBufferedWriter();
      }
      
      try {
        is = connection.getInputStream();
        reader = new BufferedReader(new InputStreamReader(is));

        if (_progress != null) {
          _progress.setStatusMessage("Reading Station:"  + station._stationId);
        }
        //get the first line. may check if failed to access through proxy...
        line = reader.readLine();
        if (bufferedWriter != null) {
          bufferedWriter.write("# ");
          bufferedWriter.write(url.toString());
          bufferedWriter.newLine();
          
          if (line != null) {
            bufferedWriter.write(line);
            bufferedWriter.newLine();
          }
        }
         
        if (line != null && line.startsWith("#")) { //some data to parse
          while ((line = reader.readLine()) != null) {
            // A line starting with "<script" ends the data and is neither copied nor stored.
            if (line.startsWith("<script") ) { break; } //no more data
            if (bufferedWriter != null) {
              bufferedWriter.write(line);
              bufferedWriter.newLine();
            }
            
            // Empty lines are copied to the writer but not stored.
            if (line.length() > 0) {
              station._inputLines.add(line);
              if (_progress != null 
                  && !line.startsWith("#") && !line.startsWith("agency")) {
                cnt++;
                _progress.setCurrentRecordValue(cnt);
              }
            }
          } //while
        }  //if startswith #)

      } catch (IOException e2) {
        // A read error keeps the lines read so far, and the method still goes on to the store step
        // with them.
        System.out.println("IOException " + e2);
        e2.printStackTrace();
        if (_progress != null) {
          _progress.setStatusMessage("Error reading "  + station._stationId);
        }
      } finally { // close reader
        // Errors from close are ignored, since the lines are already in memory.
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException ioex) {
          }
        }
      }
      
      if (recCount > 0) {
        System.out.println("retrieve: " + station._stationId + ", thought recnum=" + recCount + " got=" + cnt);
      } else {
        System.out.println("retrieve: " + station._stationId + ", got=" + cnt);
      }

      //check the size again
      if (station._inputLines.size() > 3) {
        if (_progress != null) {
          _progress.setStatusMessage("Saving to database..." + station._stationId);
        }
        // storeData fills stats; only stats[1] > 0 counts the station as retrieved.
        int[] stats = new int[2];
        stringContainer errMessage = new stringContainer();
        Vector ckparams = ParametersFrame.getCheckedParams(tbparams, station._stationId);
        // A false result adds a parse error naming the station, followed by storeData's own
        // message if it gave one; the station is still counted in _stationCount.
        if (!station.storeData(_dssFile, _app, _retrievalMode, stats, errMessage, ckparams, startDate, endDate)) {
          if (_errorMessages.length() != 0) {
            _errorMessages.append("\n");
          }
          _errorMessages.append("Errors parsing web information for station ");
          _errorMessages.append(station._stationId);
          _errorMessages.append(", ");
          _errorMessages.append(station._stationName);
          if (errMessage.string.length() > 0 ) {
            _errorMessages.append("\n");
            _errorMessages.append(errMessage.string);
          }
        }
        _stationCount++;
        if (stats[1] > 0) {
          _stationsRetrieved++;
        }
      } else {
        _stationCount++;
        if (_errorMessages.length() != 0) {
          _errorMessages.append("\n");
        }
        _errorMessages.append("No data found for station "); 
        _errorMessages.append(station._stationId);
        _errorMessages.append(", ");
        _errorMessages.append(station._stationName);
      }

    // True is returned once the store step is reached, whether or not data was found.
    return true;
  }
  
  /**
   * getUrlString
   * @param startDate
   * @param endDate
   * @return the data request URL for the station
   */
  protected String getUrlString(CronosStation station, int mode, int daysBack, 
      Date startDate, Date endDate, DefaultTableModel tbparams) {
    
    // Side effect: this overwrites the mode that getStationData later passes to storeData.
    _retrievalMode = mode;
    // Capacity 200 is only the starting size; the buffer grows for long parameter lists.
    StringBuffer buffer = new StringBuffer(200);
    buffer.append("http://www.hydrodata.example/wrisars/dss/2");
    buffer.append("/getData.php?site=");
    // The id is trimmed and its spaces become %20; no other characters are encoded.
    buffer.append(station._stationId.trim().replaceAll(" ", "%20"));
    buffer.append("&tabletype=");
    buffer.append(mode);
    
    // Each date is added only when given, so the daysBack overload sends neither date.
    if (startDate != null) {
      buffer.append("&startDate=");
      buffer.append(Common.formatDate(startDate));
    }
    if (endDate != null) {
      buffer.append("&endDate=");
      buffer.append(Common.formatDate(endDate));
    }

    // Without a table the server gets no params list and returns all parameters.
    if (tbparams == null) {
      return buffer.toString();
    }
    Vector vparamsall = ParametersFrame.getAllParams(tbparams, station._stationId);
    int nparamsall = ParametersFrame.getVectorCount(vparamsall);

    Vector vparams = ParametersFrame.getCheckedParams(tbparams, station._stationId);
    int nparams = ParametersFrame.getVectorCount(vparams);
    // No checked parameters for this station also means all parameters.
    if (nparams == 0) {
      return buffer.toString();
    }
    
    // For mode 4 the total is scaled before the comparison below: a USACE station with 5
    // parameters counts as 15, so checking all 5 still sends an explicit params list.
    if (mode == 4 && station._agency.equalsIgnoreCase("USACE")) {
        nparamsall *= 3;
    }
    else if (mode == 4 && station._agency.equalsIgnoreCase("TVA")) {
      nparamsall *= 2;
    }
    
    //all parameters selected or too many: request everything
    if ( nparamsall == nparams || nparams >= 500) {
        return buffer.toString();
      }
    buffer.append("&params=");
    // Names are joined with "+", for example "&params=a+b+c".
    for (int i = 0; i < nparams; i++) {
      if (i > 0) {
        buffer.append("+");
      }
      // Each value is added with its toString() and no encoding.
      buffer.append(vparams.get(i));
    }
    
    return buffer.toString();
  }
  
  /**
   * Only stations with _doRetrieveData set are queried, but the progress size and the final
   * message use the whole list size; returns the number of stations whose dates were set.
   */
  public int getAvailableDates(int mode, List stationList) {
    
    CronosStation station;
    //loops through all stations and retrieves date range
    
    //selected stations
    int nsize = stationList.size();
    
    String dateRange;
    String[] dates;
    
    int stationsRetrieved = 0;
    
    if (_progress != null) {
      _progress.setCurrentRecordSize(nsize);
      _progress.setStatusMessage("Connecting...");
    }
    
    for(int istation = 0; istation < nsize; istation++) {
      station = (CronosStation) stationList.get(istation);
      
      if (station._doRetrieveData) {

        dateRange = getAvailableDateRange(mode, station._stationId);
        // An empty reply or a failed request gives ""; a reply is expected as "start,end".
        //parse the dates
        dates = dateRange.split(",");
        // A reply such as "2001-01-01 00:00:00,2010-12-31 23:00:00" splits into two fields; a
        // reply with no comma, including "" from a failed request, leaves the station's dates
        // unchanged.
        if (dates.length > 1) {
          stationsRetrieved++;
          station._availableStartDate = dates[0]; //yyyy-mm-dd hh:mm:ss
          station._availableEndDate = dates[1];   // "
        }
        
        if (_progress != null) {
          // The bar shows successes rather than stations processed, so it may stop short of full.
          _progress.setCurrentRecordValue(stationsRetrieved);
          _progress.setStatusMessage("Processing " + station._stationName);
        }
      }
    }
    
    if (_progress != null) {
      _progress.dispose();
    }
    if (stationsRetrieved > 0) {
      JOptionPane.showMessageDialog(_parent,
          "Dates for " + stationsRetrieved + " out of " + nsize + " stations retrieved.",
          CronosControlPanel._optionTitle, JOptionPane.INFORMATION_MESSAGE);
    }
    else {
      JOptionPane.showMessageDialog(_parent,
          "Unable to retrieve or identify dates for the selected stations.", 
          CronosControlPanel._optionTitle, JOptionPane.INFORMATION_MESSAGE);
    }

    // Drops the app, parent and progress references as getData does.
    clear();
    return stationsRetrieved;
    
  }
  
  /**
   * getAvailableDateRange
   * @return - comma seperated startDate, endDate  
   * where string formatted YYYY-MM-DD HH:MM:SS
   */
  protected String getAvailableDateRange(int mode, String stationID){
    
    // Unlike getStationData, the id is not trimmed and no proxy login is sent.
    String urlStr = "http://www.hydrodata.example/wrisars/dss/2/getDateRange.php?site=" +
      stationID.replaceAll(" ", "%20") + "&tabletype=" + mode;
    
    BufferedReader reader = null;
    try {
      URL url = new URL(urlStr);
      URLConnection connection = url.openConnection();
      connection.connect();
      InputStream is = connection.getInputStream();
      reader = new BufferedReader(new InputStreamReader(is));
      String line;
      // Only the first line of the reply is read; an empty reply gives "".
      if ((line = reader.readLine()) == null) {
        return "";
      }
      //make sure the return string is in proper case
      line = line.toLowerCase();
      return line;
    } catch (Exception e) {
      System.out.println("Unable to obtain date range for station " + stationID);
      e.printStackTrace();
      return "";
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex2) {
          ex2.printStackTrace();
        }
      }
    }
  }

  /**
   * getDays get the number of days.
   */
  public static int getDays() {
    //get number of days
    GregorianCalendar d = new GregorianCalendar();
    int year = d.get(Calendar.YEAR);
    // January and February (0 and 1) use the previous year: in February 2024 the result is 365 for
    // 2023, and in March 2024 it is 366.
    int month = d.get(Calendar.MONTH); //month is 0-11
    if (month <= 1) {
      year -= 1;
    }
    return getDaysOfYear(year);
  }
  
  public static int getDaysOfYear(int year) {
    // Gregorian leap rule using integer division: 2023/4*4 is 2020, so 365; 1900 passes the 4 and
    // 100 tests but 1900/400*400 is 1600, so 365; 2000 gives 366.
    if (year / 4 * 4 == year) {
      if (((year / 100 * 100) == year) 
          && ((year / 400 * 400) != year)) {
        return 365;
      } else {return 366;}
    }
    return 365;
  }
  
  /**
   * clear
   */
  private void clear() {
    // After this, dialogs get a null parent and no progress updates happen until setProgress is
    // called again; _app and _parent can only be set through the constructor.
    _app = null;
    _parent = null;
    _progress = null;
    System.gc();
  }

  
}
