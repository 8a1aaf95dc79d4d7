/*
 * Builds a "Select Parameters" window where the user picks, per station, which parameters to
 * import. addStationParams turns a station-by-parameter flag model into a checkbox grid and a side
 * table of parameter descriptions. The grid keeps only the parameter columns flagged for at least
 * one listed station. The getters then lazily build the Swing layout around those two models. Row
 * 0 and column 0 act as master switches whose edits cascade through the overridden setValueAt. The
 * Import button checks the grid, then hands it and the station list to a retrieval run under a
 * progress dialog, and the static helpers read per-station selections back out of the grid.
 */
package nc.denr.dwr.cronos;

import hec.dssgui.plugins.ProgressDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ParametersFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Parameter cells hold TRUE or FALSE for a checked or unchecked parameter, and NONE where the
	 * station has no such parameter; NONE is drawn blank and cannot be edited.
	 */
	enum TriState {TRUE, FALSE, NONE};
	private JPanel jContentPane = null;
	private JPanel jPanel_parambutton = null;
	private JButton jButton_import = null;
	private JButton jButton_SelAll = null;
	private JButton jButton_unselall = null;
	/**
	 * Selection grid: column 0 is the row's checkbox, columns 1 to 5 are station ID, name, agency,
	 * type and subtype, and every later column is one parameter; row 0 has no station and drives
	 * all the other rows.
	 */
	protected DefaultTableModel _tbparams = null;
	private JScrollPane jScrollPane = null;
	private JTable _paramTable = null; 
	protected Frame _app;
	protected CronosControlPanel _parent;
	private ProgressDialog _progressDialog;
	/**
	 * Same list object the constructor received, so when closeDialog clears it the caller's list
	 * is emptied too.
	 */
	private List _stationList;
	/**
	 * One row per parameter column of the grid: its name, then the descriptions that match it.
	 */
	private DefaultTableModel _tbParamDesc;
	private JScrollPane jScrollPane_desc = null;
	private JTable jTable_desc = null;
	
	/**
	 * This is the default constructor
	 */
	public ParametersFrame() {
		
	}
	/**
	 * _parent is assigned before addStationParams because that method reads it, and the models
	 * must exist before initialize because the lazily created JTables take _tbparams and
	 * _tbParamDesc as they are at creation.
	 */
	public ParametersFrame(DefaultTableModel tbmodel, List stationList, Frame app, CronosControlPanel parent, Point pt, Dimension dm) {
		super();
		_app = app;
		_parent = parent;
		addStationParams(tbmodel, stationList);
		initialize(pt,dm);
	}
	/**
	 * tbmodel is read as one row per station, with the station ID in column 0 and a 0/1 flag per
	 * parameter in each later column; stationList items are matched to those IDs ignoring case.
	 */
	protected void addStationParams(DefaultTableModel tbmodel, List stationList){
		_tbparams = new DefaultTableModel(){

			static final long serialVersionUID = 0L;
			/*
		     * Allow editing in the first column and in parameter cells that are not NONE
		     */
			@Override
		    public boolean isCellEditable(int row, int column) {
				// Column 0 holds the Boolean select-row checkbox and stays editable on every row,
				// row 0 included.
				if (column == 0)
					return true;
				if (column <=5)
					return false;
				// NONE marks a parameter the station lacks, so its blank cell cannot be toggled.
				if (TriState.NONE != getValueAt(row, column))
					return true;
		        return false;
		    }

		    /*
		     * Handle Booleans and Strings in a special way
		     */
			@Override
		    public Class<?> getColumnClass(int column) {
				// Returning Boolean and TriState lets the JTable choose the checkbox renderer for
				// column 0 and the TriState renderer and editor set up in getJTable.
				if (column == 0)
					return Boolean.class;
				if (column <= 5)
					return String.class;
		        return TriState.class;
		    }

		    /*
		     * Propagate the selected status of the first column to the row's
		     * parameter columns, and of the first row to the other rows
		     */
			@Override
		    public void setValueAt(Object value, int row, int column) {
				// The checkbox editor hands back a Boolean, so parameter cells are converted and
				// keep holding TriState values, which the static readers compare by identity.
				if(column > 5 && value instanceof Boolean) {
					value = Boolean.TRUE.equals(value) ? TriState.TRUE : TriState.FALSE;
				}
		        super.setValueAt(value, row, column);
		        // Writes recurse: the column-0 value, a Boolean, is fed back through this method
		        // and becomes TRUE or FALSE in each parameter cell of the row that is not NONE.
		        if (column == 0) {
		            // Propagate the selected status to the other columns
		            for (int i = 6; i < getColumnCount(); i++) {
		                if (getValueAt(row, i) != TriState.NONE) {
		                    setValueAt(getValueAt(row, 0), row, i);
		                }
		            }
		        }
		        // Row 0 cascades down its column. Example: unchecking row 0's column 0 sets row
		        // 0's parameters FALSE, and each of those pushes FALSE down its column. It then
		        // sets every other row's column 0 FALSE, since a Boolean never equals NONE, and
		        // those rows clear their own parameters again.
		        if(row == 0) {
		        	// Indices here are model rows, so sorting the table view never changes which
		        	// row cascades.
		        	for(int i=1; i< getRowCount(); i++) {
		        		if (getValueAt(i, column) != TriState.NONE){
		        			setValueAt(getValueAt(0, column), i, column);
		        		}
		        	}
		        }
		        
		    }
		};
	
		_tbParamDesc = new DefaultTableModel();
		_tbParamDesc.addColumn("Column");
		_tbParamDesc.addColumn("Description");
		// Descriptions are looked up in the parent's table by data-table mode in column 0 and
		// parameter name in column 1, and the text is taken from column 2.
		int npdesc = _parent._paramdesc.getRowCount();
		int tbmode = _parent.getDataTableMode();

		// Six fixed columns come before the parameters; every index test against 5 or 6 in this
		// class relies on that count.
		_tbparams.addColumn("All");
		_tbparams.addColumn("Station ID");
		_tbparams.addColumn("Station Name");
		_tbparams.addColumn("Agency");
		_tbparams.addColumn("Type");
		_tbparams.addColumn("Subtype");
		
		_stationList = stationList;
		// A parameter column is kept only if some listed station's row flags it with 1. Example:
		// if only unlisted stations flag column B, B is left out. Each flag cell must parse as an
		// integer, or Integer.parseInt throws NumberFormatException.
		for (int c=1;c<tbmodel.getColumnCount();c++){
			boolean hasvalue = false;
			for (int s=0;s<stationList.size();s++){
				for(int r=0;r<tbmodel.getRowCount();r++){
					String stationID = stationList.get(s).toString();
					String pstation = tbmodel.getValueAt(r, 0).toString();
					if (stationID.equalsIgnoreCase(pstation) && Integer.parseInt(tbmodel.getValueAt(r, c).toString())==1){
						hasvalue = true;
					break;
					}
				}
				if(hasvalue)break;
			}
			if(hasvalue){
				_tbparams.addColumn(tbmodel.getColumnName(c));
				Vector<String> v = new Vector<String>();
				v.add(tbmodel.getColumnName(c));
		 		// Each matching description is appended after the name, so a parameter with no
		 		// match gets a row holding only its name.
		 		for (int d=0; d < npdesc;d++){
		 			String param = (String)_parent._paramdesc.getValueAt(d, 1);
		 			if (tbmode == Integer.parseInt(_parent._paramdesc.getValueAt(d, 0).toString()) && param.equalsIgnoreCase(tbmodel.getColumnName(c))){
		 				v.add((String)_parent._paramdesc.getValueAt(d, 2));
		 			}
		 		}
		 		_tbParamDesc.addRow(v);
			}
		}
		// The master row has an empty ID, so getCheckedStations skips it; its parameter cells all
		// start TRUE.
		Vector v = new Vector ();
		v.add(Boolean.TRUE);
		v.add("");
		v.add("");
		v.add("");
		v.add("");
		v.add("");
		for (int j=1; j < tbmodel.getColumnCount(); j++){
			v.add(TriState.TRUE);
		}
		_tbparams.addRow(v);
		// Each listed station gets a row for each tbmodel row whose ID matches ignoring case, so a
		// repeated ID gives repeated rows.
		for (int s=0;s<stationList.size();s++){
	 		for (int i=0; i < tbmodel.getRowCount(); i++){
	    		CronosStation station = (CronosStation)stationList.get(s);
	    		String stationID = station._stationId;
	    		String pstation = tbmodel.getValueAt(i, 0).toString();
	    		if (stationID.equalsIgnoreCase(pstation)){
	 				String name = station._stationName;
	 				String agency = station._agency;
	 				String type = station._type;
	 				// In Daily Percentile, TVA stations get a Flow row and a Stage row, and USACE stations
	 				// get Inflow, Outflow and Precip rows. Every parameter on these rows is TRUE
	 				// regardless of the tbmodel flags. The subtype later suffixes parameter names,
	 				// e.g. column "X" on the Flow row becomes "X_flow".
	 				if (_parent.getDataTableMode() == CronosControlPanel.DAILY_PERCENTILE && agency.equalsIgnoreCase("TVA")){
						v = new Vector ();
						v.add(Boolean.TRUE);
						v.add(stationID);
						v.add(name);
						v.add(agency);
						v.add(type);	
						v.add("Flow");
						for (int j=1; j < tbmodel.getColumnCount(); j++){
							v.add(TriState.TRUE);
						}
						_tbparams.addRow(v);
						v = new Vector ();
						v.add(Boolean.TRUE);
						v.add(stationID);
						v.add(name);
						v.add(agency);
						v.add(type);	
						v.add("Stage");
						for (int j=1; j < tbmodel.getColumnCount(); j++){
							v.add(TriState.TRUE);
						}
						_tbparams.addRow(v);
	 				}else if (_parent.getDataTableMode() == CronosControlPanel.DAILY_PERCENTILE && agency.equalsIgnoreCase("USACE")){
						v = new Vector ();
						v.add(Boolean.TRUE);
						v.add(stationID);
						v.add(name);
						v.add(agency);
						v.add(type);	
						v.add("Inflow");
						for (int j=1; j < tbmodel.getColumnCount(); j++){
							v.add(TriState.TRUE);
						}
						_tbparams.addRow(v);
						v = new Vector ();
						v.add(Boolean.TRUE);
						v.add(stationID);
						v.add(name);
						v.add(agency);
						v.add(type);	
						v.add("Outflow");
						for (int j=1; j < tbmodel.getColumnCount(); j++){
							v.add(TriState.TRUE);
						}
						_tbparams.addRow(v);
						v = new Vector ();
						v.add(Boolean.TRUE);
						v.add(stationID);
						v.add(name);
						v.add(agency);
						v.add(type);	
						v.add("Precip");
						for (int j=1; j < tbmodel.getColumnCount(); j++){
							v.add(TriState.TRUE);
						}
						_tbparams.addRow(v);
	 				}else {
	 					// Ordinary rows follow the station's own flags: 1 gives TRUE and anything
	 					// else NONE, so unflagged parameters show blank rather than unchecked.
	 					v = new Vector ();
		 				v.add(Boolean.TRUE);
		 				v.add(stationID);
		 				v.add(name);
		 				v.add(agency);
		 				v.add(type);
		 				v.add("");	
		 				for (int j=1; j < tbmodel.getColumnCount(); j++){
		 					// findColumn returns -1 for the parameters dropped above, and those
		 					// are skipped. The kept columns keep tbmodel's order, so inserting at
		 					// fcol always lands at the end of v, aligned with its column.
		 					int fcol = _tbparams.findColumn(tbmodel.getColumnName(j));
		 					if (fcol<0)
		 						continue;
		 					if (Integer.parseInt(tbmodel.getValueAt(i, j).toString())==1)
		 						v.add(fcol, TriState.TRUE); 
		 					else
		 						v.add(fcol, TriState.NONE); 
		 				}
		 				_tbparams.addRow(v);
	 				}
	 			}
	 		}
		}
		
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize(Point pt, Dimension dm) {
		// A null size or location falls back to 950 by 500 at (260, 360).
		if (dm == null)
			this.setSize(950, 500);
		else
			this.setSize(dm);
		if (pt==null)
			this.setLocation(260, 360);
		else
			this.setLocation(pt);
		this.setContentPane(getJContentPane());
		this.setTitle("Select Parameters");
        // Closing from the window frame goes through closeDialog, so the same release happens
        // however the window is closed.
        addWindowListener( new WindowAdapter() {
            @Override
			public void windowClosing( WindowEvent e ) {
                closeDialog();
            }
        });
		

	}
	
	/**
	 * Drops the references to both models, the parent and the application frame, and clears the
	 * shared station list before disposing; after this the Select All and Unselect All handlers
	 * find _tbparams null and do nothing.
	 */
	public void closeDialog(){
		_tbParamDesc = null;
		_tbparams = null;    
		_progressDialog = null;    
		if (_stationList != null)
			_stationList.clear();
		_stationList = null;
		_paramTable = null;
		_parent = null;
		_app = null;
		this.dispose();
		System.gc();
	}
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The parameter table spans eight grid columns with weight 8 against the description
		// pane's 1, so extra width goes mostly to the grid; the buttons sit below both at grid row
		// 4.
		if (jContentPane == null) {
			GridBagConstraints descConstraints = new GridBagConstraints(); 
			descConstraints.fill = GridBagConstraints.BOTH; 
			descConstraints.gridy = 2; 
			descConstraints.weightx = 1.0; 
			descConstraints.weighty = 1.0; 
			descConstraints.insets = new Insets(0,5,0,0); 
			descConstraints.ipadx = 0; 
			descConstraints.gridx = 8;
			GridBagConstraints tableConstraints = new GridBagConstraints(); 
			tableConstraints.fill = GridBagConstraints.BOTH; 
			tableConstraints.gridy = 2; 
			tableConstraints.weightx = 8.0; 
			tableConstraints.weighty = 1.0;
			tableConstraints.gridwidth = 8;
			tableConstraints.ipadx = 0; 
			tableConstraints.gridx = 0;

			GridBagConstraints buttonConstraints = new GridBagConstraints(); 
			buttonConstraints.gridx = 0; 
			buttonConstraints.insets = new Insets(5,5,5,5); 
			buttonConstraints.fill = GridBagConstraints.HORIZONTAL; 
			buttonConstraints.gridy = 4;

			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJPanel_parambutton(), buttonConstraints);
			// The parameter table comes first, left of the description table.
			jContentPane.add(getJScrollPane(),tableConstraints);
			jContentPane.add(getJScrollPane_desc(),descConstraints);

		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel_parambutton	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_parambutton() {
		if (jPanel_parambutton == null) {
			GridBagConstraints unselAllConstraints= new GridBagConstraints();
			unselAllConstraints.insets = new Insets(0,5,0,0);
			GridBagConstraints selAllConstraints = new GridBagConstraints();
			selAllConstraints.insets = new Insets(0,5,0,0);
			GridBagConstraints importConstraints = new GridBagConstraints();
			importConstraints.anchor = GridBagConstraints.NORTHWEST;
			importConstraints.insets = new Insets(0,0,0,0);

			jPanel_parambutton = new JPanel();
			jPanel_parambutton.setLayout(new GridBagLayout());
			jPanel_parambutton.add(getJButton_import(), importConstraints);
			jPanel_parambutton.add(getJButton_SelAll(), selAllConstraints);
			jPanel_parambutton.add(getJButton_unselall(), unselAllConstraints);
		}
		return jPanel_parambutton;
	}

	/**
	 * This method initializes jButton_import	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton_import() {
		if (jButton_import == null) {
			jButton_import = new JButton();
			jButton_import.setText("Import");
			jButton_import.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					// Nothing is built when no station row has a TRUE parameter;
					// isReadyForRetrieval has already shown the warning.
					if (!isReadyForRetrieval())
						return;

					final CronosDataRetrieval dataRetrieval = new CronosDataRetrieval(_app, _parent);
					Runnable run = new Runnable() {
						public void run() {
							// When the _porCheckBox is selected, retrieve gets null start and end
							// dates; otherwise the chosen dates are also saved on the parent as
							// the previous range.
							String dssFile = _parent.getFilename();
							Date startDate, endDate;
							if (_parent._porCheckBox.isSelected()) {
								startDate = null;
								endDate = null;
							}
							else {
								startDate = _parent._startDateFld.getDate();
								endDate = _parent._endDateFld.getDate();
								_parent._previousStartDate = startDate;
								_parent._previousEndDate = endDate;
							}
							
							boolean rv = dataRetrieval.retrieve(_parent.getRetrievalMode(), startDate, endDate, dssFile, _stationList,_tbparams);
							// The frame is brought forward before the parent is told whether
							// retrieval succeeded.
							ParametersFrame.this.toFront();
							_parent.retrievalComplete(rv);
							System.gc();
						}
					};
					// The dialog is sized by the number of distinct checked stations and given the
					// runnable before it is shown; the retrieval reports its progress to this same
					// dialog.
					_progressDialog = new ProgressDialog(_app, _parent, getCheckedStationsCount(_tbparams));
					dataRetrieval.setProgress(_progressDialog);
					_progressDialog.setRunnable(run);
					_progressDialog.setVisible(true);

				}
			});
		}
		return jButton_import;
	}
	/**
	 * This method initializes jButton_SelAll	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton_SelAll() {
		if (jButton_SelAll == null) {
			jButton_SelAll = new JButton();
			jButton_SelAll.setText("Select All");
			jButton_SelAll.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					if (_tbparams == null)
						return;
					// Writing column 0 of every row sets off the model's cascade, so each row's
					// available parameters are checked too; NONE cells stay NONE.
					for (int i=0;i < _tbparams.getRowCount(); i++)
	                	_tbparams.setValueAt(true, i, 0);
				}
			});
		}
		return jButton_SelAll;
	}

	/**
	 * This method initializes jButton_unselall	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton_unselall() {
		if (jButton_unselall == null) {
			jButton_unselall = new JButton();
			jButton_unselall.setText("Unselect All");
			jButton_unselall.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					if (_tbparams == null)
						return;
					// Same cascade as Select All, clearing every available parameter.
					for (int i=0;i < _tbparams.getRowCount(); i++)
	                	_tbparams.setValueAt(false, i, 0);
				}
			});
		}
		return jButton_unselall;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			jScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes _paramTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable() {
		if (_paramTable == null) {
			_paramTable = new JTable(_tbparams); 
			TableCellRenderer tristate = new TableCellRenderer() {

			    @Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			        // TRUE and FALSE draw as the standard Boolean checkbox; NONE falls through
			        // with a null value, so the default object renderer draws an empty cell.
			        if (value instanceof TriState) {
			            Boolean bool = map((TriState) value);
			            if(bool != null) {
			                TableCellRenderer delegate = table.getDefaultRenderer(Boolean.class);
			                return delegate.getTableCellRendererComponent(
			                    table, bool, isSelected, hasFocus, row, column);
			            }
			            value = null;
			        }
			        TableCellRenderer delegate =
			                table.getDefaultRenderer(Object.class);
			            return delegate.getTableCellRendererComponent(
			                table, value, isSelected, hasFocus, row, column);
			    }

			    private Boolean map(TriState value) {
			        if (TriState.FALSE == value) {
			            return Boolean.FALSE;
			        }
			        else if (TriState.TRUE == value) {
			            return Boolean.TRUE;
			        }
			        return null;
			    }
			};
			_paramTable.setDefaultRenderer(TriState.class, tristate); 

			TableCellEditor editor = new DefaultCellEditor(new JCheckBox()) {
				static final long serialVersionUID = 0L;
		        @Override
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		            // The JCheckBox editor needs a Boolean; NONE cells never get here because
		            // isCellEditable refuses them.
		            if (value instanceof TriState && TriState.NONE != value) {
		                value = value == TriState.TRUE ? Boolean.TRUE : Boolean.FALSE;
		            }
		            ((JCheckBox) getComponent()).setHorizontalAlignment(JCheckBox.CENTER);
		            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		        }
		    };
			_paramTable.setDefaultEditor(TriState.class, editor); 
			// Auto-resize is off so the preferred widths below hold; each parameter column gets 48
			// pixels.
			_paramTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			setColumnWidth(_paramTable, 0, 30);
			setColumnWidth(_paramTable, 1, 95);
			setColumnWidth(_paramTable, 2, 200);
			setColumnWidth(_paramTable, 3, 45);
			setColumnWidth(_paramTable, 4, 50);
			setColumnWidth(_paramTable, 5, 48);
			for (int i=6;i<_tbparams.getColumnCount();i++) {
				setColumnWidth(_paramTable, i, 48);
			}
			
			
			// Sorting reorders only the view; the static readers and the cascade work on model
			// rows.
			RowSorter<TableModel> sorter = new TableRowSorter<TableModel>(_tbparams);
			_paramTable.setRowSorter(sorter);
			

		}
		return _paramTable;
	}
	public void setColumnWidth(JTable ajtable, int icol, int width) {
		TableColumn col = ajtable.getColumnModel().getColumn(icol);
		col.setPreferredWidth(width);
	}
	/**
	 * Returns distinct station IDs (column 1) of rows with at least one TRUE parameter, so a
	 * station's mode-4 rows count once; the all-stations row 0, with no ID, is left out. A null
	 * table gives null.
	 */
	protected static Vector getCheckedStations(DefaultTableModel table) {
		if (table == null)
			return null;
		Vector<String> rows = new Vector<String>();
		for(int i=0; i < table.getRowCount(); i++) {
			boolean checked = false;
			for(int j=6; j < table.getColumnCount(); j++) {
				Object obj = table.getValueAt(i, j);
				if (obj == TriState.TRUE){
					checked = true;
					break;
				}
			}
			if(checked && table.getValueAt(i, 1).toString().length() > 0 && !rows.contains(table.getValueAt(i, 1).toString()))
				rows.add(table.getValueAt(i, 1).toString());
		}
		return rows;
	}
	/**
	 * A null vector, as returned for a null table, counts as zero.
	 */
	protected static int getVectorCount(Vector v) {
		if(v == null) return 0;
		return v.size();
	}
	/**
	 * Used both to refuse an import with nothing selected and to size the progress dialog.
	 */
	protected static int getCheckedStationsCount(DefaultTableModel table) {
		Vector v = getCheckedStations(table);
		return getVectorCount(v); 
	}
	/**
	 * Collects the names of all non-NONE parameter columns, checked or not, over every row with
	 * this ID ignoring case. A name repeats when the station has several rows; for example a TVA
	 * station in daily-percentile mode gives each name twice. A null table gives null.
	 */
	protected static Vector getAllParams(DefaultTableModel table, String id) {
		if (table == null)
			return null;
		Vector<String> cols = new Vector<String>();
		for (int i=0;i<table.getRowCount();i++) {
			String station = table.getValueAt(i, 1).toString();
			if (station.equalsIgnoreCase(id)) {
				for(int j=6;j<table.getColumnCount();j++) {
					Object obj = table.getValueAt(i, j);
					if (obj != TriState.NONE)
						cols.add(table.getColumnName(j));
				}
			}
		}
		return cols;
	}
	/**
	 * Same walk but only TRUE cells count; a non-empty subtype in column 5 is lowercased and
	 * appended after an underscore, so the separate rows of one station give distinct names.
	 */
	protected static Vector getCheckedParams(DefaultTableModel table, String id) {
		if (table == null)
			return null;
		Vector<String> cols = new Vector<String>();
		for (int i=0;i<table.getRowCount();i++) {
			String station = table.getValueAt(i, 1).toString();
			if (station.equalsIgnoreCase(id)) {
				for(int j=6;j<table.getColumnCount();j++) {
					Object obj = table.getValueAt(i, j);
					if (obj == TriState.TRUE){
						if (table.getValueAt(i, 5) != null && table.getValueAt(i, 5).toString().length() > 0)
							cols.add(table.getColumnName(j) + "_" + table.getValueAt(i, 5).toString().toLowerCase());
						else
							cols.add(table.getColumnName(j));
					}
				}
			}
		}
		return cols;
	}
	/**
	 * Counts the same TRUE cells that getCheckedParams would name, without building the names; a
	 * null table gives 0.
	 */
	protected static int getCheckedParamCount(DefaultTableModel table, String id) {
		if (table == null)
			return 0;
		int cnt = 0;
		for (int i=0;i<table.getRowCount();i++) {
			String station = table.getValueAt(i, 1).toString();
			if (station.equalsIgnoreCase(id)) {
				for(int j=6;j<table.getColumnCount();j++) {
					Object obj = table.getValueAt(i, j);
					if (obj == TriState.TRUE){
						cnt++;
					}
				}
			}
		}
		return cnt;
	}
	protected boolean isReadyForRetrieval() {
		// At least one station row must hold a TRUE parameter cell.
		if (_tbparams == null || getCheckedStationsCount(_tbparams) == 0)
		{
			// The warning is owned by the parent window, and returning false lets the Import
			// handler simply stop.
			JOptionPane.showMessageDialog(_parent, "Please select one or more parameters in the table to retrieve", CronosControlPanel._optionTitle, JOptionPane.WARNING_MESSAGE);
			return false;		
		}
		return true;
	}
	/**
	 * This method initializes jScrollPane_desc	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane_desc() {
		if (jScrollPane_desc == null) {
			jScrollPane_desc = new JScrollPane();
			// Matching preferred and minimum sizes of 210 by 400 keep the description pane from
			// collapsing when the frame narrows, since GridBagLayout honours minimum sizes.
			jScrollPane_desc.setPreferredSize(new Dimension(210,400));
			jScrollPane_desc.setMinimumSize(new Dimension(210,400));
			jScrollPane_desc.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			jScrollPane_desc.setViewportView(getJTable_desc());
		}
		return jScrollPane_desc;
	}

	/**
	 * This method initializes jTable_desc	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable_desc() {
		if (jTable_desc == null) {
			jTable_desc = new JTable(_tbParamDesc);
			jTable_desc.setAutoscrolls(true);
			jTable_desc.setBackground(Color.white);
			jTable_desc.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			setColumnWidth(jTable_desc, 0, 50);
			setColumnWidth(jTable_desc, 1, 150);
		}
		return jTable_desc;
	}

}
