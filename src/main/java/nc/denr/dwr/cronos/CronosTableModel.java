/*
 * Backs a Swing table with a list of CronosStation objects, one row per station, and maps columns
 * 0–6 onto station fields through getValueAt and setValueAt. Editing the station id also fills
 * blank B and F parts, clears coordinates when the id changes, and appends a blank row when the
 * last row is edited, so there is always an empty row for the next entry. The list is built by
 * setNumRows or replaced by setCronosStations, and row methods other than getRowCount and the cell
 * accessors expect it to exist. getStationList filters rows for retrieval and copies each row's
 * check box state into the station's retrieve flag.
 */
package nc.denr.dwr.cronos;

import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import rma.awt.table.RmaTableModelInterface;

/**
 * CronosTableModel defines the table of cronos stations
 *
 */
public class CronosTableModel extends AbstractTableModel implements RmaTableModelInterface
{
	static final long serialVersionUID = 0L;

	// column indices in the table
	protected static final int CHECK_BOX_COL = 0;
	protected static final int STATION_ID_COL = 1;
	protected static final int A_PART_COL = 2;
	protected static final int B_PART_COL = 3;
	protected static final int F_PART_COL = 4;

	protected static final int AVAILABLE_START_DATE = 5;
	protected static final int AVAILABLE_END_DATE = 6;

	/**
	 * Columns 7–16 have indices here, but getValueAt returns "" for them and setValueAt ignores
	 * them.
	 */
	protected static final int LATITUDE_COL = 7;
	protected static final int LONGITUDE_COL = 8;
	protected static final int ELEVATION_COL = 9;
	protected static final int COORD_DATUM_COL = 10;

	protected static final int AGENCY_COL = 11;
	protected static final int ELEVATION_DATUM_COL = 12;
	protected static final int COUNTY_COL = 13;
	protected static final int HUC_COL = 14;
	protected static final int DRAINAGE_AREA_COL = 15;
	protected static final int STATE_CODE_COL = 16;


	protected int _retrieveMode = 0;
	protected List<CronosStation> _stationList = null;
	/**
	 * Kept by setNumRows so that clearList can rebuild the same number of blank rows.
	 */
	protected int _initialNumberRows = 0;

	/**
	 * The length of colNames sets the column count, and isCellEditable indexes editable by the
	 * same column, so editable needs at least as many entries as colNames.
	 */
	String[] colNames = {};     // column names
	boolean[] editable = {};    // column editable


	/**
	 * Constructor
	 */
	public CronosTableModel(String[] colNames, boolean[] editable)
	{
	    // Both arrays are kept by reference, so setColumName writes into the caller's array.
	    this.colNames = colNames;
	    this.editable = editable;
	}


	public void setMode(int retrieveMode)
	{
		_retrieveMode = retrieveMode;
	}
	

	public int getMode()
	{
		return _retrieveMode;
	}


	/**
	 * Drops rows whose trimmed id is empty, such as the placeholders from setNumRows and addRow,
	 * scanning backwards so a removal does not shift rows not yet visited. If no rows remain, the
	 * given list itself becomes the backing list; otherwise it is appended. For example, 3 blank
	 * rows plus a list of 2 stations leaves a table of those 2 stations.
	 */
	public boolean addCronosStations(List list)
	{
		// remove any blank stations
		for (int i = _stationList.size() - 1; i >= 0; i--)
		{
			CronosStation station = _stationList.get(i);
			if (station._stationId.trim().length() == 0)
			{
				_stationList.remove(i);
			}
		}

		if (_stationList.size() == 0)
		{
			_stationList = list;
		}
		else
		{
			_stationList.addAll(list);
		}

		fireTableDataChanged();

		return true;
	}


	/**
	 * Replaces the backing list as given, without removing blank rows.
	 */
	public boolean setCronosStations(List list)
	{
		_stationList = list;
		fireTableDataChanged();

		return true;
	}


	@Override
    public String getColumnName(int col)
	{
	    if (colNames == null)
	    {
	        return "";
	    }

		// Columns past the end of colNames get an empty header.
		if (col < colNames.length)
	    {
			return colNames[col];
	    }
		return "";
	}


	@Override
    public int getColumnCount()
	{
	    return colNames.length;
	}


	@Override
	public int getRowCount()
	{
		if (_stationList == null)
		{
			return 0;
		}
		return _stationList.size();
	}


	/**
	 *	Specify number of rows to use.
	 */
	public void setNumRows(int number)
	{
		// Fires no table event; clearList fires one after calling this.
		_initialNumberRows = number;
		_stationList = new CronosStationList();

		for (int i = 0; i < number; i++)
		{
			_stationList.add(new CronosStation());
		}
	}


	/**
	 * Clear the list.
	 */
	public void clearList()
	{
		setNumRows(_initialNumberRows);
		fireTableDataChanged();
	}


	/**
	 * Add a new empty row to the list
	 */
	public void addRow()
	{
		_stationList.add(new CronosStation());
		// The new row was appended, so its index is getRowCount()-1.
		fireTableRowsInserted(getRowCount()-1, getRowCount()-1);
	}


	public void insertRow(int row)
	{
		_stationList.add(row, new CronosStation());
		// Unlike insertRows, the row is not clamped, so a row greater than the size makes List.add
		// throw IndexOutOfBoundsException.
		fireTableChanged(new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
	}


	@Override
    public void setValueAt(Object val, int row, int col)
	{
		if (_stationList == null)
		{
			return;
		}

		// Rows at or past the end are ignored without error.
		if (row >= _stationList.size())
		{
			return;
		}

		CronosStation station = _stationList.get(row);

		if (col == CHECK_BOX_COL)
		{
			// Both the String "true" and Boolean.TRUE select the row. The match is case-sensitive,
			// so "TRUE" clears the selection.
			if (val.toString().equals("true"))
			{
				station._selected = true;
			}
			else
			{
				station._selected = false;
			}
		}
		else if (col == STATION_ID_COL)
		{
			// The old id is trimmed before it is overwritten, so the comparison below ignores
			// surrounding spaces.
			String oldId = station._stationId == null ? "" : station._stationId.trim();
			station._stationId = val.toString();
			station.setRetrieved(false);

			// this user has only specified the stationId,
			// so duplicate stationId to other fields where blank
			// so that the user can then edit the other fields
			String text = getValueAt(row, B_PART_COL).toString().trim();
			if (text.length() == 0)
			{
				// Goes back through setValueAt, so B part gets a trimmed copy and the retrieved
				// flag is cleared again; typing " ABC " gives a B part of "ABC".
				setValueAt(val, row, B_PART_COL);
			}

			text = getValueAt(row, F_PART_COL).toString().trim();
			if (text.length() == 0)
			{
				// Only an id longer than one character after trimming gets the default version:
				// "A" leaves F blank, while "AB" fills it.
				if (val.toString().trim().length() > 1)
				{
					setValueAt(CronosStation.defaultVersionName, row, F_PART_COL);
				}
			}

			// reset lat lon if stationId edited
			if (!oldId.equals(val.toString().trim()))
			{
				station._latitude = "";
				station._longitude = "";
			}

			// is edited cell in last Row ?
			if (row == _stationList.size()-1)
			{
				addRow();
			}
		}
		else if (col == A_PART_COL)
		{
			station._basin = val.toString().trim();
			station.setRetrieved(false);
		}
		else if (col == B_PART_COL)
		{
			station._partB = val.toString().trim();
			station.setRetrieved(false);
		}
		else if (col == F_PART_COL)
		{
			station._versionName = val.toString().trim();
			station.setRetrieved(false);
		}
		else if (col == AVAILABLE_START_DATE)
		{
			// Unlike the A, B and F parts, the date columns leave the retrieved flag as it is.
			station._availableStartDate = val.toString().trim();
		}
		else if (col == AVAILABLE_END_DATE)
		{
			station._availableEndDate = val.toString().trim();
		}
	}


	@Override
    public Object getValueAt(int row, int col)
	{
		if (_stationList == null)
		{
			return "";
		}

		if (row >= _stationList.size())
		{
			return "";
		}

		CronosStation station = _stationList.get(row);

		if (col == CHECK_BOX_COL)
		{
			if (station._selected)
			{
				// The check box value is the text "true" or "false", not a Boolean;
				// getCheckedRowCount and getCheckedRows compare this text case-insensitively.
				return "true";
			}
			return "false";
		}
		else if (col == STATION_ID_COL)
		{
			return station._stationId;
		}
		else if (col == A_PART_COL)
		{
			return station._basin;
		}
		else if (col == B_PART_COL)
		{
			return station._partB;
		}
		else if (col == F_PART_COL)
		{
			return station._versionName;
		}
        else if (col == AVAILABLE_START_DATE)
        {
            return station._availableStartDate;
        }
        else if (col == AVAILABLE_END_DATE)
        {
            return station._availableEndDate;
        }

		return "";
	}


	@Override
    public boolean isCellEditable(int row, int col)
	{
	    if (col < getColumnCount() && col > -1)
	    {
	        // Columns outside 0..getColumnCount()-1 fall through to editable.
	        return editable[col];
	    }
	    // default value
		return true;
	}


	public int getCheckedRowCount()
	{
		int cnt = 0;
		for (int i = 0; i < getRowCount(); i++)
		{
			Object obj = getValueAt(i, CHECK_BOX_COL);
			if (obj != null && "true".equalsIgnoreCase(obj.toString()))
			{
				cnt++;
			}
		}
		return cnt;
	}


	/**
	 * The first pass counts the checked rows to size the array; the second fills it with their
	 * indices in ascending order.
	 */
	public int[] getCheckedRows()
	{
		int rowCnt = getCheckedRowCount();
		int[] rows = new int[rowCnt];
		int idx = 0;

		for (int i = 0; i < getRowCount(); i++)
		{
			Object obj = getValueAt(i, CHECK_BOX_COL);
			if (obj != null && "true".equalsIgnoreCase(obj.toString()))
			{
				rows[idx++] = i;
			}
		}
		return rows;
	}


	public void setCheckedRow(int row, boolean select)
	{
		if (select)
		{
			setValueAt("true", row, CHECK_BOX_COL);
		}
		else
		{
			setValueAt("false", row, CHECK_BOX_COL);
		}
	}


	/**
	 * Delete all of the checked rows. Delete the station from the list as
	 * well as the row.
	 */
	public void deleteCheckedRows()
	{
		if (_stationList == null)
		{
			return;
		}

		// Removes from the end backwards so that each removal does not skip the row after it; a
		// single data-changed event follows all removals.
		int size = _stationList.size() - 1;
		for (int i = size; i >= 0; i--)
		{
			CronosStation station = _stationList.get(i);
			if (station._selected)
			{
				_stationList.remove(i);
			}
		}
		fireTableDataChanged();
	}


	/**
	 * Set all selected stations to have their 
	 * partB = StationId or 
	 * partB = StationName
	 */
	public void setBPart(boolean useId)
	{
		if (_stationList == null)
		{
			return;
		}

		// Copies id or name straight into the B part, without trimming and without clearing the
		// retrieved flag.
		int size = _stationList.size() - 1;
		for (int i = size; i >= 0; i--)
		{
			CronosStation station = _stationList.get(i);
			if (station._selected)
			{
				if (useId)
				{
					station._partB = station._stationId;
				}
				else
				{
					station._partB = station._stationName;
				}
			}
		}
		fireTableDataChanged();
	}


	/**
	 * Returns null, not an empty list, when there are no rows. Every non-null station gets its
	 * retrieve flag set from its check box, even one skipped afterwards. With rows {checked "X"
	 * already retrieved, checked "Y", unchecked "Z", blank} and both filters on, only Y is
	 * returned.
	 */
	CronosStationList getStationList(boolean onlySelected, boolean onlyNotRetrieved)
	{
		CronosStationList stationList = new CronosStationList();

		if (_stationList == null || _stationList.size() < 1)
		{
			return null;
		}

		int nrows = _stationList.size();
		for (int i = 0; i < nrows; i++)
		{
			CronosStation station = _stationList.get(i);
			if (station == null)
			{
				continue;
			}

			// copy info from the table model to the CronosStation
			station._doRetrieveData = station._selected;

			// if station has not been selected, skip this station
			if (onlySelected && !station._doRetrieveData)
			{
				continue;
			}

			// if station has not been identified, skip; storeData takes a missing name from the data
			if (station._stationId == null || station._stationId.length() < 1)
			{
				continue;
			}

			// skip any stations that have already been retrieved
			if (onlyNotRetrieved && station.getRetrieved())
			{
				continue;
			}

			// add to download station list
			stationList.addStation(station);
		}

		return stationList;
	}


	/**
	 * Calls getStationList with both filters off, so every station with an id has its retrieved
	 * data cleared and its retrieve flag refreshed from the check box.
	 */
	public void clearDataRetrieved()
	{
		CronosStationList stationList = getStationList(false, false);
		if (stationList == null || stationList.size() < 1)
		{
			return;
		}
		stationList.clearDataRetrieved();
	}


	@Override
	public Class getColumnClass(int col)
	{
		// Lets a JTable choose a renderer or editor registered for CronosStation in the id column;
		// AbstractTableModel reports Object for the other columns.
		if (col == STATION_ID_COL)
		{
		        return CronosStation.class;
		}
		else
		{
			return super.getColumnClass(col);
		}
	}


	public void addColumn(String colName)
	{
		System.out.println("CronosTableModel.addColumn TODO implement me");
	}


	public void addColumn(String columnName, Vector columnData)
	{
		System.out.println("CronosTableModel.addColumn TODO implement me");
	}


	public void addRow(Vector newRow)
	{
		System.out.println("TableModel.addRow TODO implement me");
	}


	public void clearAll()
	{
		System.out.println("CronosTableModel.clearAll TODO implement me");
	}


	public void deleteRow(int index)
	{
		System.out.println("CronosTableModel.deleteRow TODO implement me");
	}


	public int getColumnParameter(int col)
	{
		System.out.println("CronosTableModel.getColumnParameter TODO implement me");
		return 0;
	}


	public Vector getDataVector()
	{
		System.out.println("CronosTableModel.getDataVector TODO implement me");
		return null;
	}


	public int getGmtOffset()
	{
		System.out.println("CronosTableModel.getGmtOffset TODO implement me");
		return 0;
	}


	/**
	 * The single element is the station object itself, not its column values; an out-of-range row
	 * makes List.get throw.
	 */
	public Vector getRow(int rowNum)
	{
		Vector rowVector = new Vector(1);
        rowVector.add(_stationList.get(rowNum));
		return rowVector;
	}


    public int getUnitSystem()
	{
		System.out.println("CronosTableModel.getUnitSystem TODO implement me");
		return 0;
	}


	/**
	 * rowData is ignored; a single blank station is inserted at the clamped position.
	 */
	public void insertRow(int row, Vector rowData)
	{
		// this may not be the exact behavior as described by the API

		insertRows(row, 1, null);
	}


	public void insertRows(int row, int cnt, Vector rowData)
	{
		// this may not be the exact behavior as described by the API
		if (cnt < 1)
		{
			return;
		}

		// A negative start row is moved to 0.
		if (row < 0)
		{
			row = 0;
		}

		// The row is clamped to the last index, or 0 when there are no rows. With 5 rows, row 9
		// becomes 4, so the new rows go before the last row.
		if (row > (getRowCount() - 1))
		{
			row = Math.max(getRowCount() - 1, 0);
		}

		for (int i = 0; i < cnt; i++)
		{
			_stationList.add(row, new CronosStation());
		}
		// The event covers all cnt new rows; inserting 2 rows at clamped row 4 reports rows 4 to
		// 5.
		fireTableRowsInserted(row, row + cnt - 1);
	}


	public void resetRowEnabled()
	{
		System.out.println("CronosTableModel.resetRowEnabled TODO implement me");
	}


	public void setColEnabled(boolean enabled, int col)
	{
		System.out.println("CronosTableModel.setColEnabled TODO implement me");
	}


	public void setColumnClass(int col, Class cls)
	{
		System.out.println("CronosTableModel.setColumnClass TODO implement me");
	}


	public void setColumName(int col, String name)
	{
		// No table event is fired, and col has to be within the colNames array.
		colNames[col] = name;
	}


	public void setColumnNames(String[] colNames)
	{
		System.out.println("CronosTableModel.setColumnNames TODO implement me");
	}


	public void setColumnNames(Vector colNamesVector)
	{
		System.out.println("CronosTableModel.setColumnNames TODO implement me");
	}


	public void setColumnParameters(int[] params)
	{
		System.out.println("CronosTableModel.setColumnParameters TODO implement me");
	}


    public void setDisplayUnitsSystem(int unitSystem)
	{
		System.out.println("CronosTableModel.setDisplayUnitsSystem TODO implement me");
	}


	public void setRowEnabled(boolean enabled, int row)
	{
		System.out.println("CronosTableModel.setRowEnabled TODO implement me");
	}
}
