/*
 * Provides a Swing panel for choosing a data type and a data table, building a list of stations,
 * setting a date window and a DSS file, and then starting retrieval from a web service. Setup
 * starts two background threads: one loads the region list and the other loads one parameter table
 * per data table. It then builds the controls and wires their listeners. The two combo selections
 * combine into a two-digit retrieval mode (tens digit data type, units digit data table), which
 * the station table model also holds; changing it can clear the station list. Retrieval waits for
 * the current parameter table and opens a ParametersFrame, and retrievalComplete later notifies
 * observers and runs any plot or table view queued by the flags that plot, tabulate and
 * tabulateExcel set.
 */
package nc.denr.dwr.cronos;

import hec.dssgui.ObservableClass;
import hec.dssgui.TableFrame;
import hec.dssgui.plugins.ProgressDialog;
import hec.gfx2d.G2dDialog;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import rma.awt.RMACalendarField;
import rma.awt.RMAInsets;
import rma.awt.RMAIntegerField;
import rma.awt.RmaJComboBox;
import rma.awt.RmaJTable;
import rma.util.RMAFilenameFilter;

/**
 * State is shared between the event thread and two loader threads: the region and parameter models
 * are assigned from background threads and read later on demand.
 */
public class CronosControlPanel extends JPanel
{
	static final long serialVersionUID = 0L;

	/**
	 * These names are both combo labels and the keys that getDataTableMode matches without regard
	 * to case, so editing one text changes which mode it maps to.
	 */
	protected static final String WATER_DAILY_TABLE = "Water Daily";
	protected static final String WATER_REALTIME_TABLE = "Water RealTime";
	protected static final String WATER_PEAK_TABLE = "Water Peak";
	protected static final String DAILY_PERCENTILE_TABLE = "Daily Percentile";
	protected static final String MONTHLY_PERCENTILE_TABLE = "Monthly Percentiles";
	protected static final String WEATHER_DAILY_TABLE = "Weather Daily";
	protected static final String DAILY_NORMAL_TABLE = "COOP Daily Normal";
	protected static final String MONTHLY_NORMAL_TABLE = "COOP Monthly Normal";
	
	/**
	 * Data type labels in combo order; getDataTypeMode maps any label it does not recognise, "All"
	 * included, to ALL.
	 */
	protected static final String ALL_DATA_TYPE = "All";
	protected static final String SURFACE_WATER_DATA_TYPE = "Surface Water";
	protected static final String GROUND_WATER_DATA_TYPE = "Ground Water";
	protected static final String RESERVOIR_DATA_TYPE = "Reservoir";
	protected static final String WEATHER_DATA_TYPE = "Weather";

	/**
	 * Data table codes form the units digit of a retrieval mode, so each must stay between 1 and 9
	 * for mode/10 and the remainder to split it back apart.
	 */
	protected static final int WATER_DAILY = 1;
	protected static final int WATER_REALTIME = 2;
	protected static final int WATER_PEAK = 3;
	protected static final int DAILY_PERCENTILE = 4;
	protected static final int MONTHLY_PERCENTILE = 5;
	protected static final int WEATHER_DAILY = 6;
	protected static final int DAILY_NORMAL = 7;
	protected static final int MONTHLY_NORMAL = 8;
	
	
	/**
	 * Data type codes form the tens digit of a retrieval mode and also index the first dimension
	 * of _dataTypeTables, which has six rows, so the largest usable code is 5. UNDEF is what
	 * getDataTableMode returns for an unmatched table name.
	 */
	protected static final int ALL = 1;
	protected static final int SURFACE_WATER = 2;
	protected static final int GROUND_WATER = 3;
	protected static final int RESERVOIR = 4;
	protected static final int WEATHER = 5;
	protected static final int UNDEF = -1;
	

	protected static String _optionTitle = "CRONOS Data Retrieval";
	/**
	 * Static, so every panel shares it; the Clear Stations checkbox and setClearCheckBox set it,
	 * and the two combo actions read it before clearing the station list.
	 */
	protected static boolean _clearStationList = true;

	protected static final boolean _debug = false;
	/**
	 * Base address to which getRegions and getParamTable append their script names and query
	 * strings.
	 */
	protected static final String _host = "http://www.hydro-portal.example/wrisars/dss/2";
	private final boolean _connectweb=true;

	/**
	 * One parameter model per data table, each assigned by the getParams thread; a model stays
	 * null until it loads, or for good if loading fails. _paramdesc collects description rows from
	 * every table mode into one model.
	 */
	protected DefaultTableModel _regions, _waterDailyParams, _waterRealTimeParams, _waterPeakParams,
	_dailyPercentileParams, _monthlyPercentileParams, _weatherDailyParams, _dailyNormalParams,
	_monthlyNormalParams,_paramdesc;
	/**
	 * Set from the region thread: true when at least one region row arrived, false after an empty
	 * response.
	 */
	protected boolean _gotRegions =false;
	
	/**
	 * Filled by getDataTypeTables before the controls are built; createDataTables reads the row
	 * for the selected data type.
	 */
	protected String[][] _dataTypeTables;
	
	/**
	 * The data table combo keeps this one model, and createDataTables refills it in place instead
	 * of replacing it.
	 */
	protected DefaultComboBoxModel _dataTables;
	protected StationTable _stationTable;
	protected JTextField _fileNameTxt;
	protected RmaJComboBox _dataTableCombo, _dataTypeCombo;
	protected RMACalendarField _startDateFld, _endDateFld;
	protected JCheckBox _porCheckBox, _clearCheckBox;
	private RMAIntegerField _realTimeDays;
	
	protected JPanel _waterDailyPanel;
	protected JPanel filePanel = null;
	
	protected CronosTableModel _stationTableModel;
	protected ProgressDialog _progressDialog;
	protected JButton _selectAllButton, _deSelectAllButton, _availableDatesButton, _browserButton, _getDataButton,
			_selectDssButton;
	
	private boolean _startedFromDssVue;

	protected Frame _parent, _app;
	private String _currentDirectory;

	protected ObservableClass _observer;
	
	private String[] _dataTypes;
	
	protected JButton _getStationIdsButton, _getStationIdsByHUCButton;
	
	protected Date _previousStartDate = null;
	protected Date _previousEndDate = null;
	protected int _previousRealTimeDays = 0;
	/**
	 * Set by plot, tabulate and tabulateExcel before a retrieval starts, and read and cleared by
	 * retrievalComplete, which then opens the matching view.
	 */
	protected boolean _plotData = false;
	protected boolean _tabulateData = false;
	protected boolean _tabulateExcel = false;

	/**
	 * Set to true only in retrievalComplete after a successful retrieval; nothing in this class
	 * sets it back to false.
	 */
	protected boolean _dataRetrieved = false;
	protected boolean getDataRetrieved()
	{
		return _dataRetrieved;
	}
	
	/**
	 * Held for other classes through the getters; the panel itself only stores the writer and its
	 * file name.
	 */
	protected BufferedWriter _bufferedWriter = null;
	protected String _bufferedWriterFileName = "";
	/**
	 * At most one parameters window is kept: retrieveData closes the current one and opens the new
	 * one at the same location and size.
	 */
	protected ParametersFrame _parametersFrame=null;

	/**
	 * Standalone form with no parent frame; dialogs that pass _parent then have no owner.
	 */
	public CronosControlPanel(boolean startedFromDssVue, Frame app) {
		super(new GridBagLayout());
		setup(startedFromDssVue, app, null);
	}
	
	public CronosControlPanel(boolean startedFromDssVue, Frame app, Frame parent) {
		super(new GridBagLayout());
		setup(startedFromDssVue, app, parent);
	}

	/**
	 * getRegions and getParams only start threads and return at once, so their models may still be
	 * null when the controls are built. getDataTypeTables has to run before buildControls, whose
	 * top panel fills the table list from it, and addListeners needs the built controls. _observer
	 * is created last, so addObserver and removeObserver check it for null.
	 */
	protected void setup(boolean startedFromDssVue, Frame app, Frame parent)
	{
		_app = app;
		_parent = parent;
		_startedFromDssVue = startedFromDssVue;
		getRegions();
		getParams();
		getDataTypeTables();
		buildControls();
		addListeners();
		_observer = new ObservableClass();
	}

	/**
	 * Built once and then cached. buildControls calls it even when the panel is not shown, because
	 * it creates _fileNameTxt, which getFilename, setFileName and setCurrentDirectory all use.
	 */
	private JPanel getFilePanel()
	{
		if (filePanel == null) {
			filePanel = new JPanel();
			filePanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;

			JLabel label = new JLabel("DSS File:");
			gbc.weightx = 0.;
			gbc.fill = GridBagConstraints.NONE;
			filePanel.add(label, gbc);
			
			_fileNameTxt = new JTextField();
			GridBagConstraints fileNameGbc = new GridBagConstraints();
			fileNameGbc.weightx = 1.0;
			fileNameGbc.gridx = 1;
			fileNameGbc.fill = GridBagConstraints.HORIZONTAL;
			filePanel.add(_fileNameTxt, fileNameGbc);
			
			GridBagConstraints buttonGbc = new GridBagConstraints();
			buttonGbc.weightx = 0.;
			buttonGbc.gridx = 2;
			// Only the button gets insets, which keeps it off the panel's right edge.
			buttonGbc.insets = RMAInsets.insets(4,0,0,5);
			buttonGbc.fill = GridBagConstraints.NONE;
			filePanel.add(getJButton_selectDssButton(), buttonGbc);
		}
		return filePanel;
	}
	
	/**
	 * Created once on first request; its action opens the DSS file chooser.
	 */
	private JButton getJButton_selectDssButton()
	{
		if ( _selectDssButton == null )
		{
			_selectDssButton = new JButton();
			_selectDssButton.setText( "..." );
			_selectDssButton.setToolTipText( "Pick DSS File" );
			_selectDssButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e )
				{
					pickDSSFileAction();
				}
			});
		}
		return _selectDssButton;
	}


	/**
	 * Lays out four rows: the file panel in row 0 (only when not started from the DSS viewer), the
	 * type and table selectors in row 1, the station table in row 2, which alone has weighty 1 and
	 * so takes all extra height, and the dates and buttons in row 3.
	 */
	protected void buildControls()
	{
		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RMAInsets.insets(5,5,0,5);
		getFilePanel();
		if(!_startedFromDssVue)
		{
			add(filePanel, gbc);
		}

		JPanel topPanel = buildTopPanel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.;
		gbc.weighty = 0.;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RMAInsets.insets(0,0,0,0);
		add(topPanel, gbc);

		// The station table sits in its own panel so its scroll pane can fill both directions
		// without stretching the rows above and below.
		JPanel tablePanel=new JPanel();
		tablePanel.setLayout(new GridBagLayout());
		gbc=new GridBagConstraints();
		gbc.gridx=0;gbc.gridy=2;gbc.weightx=1.0;gbc.weighty=1.0;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.anchor=GridBagConstraints.CENTER;
		gbc.insets=new Insets(2,5,2,5);
		add(tablePanel,gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth=1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RMAInsets.insets(5,5,0,5);

		createTable(tablePanel, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 1.;
		gbc.weighty = 0.;
		gbc.gridwidth = 6;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RMAInsets.insets(5,5,5,5);
		JPanel btmPanel = buildBTMPanel();
		add(btmPanel, gbc);

		
	}
	
	/**
	 * Creates the date fields and the period-of-record checkbox that addListeners and checkDate
	 * use, so it has to run before either of them.
	 */
	private JPanel buildBTMPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.;
		gbc.weighty = 0.;
		gbc.gridwidth = 6;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RMAInsets.insets(5,5,5,5);
		// Both date fields use the day, month-abbreviation, year form that checkDate passes on as
		// "ddMMMyyyy".
		_startDateFld = new RMACalendarField("DDMMMYYYY", "");
		_endDateFld = new RMACalendarField("DDMMMYYYY", "");
		_porCheckBox = new JCheckBox("Retrieve Period of Record");
		_waterDailyPanel = buildDailyPanel(_startDateFld, _endDateFld, _porCheckBox, _realTimeDays);
		panel.add(_waterDailyPanel,gbc);
		
		JPanel buttonPanel=buildButtonPanel();
		gbc=new GridBagConstraints();
		gbc.gridx=0;gbc.gridy=1;gbc.weightx=1.0;gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.NONE;
		gbc.anchor=GridBagConstraints.SOUTHWEST;
		gbc.insets=new Insets(2,5,5,5);
		panel.add(buttonPanel,gbc);
		return panel;
	}

	/**
	 * The four action buttons share one grid row, added from left to right by moving gridx.
	 */
	private JPanel buildButtonPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setSize(new Dimension(167, 30));
		GridBagConstraints gbc = new GridBagConstraints();
		// The label depends on which classes are on the classpath at run time.
		String getButtonText=getImportButtonText();
		_getDataButton=new JButton(getButtonText);
		gbc.gridy=0;gbc.gridx=0;
		gbc.anchor=GridBagConstraints.SOUTHWEST;
		gbc.insets=new Insets(0,5,0,5);
		gbc.fill=GridBagConstraints.NONE;
		panel.add(_getDataButton,gbc);
		
		_selectAllButton=new JButton("Select All");
		gbc.gridy=0;gbc.gridx=1;
		gbc.fill=GridBagConstraints.NONE;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		panel.add(_selectAllButton,gbc);
		
		_deSelectAllButton=new JButton("Unselect All");
		gbc.fill=GridBagConstraints.NONE;
		gbc.gridx=2;
		panel.add(_deSelectAllButton,gbc);
		
		_availableDatesButton=new JButton("Refresh Available Dates");
		gbc.fill=GridBagConstraints.NONE;
		gbc.gridx=3;
		panel.add(_availableDatesButton,gbc);
		return panel;
	}

	/**
	 * One grid row: type label, type combo, table label at column 3, table combo, then a nested
	 * panel holding the two station buttons, the Clear Stations checkbox and the search tool
	 * button.
	 */
	private JPanel buildTopPanel() {
		JPanel panel=new JPanel(new GridBagLayout());
		JLabel label=new JLabel("Data Type:");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = -1.;
		gbc.weighty = 0.;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RMAInsets.INSETS5505;
		panel.add(label, gbc);
		
		// The type combo must exist before createDataTables is called, because createDataTables
		// reads its selection through getDataTypeMode.
		_dataTypes = createDataTypes();
		_dataTypeCombo = new RmaJComboBox(_dataTypes);
		_dataTypeCombo.setMinimumSize(new Dimension(100, 20));
		label.setLabelFor(_dataTypeCombo);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = -1.;
		gbc.weighty = 0.;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RMAInsets.insets(2,0,0,5);
		panel.add(_dataTypeCombo, gbc);
		
		label=new JLabel("Data Table:");
		gbc=new GridBagConstraints();
		gbc.gridx=3;gbc.gridy=0;gbc.weightx=0.;gbc.weighty=0.;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=RMAInsets.INSETS5505;
		panel.add(label,gbc);

		createDataTables();
		_dataTableCombo=new RmaJComboBox(_dataTables);
		label.setLabelFor(_dataTableCombo);
		gbc=new GridBagConstraints();
		gbc.gridx=4;gbc.gridy=0;gbc.weightx=0.;gbc.weighty=0.;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=RMAInsets.insets(2,0,0,5);
		panel.add(_dataTableCombo,gbc);

		JPanel buttonPanel=new JPanel(new GridBagLayout());
		gbc=new GridBagConstraints();
		gbc.gridx=5;gbc.gridy=0;gbc.weightx=0.0;gbc.weighty=0.;
		gbc.gridwidth=3;gbc.gridheight=1;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=RMAInsets.insets(0,5,0,5);
		panel.add(buttonPanel,gbc);
		
		_getStationIdsButton=new JButton("Get Stations by State");
		gbc=new GridBagConstraints();
		gbc.gridx=0;gbc.gridy=0;gbc.weightx=0.0;gbc.weighty=0.;
		gbc.gridwidth=1;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=RMAInsets.insets(0,0,0,0);
		buttonPanel.add(_getStationIdsButton,gbc);
		
		_getStationIdsByHUCButton=new JButton("Get Stations by HUC");
		gbc.gridx=1;gbc.weightx=0.0;gbc.weighty=0.;
		gbc.gridwidth=1;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=RMAInsets.insets(0,5,0,0);
		buttonPanel.add(_getStationIdsByHUCButton,gbc);
		
		_clearCheckBox=new JCheckBox("Clear Stations");
		// Starts checked so that it matches the default of the static _clearStationList flag.
		_clearCheckBox.setSelected(true);
		gbc.gridx=2;gbc.weightx=0.0;gbc.weighty=0.;
		gbc.gridwidth=1;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=RMAInsets.insets(0,5,0,0);
		buttonPanel.add(_clearCheckBox,gbc);
		
		_browserButton=new JButton("Use WRISARS Search Tool");
		gbc=new GridBagConstraints();
		gbc.fill=GridBagConstraints.NONE;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.insets=RMAInsets.insets(0,20,0,0);
		gbc.gridx=3;
		buttonPanel.add(_browserButton,gbc);
		return panel;
	}
	
	/**
	 * Puts the checkbox and the labelled start and end fields in one row, moving gridx one column
	 * per component.
	 */
	private JPanel buildDailyPanel(RMACalendarField startDate, RMACalendarField endDate,
			JCheckBox porCheckBox,RMAIntegerField _realTimeDays) {
		JPanel panel = new JPanel(new GridBagLayout());

		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = -1.;
		gbc.weighty = 0.;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RMAInsets.insets(0,0,0,0);
		panel.add(porCheckBox,gbc);


		JLabel label = new JLabel("Start Date:");

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		// The large left inset leaves space between the checkbox and the start label.
		gbc.insets = new Insets(5,35,0,0);
		panel.add(label, gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RMAInsets.insets(0,5,0,5);
		panel.add(startDate, gbc);

		label = new JLabel("End Date:");
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.insets = RMAInsets.insets(5,25,0,5);
		panel.add(label, gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RMAInsets.insets(0,5,0,5);
		panel.add(endDate, gbc);

		return panel;
	}
	
	/**
	 * Probes for the class by name; if it loads, the longer label is used, and any exception, such
	 * as the class being absent, leaves the default text.
	 */
	protected String getImportButtonText()
	{
		String text = "Import to DSS";
		try
		{
			Class.forName("hec.cwmsVue.CwmsListSelection");
			text = "Select Parameters and Import";
		}
		catch (Exception e)
		{
		}
		return text;
	}

	/**
	 * Builds the seven-column station table, one flag per column, and gives it the current
	 * retrieval mode from the combos so the model's mode matches them before any combo action
	 * runs.
	 */
	protected void createTable(JPanel panel, GridBagConstraints gbc)
	{
		StationTableImpl table = new StationTableImpl(this);
		_stationTableModel = new CronosTableModel(new String[] { "Import\nData", "CRONOS\nStation IDs",
				"Basin Name\n(A Part)", "Station Name\n(B Part)",
				"Other Qualifier\n(F Part)",
				"Available\nStart", "Available\nEnd" }, new boolean[] { true,
				true, true, true, true, true, true });
		table.setModel(_stationTableModel);
		
		table.setCheckBoxCellEditor(CronosTableModel.CHECK_BOX_COL);
		// Starts with three blank rows ready for typing station IDs.
		_stationTableModel.setNumRows(3);
		
		_stationTableModel.setMode(getRetrievalMode());
		table.setAddRemoveEnabled(true);
		int[] colWidths = { 70, 80, 120, 200, 100, 90, 90 };
		table.setColumnWidths(colWidths);
		table.setMlHeaderRenderer();

		// Alignment uses the model's column constants, so any reordering of the header array above
		// must keep those constants in step.
		table.setHorizontalAlignment(SwingConstants.CENTER, CronosTableModel.STATION_ID_COL);
		table.setHorizontalAlignment(SwingConstants.LEFT, CronosTableModel.A_PART_COL);
		table.setHorizontalAlignment(SwingConstants.LEFT, CronosTableModel.B_PART_COL);
		table.setHorizontalAlignment(SwingConstants.LEFT, CronosTableModel.F_PART_COL);
		table.setHorizontalAlignment(SwingConstants.CENTER, CronosTableModel.AVAILABLE_START_DATE);
		table.setHorizontalAlignment(SwingConstants.CENTER, CronosTableModel.AVAILABLE_END_DATE);


		_stationTable = table;
		// Sorting changes only the view order; methods that go through _stationTable use view row
		// indices, while those that call the model use model indices.
		TableRowSorter<CronosTableModel> sorter=     
			new TableRowSorter<CronosTableModel>(_stationTableModel);
		table.setRowSorter(sorter);
		panel.add(table.getScrollPane(), gbc);
	}

	protected void addListeners()
	{
		// When the start field loses focus with more than six characters in it and the end field
		// is blank, the start text is copied to the end field; a nine-character start date fills
		// the empty end field, an empty start does not.
		_startDateFld.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				String start = _startDateFld.getText();
				if (start.length() > 6 && _endDateFld.getText().length() == 0) {
					_endDateFld.setText(start);
				}
			}
		});
		// Period of record turns off both date fields, which checkDate then skips. Any change
		// clears the retrieved markers, because rows fetched for the old window no longer match
		// it.
		_porCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(_porCheckBox.isSelected()){
					_startDateFld.setEnabled(false);
					_endDateFld.setEnabled(false);
				} else {
					_startDateFld.setEnabled(true);
					_endDateFld.setEnabled(true);
				}
				_stationTableModel.clearDataRetrieved();
			}
		});
		// Passes false, so every checked row is fetched again, including rows retrieved before.
		_getDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				retrieveData(false);
			}});
		
		_selectAllButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				selectAction(true);
			}	
		});
		_deSelectAllButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				selectAction(false);
			}	
		});
		_getStationIdsButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				populateTableAction("State");
			}
		});
		_getStationIdsByHUCButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				populateTableAction("HUC");
			}
		});
		_dataTypeCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The modifiers test passes only for action events that carry input modifiers;
				// selection changes made in code with no such event do not rebuild the table list
				// or change the mode.
				if(_dataTypeCombo.isEnabled() && _dataTypeCombo.isValid() && e.getModifiers()!=0) {
					dataTypeComboAction();
				}
			}	
		});
		_dataTableCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(_dataTableCombo.isEnabled() && _dataTableCombo.isValid() && e.getModifiers()!=0){
					dataTableComboAction();
				}
			}
		});
		_availableDatesButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				getAvailableDates();
			}	
		});
		_browserButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				openWebPage();
			}
		});
		// Keeps the static flag equal to the checkbox on every click.
		_clearCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(_clearCheckBox.isSelected()){
					_clearStationList=true;
				}else{
					_clearStationList=false;
				}
			}
			
		});
		
	}
		
	/**
	 * Opens the search page in the system browser; nothing comes back to the panel from it.
	 */
	private void openWebPage(){
		BrowserLaunch.openURL("http://www.hydro-portal.example/wrisars/ComprehensiveSearch.php");
	}
	
	public void setBufferedWriter(BufferedWriter bufferedWriter, String filename) {
		_bufferedWriter = bufferedWriter;
		_bufferedWriterFileName = filename;
	}
	
	public BufferedWriter getBufferedWriter() {
		return _bufferedWriter;
	}

	public String getBufferedWriterFileName() {
		return _bufferedWriterFileName;
	}
	
	/**
	 * Order here sets the combo order, and "All" comes first so it is the first selection.
	 */
	protected String[] createDataTypes(){
		return new String[] {ALL_DATA_TYPE,SURFACE_WATER_DATA_TYPE, GROUND_WATER_DATA_TYPE,
				RESERVOIR_DATA_TYPE,WEATHER_DATA_TYPE};
	}
	
	/**
	 * Refills the shared model in place. A specific data type lists the non-null slots of its row
	 * in _dataTypeTables, and "All" lists all eight tables. The earlier selection is then restored
	 * if it is still listed. For example, going from Surface Water with Water Peak selected to
	 * Ground Water drops Water Peak, so the selection is not restored, and the first added entry,
	 * Water Daily, stays selected.
	 */
	protected void createDataTables(){
		Object origSel=null;
		if(_dataTables==null){
			_dataTables=new DefaultComboBoxModel<String>();
		}else{
			origSel=_dataTables.getSelectedItem();
			_dataTables.removeAllElements();
		}
		int dtmode=getDataTypeMode();
		if(dtmode>ALL){
			for(int i=0;i<_dataTypeTables[dtmode].length;i++){
				if(_dataTypeTables[dtmode][i] != null){
					_dataTables.addElement(_dataTypeTables[dtmode][i]);
				}
			}
		}else{
			_dataTables.addElement(WATER_DAILY_TABLE);
			_dataTables.addElement(WATER_REALTIME_TABLE);
			_dataTables.addElement(WATER_PEAK_TABLE);
			_dataTables.addElement(WEATHER_DAILY_TABLE);
			_dataTables.addElement(DAILY_PERCENTILE_TABLE);
			_dataTables.addElement(MONTHLY_PERCENTILE_TABLE);
			_dataTables.addElement(DAILY_NORMAL_TABLE);
			_dataTables.addElement(MONTHLY_NORMAL_TABLE);
		}
		if(origSel!=null){
			boolean found=false;
			for(int i=0;i<_dataTables.getSize();i++){
				// Compared by reference; this works because every entry is one of the shared
				// string constants.
				if(_dataTables.getElementAt(i)==origSel){
					found=true;
					break;
				}
			}
			if(found)
				_dataTables.setSelectedItem(origSel);
		}
	}
		
	/**
	 * Runs only when the panel's window is a Frame. The dialog receives the current type, the
	 * current table, the region model and whether to search by "State" or "HUC". The controls that
	 * change the mode or the station list are then disabled, and this method does not enable them
	 * again.
	 */
	public void populateTableAction(String byRegion){
		Window w=SwingUtilities.windowForComponent(this);
		if(w instanceof Frame){
			new PopulateTableDialog((Frame)w, this, getDataType(), getDataTable(),_regions, byRegion);
			_dataTypeCombo.setEnabled(false);
			_dataTableCombo.setEnabled(false);
			_getStationIdsButton.setEnabled(false);
			_getStationIdsByHUCButton.setEnabled(false);
			_clearCheckBox.setEnabled(false);
		}
	}

	/**
	 * The table list is rebuilt first so getRetrievalMode reads the new table selection. The
	 * model's mode changes only when the combined mode changes, and the list is cleared only when
	 * clearing is on and the first station's text is not empty, so a list that is already blank is
	 * left alone.
	 */
	public void dataTypeComboAction(){
		createDataTables();
		int oldMode=_stationTableModel.getMode();
		int newMode=getRetrievalMode();
		if(oldMode!=newMode){
			_stationTableModel.setMode(newMode);	
			if(_clearStationList){
				if(_stationTableModel._stationList.size()>0&&_stationTableModel._stationList.get(0).toString().length()>0)
				_stationTableModel.clearList();	
			}
		}
	}
	
	/**
	 * Same mode check as dataTypeComboAction, but the table list does not depend on the table
	 * choice, so nothing is rebuilt.
	 */
	public void dataTableComboAction(){
		int oldMode=_stationTableModel.getMode();
		int newMode=getRetrievalMode();
		if(oldMode!=newMode){
			_stationTableModel.setMode(newMode);	
			if(_clearStationList){
				if(_stationTableModel._stationList.size()>0&&_stationTableModel._stationList.get(0).toString().length()>0)
				_stationTableModel.clearList();	
			}
		}
	}
	
	/**
	 * Fetches the region table on a background thread; the wait cursor is restored as soon as the
	 * thread starts, not when it finishes. Every non-empty tab-separated line becomes a row of
	 * mode, region, code and name, and reading stops at the first line containing "<script". A
	 * failed connection shows a warning and leaves the model as it was.
	 */
	protected void getRegions()
	{
		final String urlStr = _host + "/getRegions.php";
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Thread t = new Thread("RetrievalRegionsThread") {
			@Override
			public void run(){
				URL url = null;
				try {
					url = new URL(urlStr);
				} catch (MalformedURLException e) {
					System.out.println("MalformedURLException " + e);
					e.printStackTrace();
				}
				URLConnection connection = null;
				try {
					connection = url.openConnection();
					CronosConnection.sendProxyLoginInfo(connection);
					connection.connect();	    			
				} catch (IOException connectException){
					JOptionPane.showMessageDialog(null, "Unable to access CRONOS web server.", "Failed to connect",
							JOptionPane.WARNING_MESSAGE);				    
					return;
				}
				InputStream inputStream = null;
				BufferedReader reader = null;
				try{
					if(_regions!=null){
						int nrows=_regions.getRowCount();
						// Always removes row 0, because each removal moves the remaining rows up.
						for(int i=0;i<nrows;i++){
							_regions.removeRow(0);
						}
						_regions.fireTableRowsDeleted(0, nrows-1);
					}else{
						_regions = new DefaultTableModel();
						_regions.addColumn("mode");
						_regions.addColumn("region");
						_regions.addColumn("code");
						_regions.addColumn("name");	
					}
					inputStream = connection.getInputStream();
					reader = new BufferedReader(new InputStreamReader(inputStream));

					String line = "";
					while ((line = reader.readLine()) != null) {
						// Anything from the first script tag on is not table data and is ignored.
						if(line.contains("<script"))break;
						if (line.length() > 0) {
							String[] tokens;
							tokens = line.split("\\t");
							if(_regions!=null)
							_regions.addRow(tokens);
						}
					}
					// Zero rows after a completed read counts as failure and sets _gotRegions to
					// false.
					if(_regions!=null&&_regions.getRowCount()==0){
						JOptionPane.showMessageDialog(null, "Retrieving Regions has a problem, please contact support@hydro-portal.example", _optionTitle, JOptionPane.WARNING_MESSAGE);
						_gotRegions=false;
					}else{
						_gotRegions=true;
					}
				}catch(IOException e) {
					System.out.println("IOException "+ e);
					
					e.printStackTrace();
				}finally{
					if(reader != null) {
						try {
							reader.close();
						} catch(IOException e) {
						}
					}
				}
				
			}
		};
		// Lower priority keeps the download from competing with the event thread.
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	public void clearTable()
	{
		_stationTableModel.clearList();
	}

	/**
	 * Checking skips rows whose station ID is null or empty, so blank rows stay unchecked, while
	 * unchecking clears every row.
	 */
	public void selectAction(boolean selected)
	{
		for (int i = 0; i < _stationTable.getRowCount(); i++)
		{
			if (selected)
			{
				Object obj = _stationTableModel.getValueAt(i, CronosTableModel.STATION_ID_COL);
				if (obj == null || obj.toString().length() == 0)
				{
					continue;
				}
			}
			_stationTableModel.setCheckedRow(i, selected);
		}

		_stationTable.repaint();
	}

	public void addObserver(Observer o)
	{
		if (_observer != null)
			_observer.addObserver(o);
	}

	public void removeObserver(Observer o)
	{
		if (_observer != null)
			_observer.deleteObserver(o);
	}

	/**
	 * Commits any open cell edit first, so a station ID still being typed is included, then clears
	 * the retrieved markers and collects the checked rows; when onlyNotRetrieved is true it
	 * collects only those not yet fetched. It returns true only when the parameters window opens,
	 * and plot, tabulate and tabulateExcel take false to mean they should show data the stations
	 * already hold.
	 */
	public boolean retrieveData(boolean onlyNotRetrieved)
	{
		_stationTable.commitEdit(true);
		_stationTableModel.clearDataRetrieved();
		List stationList=_stationTableModel.getStationList(true, onlyNotRetrieved);
		if (!isReadyForRetrieval(stationList))	{	
			return false;
		}
		
		// parameter tables are loaded in the background; wait for them a while
		DefaultTableModel tbmodel=getTBModel();
		int attempts=0;
		int limit;
		// The limit is the number of one-second sleeps on the calling thread: 30 for Daily
		// Percentile, 40 for Weather Daily, 10 for the rest. Weather Daily gives up after about 40
		// seconds if its model is still null.
		if(getDataTableMode()==DAILY_PERCENTILE){
			limit=30;
		}else if(getDataTableMode()==WEATHER_DAILY){
			limit=40;
		}else{
			limit=10;
		}
		while(attempts<limit&&tbmodel==null){
			try{
				Thread.sleep(1000);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			tbmodel=getTBModel();
			attempts++;
		}
		// An empty model is treated the same as one that never loaded.
		if(tbmodel==null||tbmodel.getRowCount()==0){
			JOptionPane.showMessageDialog(this, "Retrieving Parameters has a problem",_optionTitle, JOptionPane.WARNING_MESSAGE);
			return false;
		}

		Point pt=null;
		Dimension dm=null;
		// The old window's position and size go to the new one so it opens in the same place.
		if(_parametersFrame!=null){
			
			pt=_parametersFrame.getLocation();
			dm=_parametersFrame.getSize();
			_parametersFrame.closeDialog();
			_parametersFrame=null;
		}
		_parametersFrame=new ParametersFrame(tbmodel, stationList, _app, this, pt, dm);
		_parametersFrame.setVisible(true);
		return true;
	}

	/**
	 * Fires "dataRetrieved" and then "refreshCatalog" to the observers in that order. Each queued
	 * view flag is cleared before its view opens, so a flag never outlives the retrieval that
	 * consumed it. The views open even when dataRetrieved is false.
	 */
	protected void retrievalComplete(boolean dataRetrieved)
	{
		if(dataRetrieved){
			_dataRetrieved = true;
			ActionEvent event = new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED, "dataRetrieved");
			ActionEvent event2 = new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED, "refreshCatalog");
			if (_observer != null){
				_observer.notifyObservers(event);
				_observer.notifyObservers(event2);
			}
			// The host application window (none when stand-alone) comes to the front only when no
			// plot or table is about to open.
			if(!_plotData&&!_tabulateData&&!_tabulateExcel&&_app!=null)
			_app.toFront();
		} 
		if(_plotData){
			_plotData = false;
			plotDataSets();
		}
		if(_tabulateData){
			_tabulateData = false;
			tabulateDataSets();
		}
		if(_tabulateExcel){
			_tabulateExcel = false;
			tabulateExcelDataSets();
		}


	}

	/**
	 * Runs the date query for the checked rows through the progress dialog's runnable, then tells
	 * the table to redraw. The returned count is 0 on every path.
	 */
	protected int getAvailableDates()
	{

		_stationTable.commitEdit(true);   
		
		int count = 0;
		final CronosDataRetrieval dataRetrieval = new CronosDataRetrieval(
				_app,this);

		final List stationList = _stationTableModel.getStationList(true, false);
		if (stationList == null || stationList.size() == 0)	{
			JOptionPane.showMessageDialog(_parent, "No station selected",_optionTitle,
					JOptionPane.WARNING_MESSAGE);
			return 0;
		}

		Runnable run = new Runnable() {
			@Override
			public void run()
			{
				// The mode is read when the runnable runs, not when it was built.
				int mode=getRetrievalMode();
				dataRetrieval.getAvailableDates(mode,stationList);
				updateAvailableDates();
			}
		};

		// The progress dialog is sized by the number of checked rows, which is the same set of
		// rows as stationList.
		_progressDialog = new ProgressDialog(_parent, this, _stationTableModel
				.getCheckedRowCount());
		dataRetrieval.setProgress(_progressDialog);
		_progressDialog.setRunnable(run);

	
		_progressDialog.setVisible(true);
		return count;
	}

	protected void updateAvailableDates()
	{
		_stationTableModel.fireTableDataChanged();
	}

	/**
	 * The flag is set before retrieveData because retrievalComplete reads it later. When no
	 * retrieval starts, the flag is cleared and the data already held is plotted straight away.
	 */
	public void plot()
	{
		_plotData = true;
		boolean gettingData = retrieveData(true);
		if (!gettingData) {
			_plotData = false;
			plotDataSets();
		}
	}

	public void tabulate()
	{
		_tabulateData = true;
		boolean gettingData = retrieveData(true);
		if (!gettingData) {
			_tabulateData = false;
			tabulateDataSets();
		}
	}

	public void tabulateExcel()
	{
		_tabulateExcel = true;
		boolean gettingData = retrieveData(true);
		if (!gettingData) {
			_tabulateExcel = false;
			tabulateExcelDataSets();
		}
		
	}

	/**
	 * Gathers the containers of the checked stations and does nothing when there are none; the
	 * panel's window is cast to Frame to own the plot dialog.
	 */
	protected void plotDataSets()
	{
		Vector tscList = getDataContainers();
		if (tscList == null || tscList.size() == 0) {
			return;
		}

		Window w = SwingUtilities.windowForComponent(this);
		G2dDialog dialog = new G2dDialog((Frame) w, "Retrieved Stations",
				false, tscList);
		dialog.setVisible(true);
	}

	protected void tabulateDataSets()
	{
		Vector tscList = getDataContainers();
		if (tscList == null || tscList.size() == 0) {
			return;
		}

		// The window is cast to JFrame here, which is narrower than the Frame cast in
		// plotDataSets.
		Window w = SwingUtilities.windowForComponent(this);
		TableFrame dataTable = new TableFrame((JFrame) w);
		dataTable.setData(tscList);
		dataTable.setVisible(true);

	}
	
	/**
	 * Builds an array of five vectors with only index 0 filled, loads the Excel class by
	 * reflection, creates it with its no-argument constructor and calls runExcel(List[]). A
	 * missing class returns quietly, and any reflection or call failure is printed and dropped.
	 */
	protected void tabulateExcelDataSets()
	{
		Vector tscList = getDataContainers();
		if (tscList == null || tscList.size() == 0) {
			return;
		}
		Vector[] dataSets = new Vector[5];
		
		dataSets[0] = tscList;
		
		try {
			
			Class excel=CronosControlPanel.getTabulateExcelClass();
			if(excel==null){
				return;
			}
			Constructor ctor = excel.getConstructor();
			Object excelFrame = ctor.newInstance();
			Class[] methodParams = new Class[] {List[].class};
			Method method=excel.getMethod( "runExcel",methodParams);
			// The array is wrapped in an Object[] so invoke passes it as a single argument instead
			// of spreading it as the argument list.
			Object[] arglist = new Object[] {dataSets};
			method.invoke(excelFrame,arglist);
			
		} catch (Exception e) {
			
				System.out.println(e);
			
		}

	}

	/**
	 * Concatenates each checked station's containers in list order; the initial capacity of two
	 * per station is only a sizing guess. It returns null, not an empty vector, when no row is
	 * checked.
	 */
	public Vector getDataContainers()
	{

		CronosStationList stationList = _stationTableModel.getStationList(true, false);
		if (stationList == null || stationList.size() == 0)
		{
			return null;
		}

		Vector<TimeSeriesContainer> tscList = new Vector<TimeSeriesContainer>(stationList
				.size() * 2);

		for (int i = 0; i < stationList.size(); i++)
		{
			CronosStation station = (CronosStation) stationList.get(i);
			tscList.addAll(station.getTimeSeriesContainers());
		}
		return tscList;
	}

	/**
	 * Tries the two class names in order and returns null when neither loads.
	 */
	public static Class getTabulateExcelClass(){
		try {
			return Class.forName("hec.dataTable.HecDataTableToExcel");
		} catch (Exception e) {
			try {
				return Class.forName("plugins.dataTable.HecDataTableToExcel");

			}catch (Exception e1) {
				return null;		
			}
		}
	}
	/**
	 * Writes the directory into the DSS file field, replacing any file name there.
	 */
	public void setCurrentDirectory(String currentDirectory)
	{
		_currentDirectory = currentDirectory;
		_fileNameTxt.setText(_currentDirectory);
	}

	/**
	 * Both times are required; each field is then written only when its time is defined, so a
	 * defined start with an undefined end leaves the end field as it was.
	 */
	public void setTimeWindow(HecTime startTime, HecTime endTime)
	{
		if (startTime == null || endTime == null)
		{
			return;
		}

		if (startTime != null && startTime.isDefined()) {
			_startDateFld.setText(startTime.date(104));
		}
		if (endTime != null && endTime.isDefined()) {
			_endDateFld.setText(endTime.date(104));
		}
	}

	/**
	 * Checks are made in order and stop at the first failure: file name, station list, checked
	 * rows, then dates. An empty list while some rows are checked, as when every checked row was
	 * already retrieved, returns false with no message, so plot and the table views go on to use
	 * the held data.
	 */
	protected boolean isReadyForRetrieval(List stationList)
	{
		if (getFilename().length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select a DSS File",
					_optionTitle, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (stationList == null || stationList.size() == 0)
		{
			List list = _stationTableModel.getStationList(true, false);
			if (list == null || list.size() == 0)
			{
				JOptionPane.showMessageDialog(_parent, "Please select one or more rows in the table to retrieve",
						_optionTitle, JOptionPane.WARNING_MESSAGE);
			}
			return false;
		}

		if (_stationTableModel.getCheckedRowCount() == 0)
		{
			JOptionPane.showMessageDialog(this,
					"Please select one or more rows in the table to retrieve",
					_optionTitle, JOptionPane.WARNING_MESSAGE);
			return false;
		}

		String msg = checkDate();
		if (msg.length() > 0) {
			JOptionPane
					.showMessageDialog(this, msg, _optionTitle, JOptionPane.WARNING_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Returns an empty string when the dates are acceptable, or else the message to show. Water
	 * RealTime accepts equal dates, the monthly tables compare months and reject equal ones, and
	 * every other table needs the start strictly before the end. For Water Daily, equal dates give
	 * a dayDiff of 0 and the "same as" message.
	 */
	protected String checkDate()
	{
		
		if(_porCheckBox.isSelected()){
			return "";
		}
		String startTime = getStartTime();
		String endTime = getEndTime();
		int dayDiff=Common.dateDiff(startTime, endTime, "1DAY", "ddMMMyyyy");
		int tbmode=getDataTableMode();
		if(tbmode==WATER_REALTIME){		//real time only check startdate <= endDate
			if (dayDiff < 0) {
				return "The Start Date should not be later than the End Date.";
			}
		}else if(tbmode==MONTHLY_PERCENTILE||tbmode==MONTHLY_NORMAL){
			// The monthly tables are checked by calendar month, so two dates in one month are
			// rejected even when their days differ.
			int monthDiff=Common.monthDiff(startTime, endTime, "ddMMMyyyy");
			if (monthDiff == 0) 
				return "The Start Month should not be same as the End Month.";
			else if (monthDiff < 0) 
				return "The Start Month should not be later than the End Month.";
		}else{
			if (dayDiff == 0) {
				return "The Start Date should not be same as the End Date.";
			} else if (dayDiff < 0) {
				return "The Start Date should not be later than the End Date.";
			}
		}

		return "";
	}

	/**
	 * The chooser opens at the file field's current text and shows only .dss files; cancelling
	 * leaves the field unchanged.
	 */
	public void pickDSSFileAction()
	{
		JFileChooser chooser = new JFileChooser(getFilename());
		chooser.setFileFilter(new RMAFilenameFilter("dss", "DSS Files"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			if (f != null) {
				setFileName(f.getAbsolutePath());
			}
		}
	}

	public void setFileName(String dssFilename)
	{
		_fileNameTxt.setText(dssFilename);
	}

	public void setStartTime(String startDate)
	{
		_startDateFld.setText(startDate);
	}
	
	public void setEndTime(String endDate)
	{
		_endDateFld.setText(endDate);
	}

	public String getStartTime()
	{
		return _startDateFld.getText();
		
	}

	public String getEndTime()
	{
		return _endDateFld.getText();
	}

	public String getFilename()
	{
		return _fileNameTxt.getText();
	}

	/**
	 * The mode is applied before the stations are loaded so the combos show the file's mode. If
	 * reading fails, the table is left untouched and false is returned.
	 */
	public boolean readFile(File file)
	{
		CronosStationList stationList = new CronosStationList();
		if (stationList.readFile(file))
		{
			setRetrievalMode(stationList.getRetrievalMode());
			_stationTableModel.setCronosStations(stationList);
			return true;
		}
		return false;
	}

	/**
	 * Saves every row, checked or not, together with the current retrieval mode.
	 */
	public boolean writeFile(File file)
	{
		CronosStationList stationList = _stationTableModel.getStationList(false, false);
		return stationList.saveFile(file, getRetrievalMode());
	}
	
	public String getDataTable(){
		return (String) _dataTableCombo.getSelectedItem();
	}
	
	/**
	 * Uses only the units digit of the mode: 23 gives 3, which is Water Peak. An unknown digit
	 * gives an empty string.
	 */
	public static String getDataTable(int mode){
		int tbmode=getDataTableMode(mode);
		if(tbmode==WATER_DAILY) 
			return WATER_DAILY_TABLE;
		else if(tbmode==WATER_REALTIME) 
			return WATER_REALTIME_TABLE;
		else if(tbmode==WATER_PEAK) 
			return WATER_PEAK_TABLE;
		else if(tbmode==DAILY_PERCENTILE) 
			return DAILY_PERCENTILE_TABLE;
		else if(tbmode==MONTHLY_PERCENTILE) 
			return MONTHLY_PERCENTILE_TABLE;
		else if(tbmode==WEATHER_DAILY) 
			return WEATHER_DAILY_TABLE;
		else if(tbmode==DAILY_NORMAL) 
			return DAILY_NORMAL_TABLE;
		else if(tbmode==MONTHLY_NORMAL) 
			return MONTHLY_NORMAL_TABLE;
		else if(tbmode==UNDEF) 
			return "";
		else				
			return "";		
	}
	
	public String getDataType(){
		return (String) _dataTypeCombo.getSelectedItem();
	}
	
	public void setDataType(String dataType){
		 _dataTypeCombo.setSelectedItem(dataType);
	}
	
	public void setDataTable(String dataTable){
		 _dataTableCombo.setSelectedItem (dataTable);
	}
	
	/**
	 * Uses only the tens digit of the mode: 23 gives 2, which is Surface Water; 13 gives "All".
	 */
	public static String getDataType(int mode){
		int dtmode=getDataTypeMode(mode);
		if(dtmode==SURFACE_WATER) 
			return SURFACE_WATER_DATA_TYPE;
		else if(dtmode==GROUND_WATER) 
			return GROUND_WATER_DATA_TYPE;
		else if(dtmode==RESERVOIR) 
			return RESERVOIR_DATA_TYPE;
		else if(dtmode==WEATHER) 
			return WEATHER_DATA_TYPE;
		else if(dtmode==ALL) 
			return ALL_DATA_TYPE;
		else				
			return "";		
	}
	
	public int getDataTypeMode()
	{
		String dt = getDataType();
		return getDataTypeMode(dt);
	}

	/**
	 * Matching ignores case, and every other label falls through to ALL.
	 */
	public static int getDataTypeMode(String dataType){
		if(dataType.equalsIgnoreCase(SURFACE_WATER_DATA_TYPE)) 
			return SURFACE_WATER;
		else if(dataType.equalsIgnoreCase(GROUND_WATER_DATA_TYPE)) 
			return GROUND_WATER;
		else if(dataType.equalsIgnoreCase(RESERVOIR_DATA_TYPE)) 
			return RESERVOIR;
		else if(dataType.equalsIgnoreCase(WEATHER_DATA_TYPE)) 
			return WEATHER;
		else				
			return ALL;	
	}
	public static int getDataTypeMode(int mode){
		// Integer division drops the units digit, so 23 gives 2.
		return mode/10;
	}
	
	public int getDataTableMode(){
		String dt = getDataTable();
		return getDataTableMode(dt);		
	}
	
	/**
	 * An unmatched name gives UNDEF.
	 */
	public static int getDataTableMode(String dataTable){
		if(dataTable.equalsIgnoreCase(WATER_DAILY_TABLE)) 
			return WATER_DAILY;
		else if(dataTable.equalsIgnoreCase(WATER_REALTIME_TABLE)) 
			return WATER_REALTIME;
		else if(dataTable.equalsIgnoreCase(WATER_PEAK_TABLE)) 
			return WATER_PEAK;
		else if(dataTable.equalsIgnoreCase(DAILY_PERCENTILE_TABLE)) 
			return DAILY_PERCENTILE;
		else if(dataTable.equalsIgnoreCase(MONTHLY_PERCENTILE_TABLE)) 
			return MONTHLY_PERCENTILE;
		else if(dataTable.equalsIgnoreCase(WEATHER_DAILY_TABLE)) 
			return WEATHER_DAILY;
		else if(dataTable.equalsIgnoreCase(DAILY_NORMAL_TABLE)) 
			return DAILY_NORMAL;
		else if(dataTable.equalsIgnoreCase(MONTHLY_NORMAL_TABLE)) 
			return MONTHLY_NORMAL;
		else				
			return UNDEF;		
	}
	
	/**
	 * The units digit is the mode minus ten times its tens digit: 23 minus 20 gives 3.
	 */
	public static int getDataTableMode(int mode){
		int dtMode=mode/10;
		return mode-dtMode*10;
		
	}

	// retrieval mode: tens digit is the data type mode, units digit the data table mode
	public static int getRetrievalMode(String dataType, String dataTable)
	{
		int dtMode=getDataTypeMode(dataType);
		int tableMode=getDataTableMode(dataTable);
		return dtMode*10+tableMode;
	}
	public int getRetrievalMode()
	{
		String dataType = getDataType();
		String dataTable = getDataTable();
		return getRetrievalMode(dataType, dataTable);
	}

	/**
	 * Splits the mode into its two digits and selects the matching combo entries; a digit with no
	 * match leaves that combo unchanged. The table list is not rebuilt here.
	 */
	public void setRetrievalMode(int mode)
	{
		int dtMode=mode/10;
		int tbMode=mode-dtMode*10;
		if(dtMode==ALL) 
			_dataTypeCombo.setSelectedItem(ALL_DATA_TYPE);
		else if(dtMode==SURFACE_WATER) 
			_dataTypeCombo.setSelectedItem(SURFACE_WATER_DATA_TYPE);
		else if(dtMode==GROUND_WATER) 
			_dataTypeCombo.setSelectedItem(GROUND_WATER_DATA_TYPE);
		else if(dtMode==RESERVOIR)
			_dataTypeCombo.setSelectedItem(RESERVOIR_DATA_TYPE);
		else if(dtMode==WEATHER)
			_dataTypeCombo.setSelectedItem(WEATHER_DATA_TYPE);
		if(tbMode==WATER_DAILY) 
			_dataTableCombo.setSelectedItem(WATER_DAILY_TABLE);
		else if(tbMode==WATER_REALTIME) 
			_dataTableCombo.setSelectedItem(WATER_REALTIME_TABLE);
		else if(tbMode==WATER_PEAK) 
			_dataTableCombo.setSelectedItem(WATER_PEAK_TABLE);
		else if(tbMode==DAILY_PERCENTILE) 
			_dataTableCombo.setSelectedItem(DAILY_PERCENTILE_TABLE);
		else if(tbMode==MONTHLY_PERCENTILE) 
			_dataTableCombo.setSelectedItem(MONTHLY_PERCENTILE_TABLE);
		else if(tbMode==WEATHER_DAILY) 
			_dataTableCombo.setSelectedItem(WEATHER_DAILY_TABLE);
		else if(tbMode==DAILY_NORMAL) 
			_dataTableCombo.setSelectedItem(DAILY_NORMAL_TABLE);
		else if(tbMode==MONTHLY_NORMAL) 
			_dataTableCombo.setSelectedItem(MONTHLY_NORMAL_TABLE);
	}		

	// first index is the data type mode: 2 surface water, 3 ground water,
	// 4 reservoir, 5 weather; rows 0 and 1 stay empty
	private void getDataTypeTables(){
		// Rows with fewer than four tables keep null slots at the end, which createDataTables
		// skips.
		_dataTypeTables=new String[6][4];

		_dataTypeTables[2][0]=WATER_DAILY_TABLE;
		_dataTypeTables[2][1]=WATER_REALTIME_TABLE;
		_dataTypeTables[2][2]=WATER_PEAK_TABLE;
		_dataTypeTables[2][3]=DAILY_PERCENTILE_TABLE;
		
		_dataTypeTables[3][0]=WATER_DAILY_TABLE;
		_dataTypeTables[3][1]=WATER_REALTIME_TABLE;
		_dataTypeTables[3][2]=MONTHLY_PERCENTILE_TABLE;
		
		_dataTypeTables[4][0]=WATER_DAILY_TABLE;
		_dataTypeTables[4][1]=WATER_REALTIME_TABLE;
		_dataTypeTables[4][2]=DAILY_PERCENTILE_TABLE;
		
		_dataTypeTables[5][0]=WEATHER_DAILY_TABLE;
		_dataTypeTables[5][1]=DAILY_PERCENTILE_TABLE;
		_dataTypeTables[5][2]=DAILY_NORMAL_TABLE;
		_dataTypeTables[5][3]=MONTHLY_NORMAL_TABLE;
	}

	/**
	 * Replaces the table's stations, then selects the mode in the combos; the state argument is
	 * not used here.
	 */
	public void setStations(List list, int mode, String state) {
		setStations(list);
		setRetrievalMode(mode);
	}

	/**
	 * Appends to the existing stations instead of replacing them, then sets the mode.
	 */
	public void addStations(List list, int mode, String state) {
		addStations(list);
		setRetrievalMode(mode);
	}

	public void setStations(List list)
	{
		_stationTableModel.setCronosStations(list);
	}

	public void addStations(List list)
	{
		_stationTableModel.addCronosStations(list);
	}

	public CronosStationList getSelectedStationList()
	{
		return _stationTableModel.getStationList(true, false);
	}

	/**
	 * Accepts CronosStation objects or plain ID strings and skips any other element. It returns
	 * false only for a null or empty list and true otherwise, even when no ID matched.
	 */
	public boolean selectStations(List list, boolean selected)
	{
		if (list == null || list.size() < 1) {
			return false;
		}

		for (int i = 0; i < list.size(); i++)
		{
			String stationId = "undef";
			Object obj = list.get(i);

			if (obj instanceof CronosStation) {
				CronosStation station = (CronosStation) obj;
				stationId = station._stationId;
			} else if (obj instanceof String) {
				stationId = ((String) obj);
			} else {
				continue;
			}
			setStationSelection(stationId, selected);
		}
		_stationTable.repaint();
		return true;
	}

	/**
	 * Matches IDs without regard to case and sets every matching row, so duplicate IDs all change.
	 * It reads and writes through the table, so row indices are view indices under the sorter.
	 */
	public void setStationSelection(String stationId, boolean selected)
	{
		for (int i = 0; i < _stationTable.getRowCount(); i++) {
			Object obj = _stationTable.getValueAt(i, CronosTableModel.STATION_ID_COL);
			if (obj == null || obj.toString().length() == 0) {
				continue;
			}
			String tableStationId = obj.toString();
			if (tableStationId.equalsIgnoreCase(stationId)) {

				_stationTable.setValueAt(selected ? Boolean.TRUE
								: Boolean.FALSE, i, CronosTableModel.CHECK_BOX_COL);
			}

		}
	}

	/**
	 * Returns each held container's full pathname in station order, or an empty list, never null,
	 * when nothing is checked or held.
	 */
	public List getRetrievedDssPathnames()
	{
		List<String> dssPathnameList = new ArrayList<String>();
		Vector tscList = getDataContainers();
		if (tscList == null || tscList.size() == 0) 
			return dssPathnameList;
		for (int i = 0; i < tscList.size(); i++) {
			TimeSeriesContainer tsc = (TimeSeriesContainer) tscList
					.get(i);
			dssPathnameList.add(tsc.fullName);
		}
		return dssPathnameList;
	}

	public void deleteRowsAction()
	{
		_stationTableModel.deleteCheckedRows();
	}

	public void insertRowsAction()
	{
		_stationTable.insertRow();
	}

	public void setBPart(boolean useId)
	{
		_stationTableModel.setBPart(useId);
	}

	/**
	 * Joins the RmaJTable widget to the StationTable type that the panel keeps, passing the panel
	 * to the superclass.
	 */
	private class StationTableImpl extends RmaJTable implements StationTable
	{
		static final long serialVersionUID = 0L;

		public StationTableImpl(CronosControlPanel parent){
			super(parent);
		}
	}

	
	/**
	 * Loads the Water Daily table first; if it is missing or empty, a warning is shown and the
	 * thread stops, leaving every other table null, so retrieveData later times out for them. The
	 * others load one after another, and each becomes visible to getTBModel as soon as it is
	 * assigned.
	 */
	protected void getParams()
	{
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Thread t = new Thread("RetrievalParamsThread") {
			@Override
			public void run(){
				_waterDailyParams=getParamTable(WATER_DAILY);
				if(_waterDailyParams==null||_waterDailyParams.getRowCount()==0){
					JOptionPane.showMessageDialog(null, "Retrieving Parameters has a problem, please contact support@hydro-portal.example",_optionTitle, JOptionPane.WARNING_MESSAGE);
					return;
				}
				_waterRealTimeParams=getParamTable(WATER_REALTIME);
				_waterPeakParams=getParamTable(WATER_PEAK);
				_monthlyPercentileParams=getParamTable(MONTHLY_PERCENTILE);
				_dailyNormalParams=getParamTable(DAILY_NORMAL);
				_monthlyNormalParams=getParamTable(MONTHLY_NORMAL);
				_dailyPercentileParams=getParamTable(DAILY_PERCENTILE);
				_weatherDailyParams=getParamTable(WEATHER_DAILY);
				
			}
		};
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Reads one parameter table: a first line of "0" means none and gives null, the second line
	 * holds whitespace-separated column names, and later tab-separated lines are rows until a
	 * "<script" line or a "#" line. A "#" line can start a description section that adds rows to
	 * _paramdesc. Connection or read failures give null.
	 */
	private DefaultTableModel getParamTable(int tbmode)
	{	
		String urlStr = _host + "/getParams.php?tbmode=" + tbmode; 
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			System.out.println("MalformedURLException " + e);
			e.printStackTrace();
		}
		URLConnection connection = null;
		try {
			connection = url.openConnection();
			CronosConnection.sendProxyLoginInfo(connection);
			connection.connect();	    			
		} catch (IOException connectException){
			JOptionPane.showMessageDialog(null, "Unable to access CRONOS web server.", "Failed to connect",
					JOptionPane.WARNING_MESSAGE);				    
			return null;
		}
		InputStream inputStream = null;
		BufferedReader reader = null;
		try{
				inputStream = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = reader.readLine();
			if(line.trim().equalsIgnoreCase("0"))
				return null;
			line=reader.readLine();
			DefaultTableModel tbmodel =  new DefaultTableModel();
			StringTokenizer tk = new StringTokenizer(line);
			
			// The first header token is required; the loop adds it, then each further token, as a
			// column.
			String name = tk.nextToken();
			while(true) {
				tbmodel.addColumn(name);
				if (tk.hasMoreTokens())
				{
					name = tk.nextToken();
				}
				else
				{
					break;
				}
			}
						     
			while ((line = reader.readLine()) != null) {
				if(line.contains("<script")||line.startsWith("#")){
					break;
				}
				if (line.length() > 0) {
					String[] tokens;
					tokens = line.split("\\t");
					// DefaultTableModel pads or cuts each added row to the column count, so extra
					// tab fields are dropped.
					tbmodel.addRow(tokens);
				}
			}
			// an optional "#" section holds the parameter descriptions
			if(line!=null&&line.startsWith("#")) {
				line=reader.readLine().trim();
				// The description section is read only when its trimmed first line is longer than
				// 15 characters and a tab, "DD", tab sequence starts after position 0 within its
				// first ten characters; otherwise the table is returned without descriptions.
				if(line.length()>15&&line.substring(0, 10).indexOf("\tDD\t")>0) {
					if(_paramdesc==null) {
						_paramdesc =  new DefaultTableModel();
						_paramdesc.addColumn("tbmode");
						_paramdesc.addColumn("param");
						_paramdesc.addColumn("desc");
					}
					while ((line = reader.readLine()) != null){
						if(line.contains("<script")){
							break;
						}
						// Each description line is read as: first token skipped, second token is
						// the parameter, third skipped, and the rest of the line from the fourth
						// token on is the description. A line without one is skipped.
						tk = new StringTokenizer(line);
						tk.nextToken();
						if(!tk.hasMoreTokens()){
							continue;
						}
						String param=tk.nextToken();
						if(!tk.hasMoreTokens()){
							continue;
						}
						tk.nextToken();
						if(!tk.hasMoreTokens()){
							continue;
						}
						// The description starts at the first place the fourth token's text occurs
						// in the line, so the original spacing inside the description is kept.
						int ipos=line.indexOf(tk.nextToken());
						String paradesc=line.substring(ipos);
						Vector row=new Vector();
						// The table mode is boxed and stored in each row, so descriptions from
						// different tables can share the one model.
						row.add(tbmode);
						row.add(param);
						row.add(paradesc);
						_paramdesc.addRow(row);
					}
				}
			}
			return tbmodel;
		}catch(IOException e) {
			System.out.println("IOException "+ e);
			e.printStackTrace();
		}finally{
			if(reader != null) {
				try{
					reader.close();
				}catch(IOException e){
				}
			}
		}
		return null;
	}
	
	/**
	 * Picks the parameter model for the current table; it gives null while that model is loading,
	 * after it failed to load, or when the table name is unmatched.
	 */
	private  DefaultTableModel getTBModel(){
		int tbmode=getDataTableMode();
		if(tbmode==WATER_DAILY) return _waterDailyParams;
		else if(tbmode==WATER_REALTIME) return _waterRealTimeParams;
		else if(tbmode==WATER_PEAK) return _waterPeakParams;
		else if(tbmode==DAILY_PERCENTILE) return _dailyPercentileParams;
		else if(tbmode==MONTHLY_PERCENTILE) return _monthlyPercentileParams;
		else if(tbmode==WEATHER_DAILY) return _weatherDailyParams;
		else if(tbmode==DAILY_NORMAL) return _dailyNormalParams;
		else if(tbmode==MONTHLY_NORMAL) return _monthlyNormalParams;
		else return null;
	}
	
	/**
	 * Returned as "true" or "false" text.
	 */
	public String getClearCheckBox(){
		return Boolean.toString(_clearCheckBox.isSelected());
	}
	
	/**
	 * setSelected fires no action event, so the static flag is updated here directly to stay in
	 * step with the checkbox.
	 */
	public void setClearCheckBox(String clearCheckBox){
		_clearCheckBox.setSelected(Boolean.parseBoolean(clearCheckBox));
		_clearStationList=_clearCheckBox.isSelected();
	}
	
	public String getPorCheckBox(){
		return Boolean.toString(_porCheckBox.isSelected());
	}
	
	public void setPorCheckBox(String porCheckBox){
		_porCheckBox.setSelected(Boolean.parseBoolean(porCheckBox));
	}
	

}
