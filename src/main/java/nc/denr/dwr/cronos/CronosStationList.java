package nc.denr.dwr.cronos;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * List of CronosStation entries that can be saved to and read from a file
 */
public class CronosStationList extends Vector {

  /**
   * Vector of CronosStation entries; getters cast each element without checking its type.
   */
  static final long serialVersionUID = 0;

  protected int _retrievalMode = 11;

  /**
   * CronosStationList
   */
  public CronosStationList() {
    super();
  }

  /**
   * @param retrievalMode
   *          The _retrievalMode to set.
   */
  public void setRetrievalMode(int retrievalMode) {
    _retrievalMode = retrievalMode;
  }

  /**
   * @return Returns the _retrievalMode.
   */
  public int getRetrievalMode() {
    return _retrievalMode;
  }


  /**
   * @return list of selected stations
   */
  public List getSelectedStationList() {
    // Keeps list order; the result is a new list, so removing from it leaves this one unchanged.
    List selectedList = new ArrayList(size());
    CronosStation station;
    for (int i = 0; i < size(); i++) {
      station = (CronosStation) get(i);
      if (station._doRetrieveData) {
        selectedList.add(station);
      }
    }
    return selectedList;
  }

  /**
   * addStation to the end of list
   * 
   * @param station
   */
  public boolean addStation(CronosStation station) {
      // Always returns true; duplicates are not rejected.
      add(station);
      return true;
  }

  /**
   * clearDataRetrieved
   * cleas the flag that has been used to indicate a station has been imported
   * prior to redisplay into the table
   */
  public void clearDataRetrieved() {
    CronosStation station;
    int nsize = size();
    for (int i = 0; i < nsize; i++) {
      station = (CronosStation) get(i);
      station.setRetrieved(false);
    }
  }

  /**
   * saveFile save stations to file
   * 
   * @param file
   */
  public boolean saveFile(File file, int mode) {
    CronosStation station;
    _retrievalMode = mode;
    try {
      File newFile;
      // Any existing .bak is deleted first, then the current file is renamed to .bak, and a fresh
      // file is written at the original path.
      if (file.exists()) {  //keep a backup copy
        String bakFilePath = file.getAbsolutePath() + ".bak";
        File bakFile = new File(bakFilePath);
        if (bakFile.exists()) {
          bakFile.delete();
        }
        newFile = new File(file.getAbsolutePath());
        file.renameTo(bakFile);
      } else {
        newFile = file;
      }
      BufferedWriter out =
          new BufferedWriter(new FileWriter(newFile));

      //add the retrieval mode into the 1st line
      String dataType = CronosControlPanel.getDataType(_retrievalMode);
      String dataTable = CronosControlPanel.getDataTable(_retrievalMode);
      String type = dataType + " - " + dataTable;
      // The header is written as "type - table", which readFile splits on "-".
      out.write("CRONOS Data Retrieval: " + type);
      out.newLine();

      int nsize = size();
      for (int i = 0; i < nsize; i++) {
        // A blank line comes before each station block.
        out.newLine();
        station = (CronosStation) get(i);
        station.writeStation(out);
      }
      out.flush();
      out.close();

    } catch (Exception e) {
      // Errors only go to stdout, and false tells the caller the file was not saved.
      System.out.println("saveFile:Error saving file " + file.getPath()
          + " Error:" + e);
      return false;
    }
    return true;
  }

  /**
   * readFile reads the station settings from the given file
   * 
   * @param file
   * @return false if the file could not be read
   */
  public boolean readFile(File file) {
    
    CronosStation station = null;
    String param;
    String type;
    String line;
    
    try {
      BufferedReader in = 
          new BufferedReader(new FileReader(file));

      //gets retrieval mode
      line = in.readLine();
      if (line != null && line.indexOf("CRONOS Data Retrieval:") >= 0) {
        // 23 is the length of "CRONOS Data Retrieval: ". A data type or table name that itself
        // contains "-" would split wrongly.
        String temp = line.substring(23);
        String[] types = temp.split("-");
        String dataType = types[0].trim();
        String dataTable = types[1].trim();
        _retrievalMode = CronosControlPanel.getRetrievalMode(dataType, dataTable);
      } 
      // The header line is parsed as well, but it is ignored because no station exists yet. Lines
      // before the first "Station Name" are dropped.
      while( line != null ) {
        type = RMAIO.getType(line,"=");
        param = RMAIO.getParam(line,"=");
        // Each "Station Name" line starts a new station, and that line is also passed to
        // setParameter along with the lines after it.
        if (type.equals("Station Name")) {
          station = new CronosStation(param);
          addStation(station);
        }
        if (station != null) {
          station.setParameter(type,param);
        }
        line = in.readLine();
      }
      in.close();
    } catch(IOException e) {
      System.out.println ("Exception:  Error Reading file "+e.getMessage ());
      e.printStackTrace (System.out);
      return false;
    }

    return true;
  }


  

}
