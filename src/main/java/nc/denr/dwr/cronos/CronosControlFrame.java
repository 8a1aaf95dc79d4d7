/*
 * Builds the window that drives station data downloads: it lays out a control panel, a menu bar
 * and, when hosted by DSSVue, a tool bar, then hands nearly every user action to that panel. Both
 * constructors run the same steps in the same order: proxy setup, controls, menus, then stored
 * settings. Only the stand-alone constructor packs, centers and shows the frame. User preferences
 * carry dates, output file, recent files and panel choices from one session to the next;
 * loadSettings reads them and saveSettings writes them. Closing the window and the Exit or Close
 * item both end in closeDialog, after which the panel reference is null.
 */
package nc.denr.dwr.cronos;

import hec.dssgui.ListSelection;
import hec.dssgui.plugins.RetrievalControlFrame;
import hec.heclib.util.HecTime;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.util.List;
import java.util.Observer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import rma.awt.FlatPanelButton;
import rma.awt.RMAInsets;
import rma.awt.RmaImage;

/**
 * Primary frame to hold CronosControlPanel.
 * <p>
 * Meant to allow for stand-alone execution and as a GUI component within DSSVue
 * using CronosControlPlugin class.
 *
 * */
public class CronosControlFrame extends RetrievalControlFrame {
    static final long serialVersionUID = 0;

    /**
     * Panel holding the station table and retrieval controls; created in buildControls and set to
     * null at the end of closeDialog.
     */
    protected CronosControlPanel _cronosPanel;
    private JMenuItem _plotItemsMenu;
    private JMenuItem _tabulateItemsMenu;
    private JMenuItem _excelItemsMenu;

    /**
     * Set in buildControls when the panel reports a spreadsheet tabulation class; buildMenus and
     * buildToolBar read it, so it must be set before either of them runs.
     */
    protected boolean _excelTabulateAvailable = false;
    /**
     * Shown in the About dialog and printed once when the controls are built.
     */
    protected String _versionID = "1.0, March 2009";

    /**
     * Frame constructor for use originating outside of DSSVue
     */
    public CronosControlFrame() {
        // Proxy properties are set first. pack then sizes the frame to its contents, replacing the
        // 950 by 500 size set in buildControls. Stored settings are loaded before the frame is
        // shown, so the first view already holds them.
        initialize();
        buildControls();
        buildMenus();
        pack();
        loadSettings();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Frame constructor for use originating within DSSVue
     */
    public CronosControlFrame(Frame parent) {
        initialize();
        // The host flag and parent must be set before buildControls and buildMenus, because both
        // branch on the flag and the panel is created with the parent. This constructor neither
        // packs nor shows the frame; the caller makes it visible.
        _startedFromDssVue = true;
        _parent = parent;
        buildControls();
        buildMenus();
        loadSettings();
        validate();
    }

    /**
     * The stored proxy is applied first, so the panel's start-up requests go through it.
     */
    private void initialize() {
        loadProxySettings();
    }

    /**
     * Build primary display controls.
     */
    protected void buildControls() {
        // Spreadsheet tabulation is offered only if the panel can find its tabulation class.
        if (CronosControlPanel.getTabulateExcelClass() != null) {
            _excelTabulateAvailable = true;
        }

        setTitle("NC DWR CRONOS Download");
        System.out.println("NC DWR CRONOS Download Plug-in, version " +_versionID);

        getContentPane().setLayout(new GridBagLayout());
        // This size and location remain only under DSSVue; in the stand-alone case, pack and
        // setLocationRelativeTo in the constructor replace them.
        this.setSize(950, 500);
        this.setLocation(200, 300);

        GridBagConstraints gbc = new GridBagConstraints();
        // Default cell for the panel is row 2, filling both ways and taking all spare space.
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1.;
        gbc.weighty = 1.;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = RMAInsets.insets(5, 5, 0, 5);

        // Under DSSVue the tool bar takes row 2 with no vertical weight and horizontal fill, and
        // the constraints are reset so the panel goes to row 3 with full weight. Stand-alone, the
        // panel stays in row 2.
        if (_startedFromDssVue) {
            JPanel jPanelToolBar = buildToolBar();

            gbc.weighty = 0.;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            getContentPane().add(jPanelToolBar, gbc);

            gbc.gridx = 0;
            gbc.gridy = 3;
            gbc.weightx = 1.;
            gbc.weighty = 1.;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = RMAInsets.insets(5, 5, 0, 5);
        }

        // The panel is created only after the host flag and parent are known, since both are
        // passed into it.
        _cronosPanel = createControlPanel();
        getContentPane().add(_cronosPanel, gbc);

        // Closing the window from its frame goes through closeDialog, the same as the Exit or
        // Close item, so settings are saved either way.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                closeDialog();
            }
        });
    }

    /**
     * Passes the host flag, the parent and this frame to the panel; a subclass can override this
     * to supply its own panel type.
     */
    protected CronosControlPanel createControlPanel() {
        return new CronosControlPanel(_startedFromDssVue, _parent, this);
    }

    /**
     * Build menus for drop menu.
     */
    protected void buildMenus() {
        // Every item added here only calls an action method of this frame or of the panel. The two
        // arrays pair each bar title with its mnemonic by index.
        JMenuBar jMB_Menu = new javax.swing.JMenuBar();
        setJMenuBar(jMB_Menu);

        String[] barItem = { "File", "View", "Edit", "Help" };
        char[] barShortcuts = { 'F', 'V', 'E', 'H' };

        _fileMenu = new JMenu(barItem[0]);
        final JMenu viewMenu = new JMenu(barItem[1]);
        final JMenu editMenu = new JMenu(barItem[2]);
        final JMenu helpMenu = new JMenu(barItem[3]);

        _fileMenu.setMnemonic(barShortcuts[0]);
        viewMenu.setMnemonic(barShortcuts[1]);
        editMenu.setMnemonic(barShortcuts[2]);
        helpMenu.setMnemonic(barShortcuts[3]);

        jMB_Menu.add(_fileMenu);
        jMB_Menu.add(viewMenu);
        jMB_Menu.add(editMenu);
        jMB_Menu.add(helpMenu);

        final JMenuItem openMenuItem = new JMenuItem("Open Station Table");
        openMenuItem.setName("Open Station Table");
        openMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFile("cronos");
            }
        });
        _fileMenu.add(openMenuItem);

        final JMenuItem saveMenuItem = new JMenuItem("Save Station Table");
        saveMenuItem.setName("Save");
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveFile("cronos");
            }
        });
        _fileMenu.add(saveMenuItem);

        final JMenuItem clearMenuItem = new JMenuItem("Clear Station Table");
        clearMenuItem.setName("clear");
        clearMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _cronosPanel.clearTable();
            }
        });
        _fileMenu.add(clearMenuItem);

        // Always created, but added to the File menu only when stand-alone; under DSSVue the
        // plugin opens the frame with the DSS file already chosen.
        final JMenuItem saveToDssMenuItem = new JMenuItem("Pick Output DSS File", KeyEvent.VK_P);
        saveToDssMenuItem.setName("PickDSSFile");
        saveToDssMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _cronosPanel.pickDSSFileAction();
            }
        });

        if (!_startedFromDssVue) {
            _fileMenu.addSeparator();
            _fileMenu.add(saveToDssMenuItem);
        }

        _fileMenu.addSeparator();
        // The label follows the host, Close under DSSVue and Exit stand-alone; both call
        // closeDialog.
        final JMenuItem exitMenuItem = new JMenuItem(_startedFromDssVue ? "Close" : "Exit");
        exitMenuItem.setName("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog();
            }
        });
        _fileMenu.add(exitMenuItem);

        JMenuItem deleteRowsMenu = new JMenuItem("Delete Checked Rows", KeyEvent.VK_R);
        editMenu.add(deleteRowsMenu);
        deleteRowsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteRowsAction();
            }
        });

        JMenuItem insertRowsMenu = new JMenuItem("Insert Rows", KeyEvent.VK_I);
        editMenu.add(insertRowsMenu);
        insertRowsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                insertRowsAction();
            }
        });

        // Both B part items go through setBPart, which checks the selection and asks for
        // confirmation first.
        JMenuItem useIDsMenu = new JMenuItem("Set B Part to Station ID");
        editMenu.add(useIDsMenu);
        useIDsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setBPart(true);
            }
        });

        JMenuItem useNamesMenu = new JMenuItem("Set B Part to Station Name");
        editMenu.add(useNamesMenu);
        useNamesMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setBPart(false);
            }
        });

        editMenu.addSeparator();
        JMenuItem optionsMenu = new JMenuItem("Options", KeyEvent.VK_O);
        editMenu.add(optionsMenu);
        optionsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editOptionsAction();
            }
        });

        final JMenuItem helpItem = new JMenuItem("Online Help", KeyEvent.VK_C);
        helpItem.setActionCommand("HelpAbout");
        helpMenu.add(helpItem);
        helpItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                helpAction();
            }
        });

        helpMenu.addSeparator();
        final JMenuItem menuItem = new JMenuItem("About", KeyEvent.VK_A);
        menuItem.setActionCommand("HelpAbout");
        helpMenu.add(menuItem);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                helpAboutAction();
            }
        });

        _tabulateItemsMenu = new JMenuItem("Tabulate");
        viewMenu.add(_tabulateItemsMenu);
        _tabulateItemsMenu.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                tabulateItemsAction();
            }
        });

        _plotItemsMenu = new JMenuItem("Plot");
        viewMenu.add(_plotItemsMenu);
        _plotItemsMenu.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                plotItemsAction();
            }
        });

        // The listener is attached either way, but the item can only be reached when spreadsheet
        // tabulation is available, because it is added to the menu only then.
        _excelItemsMenu = new JMenuItem("Tabulate with Excel");
        if (_excelTabulateAvailable) {
            viewMenu.add(_excelItemsMenu);
        }
        _excelItemsMenu.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                tabulateExcelAction();
            }
        });

    }

    /**
     * Build the tool bar, add buttons and actions
     */
    protected JPanel buildToolBar() {
        // Only called under DSSVue. Its buttons call the same action methods as the View menu
        // items.
        JPanel jToolBarPanel = new JPanel();
        jToolBarPanel.setBorder(new EtchedBorder());
        jToolBarPanel.setLayout(new BorderLayout());

        JToolBar jToolBar = new JToolBar();
        jToolBarPanel.add(jToolBar, BorderLayout.WEST);

        FlatPanelButton PlotTool = new FlatPanelButton();
        PlotTool.setMargin(new Insets(0, 0, 0, 0));
        PlotTool.setToolTipText("Plot");
        PlotTool.setIcon(RmaImage.getImageIcon("Images/plot.gif"));
        jToolBar.add(PlotTool);
        PlotTool.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                plotItemsAction();
            }
        });

        FlatPanelButton TabulateTool = new FlatPanelButton();
        TabulateTool.setMargin(new Insets(0, 5, 0, 0));
        TabulateTool.setToolTipText("Tabulate");
        TabulateTool.setBounds(93, 2, 7, 7);
        TabulateTool.setIcon(RmaImage.getImageIcon("Images/tabulate.gif"));
        jToolBar.add(TabulateTool);
        TabulateTool.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tabulateItemsAction();
            }
        });

        // Starts with a text label. The icon replaces the text only if the image loads with a
        // positive height, so a missing image still leaves a usable labeled button.
        FlatPanelButton TabulateExcelTool = new FlatPanelButton("Excel");
        TabulateExcelTool.setMargin(new Insets(0, 5, 0, 0));
        TabulateExcelTool.setToolTipText("Tabulate in MS Excel");
        TabulateExcelTool.setBounds(93, 2, 7, 7);
        if (_excelTabulateAvailable) {
            ImageIcon image = RmaImage.getImageIcon("Images/Excel.gif");
            if (image != null && image.getIconHeight() > 0) {
                TabulateExcelTool.setText("");
                TabulateExcelTool.setIcon(image);
            }
            jToolBar.add(TabulateExcelTool);
            TabulateExcelTool.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    tabulateExcelAction();
                }
            });
        }

        return jToolBarPanel;
    }

    /**
     *  Conduct the plot actions
     */
    public void plotItemsAction() {
        // Shared by the View menu and the tool bar. The work is handed to the panel, so it must
        // not be called after closeDialog.
        _cronosPanel.plot();
    }

    /**
     *  Prepare tabulated display of data
     */
    public void tabulateItemsAction() {
        _cronosPanel.tabulate();
    }

    /**
     *  Prepare tabulation of data in excel
     */
    public void tabulateExcelAction() {
        _cronosPanel.tabulateExcel();
    }

    /**
     * Initiate help pages
     */
    public void helpAction() {
        // Opens the help page through BrowserLaunch rather than inside this frame.
        BrowserLaunch.openURL("http://docs.example/dss/help.php");
    }

    /**
     * Open about dialog
     */
    public void helpAboutAction() {
         // Builds HTML so the option pane renders the title and the version in larger bold type.
         StringBuffer mess = new StringBuffer();
         mess.append("<html><font size=5><b>CRONOS Data Downloader Plug-in</b></font>");
         mess.append("<br><font size=4><b>Version ");
         mess.append(_versionID);

        JOptionPane.showMessageDialog(this,
                mess.toString(),
                "About CRONOS DSS Downloader", JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Set window time
     */
    public void setTimeWindow(HecTime startTime, HecTime endTime) {
        _cronosPanel.setTimeWindow(startTime, endTime);
    }

    /**
     * Load Settings can be as elaborate as need be.
     */
    protected void loadSettings() {
        // Reads from the preference node for the package of the runtime class, the same node
        // saveSettings writes to.
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        String dssFile = prefs.get("DssFile", "");
        _cronosPanel.setFileName(dssFile);
        // Dates
        String startDate = prefs.get("StartDate", "");
        String endDate =  prefs.get("EndDate", "");
        // Missing dates fall back to today as the end date. The start date is then derived from
        // it: the end is converted to yyyy-MM-dd and passed to getPreDateStr with a 1DAY step and
        // a count of 7, which returns the start in ddMMMyyyy.
        if (endDate.length() == 0) {
            endDate = Common.getCurrentDate("ddMMMyyyy");
        }
        if (startDate.length() == 0) {
            String temp = Common.convertDate(endDate, "ddMMMyyyy", "yyyy-MM-dd");
            startDate = Common.getPreDateStr(temp, "1DAY", 7, "ddMMMyyyy");
        }
        _cronosPanel.setStartTime(startDate);
        _cronosPanel.setEndTime(endDate);

        // Set any 'last' files
        int cnt = prefs.getInt("LastFilesCnt", 0);
        // Recent files are stored as LastFile0 up to one less than LastFilesCnt. Missing entries
        // are skipped, and buildLastFilesList is called once the list is filled.
        for (int i = 0; i < cnt; ++i) {
            String path = prefs.get("LastFile" + i, null);
            if (path != null) _lastFileList.add(path);
        }
        buildLastFilesList();

        // Empty strings are passed when nothing is stored; the panel setters decide what an empty
        // value means.
        String dataType =  prefs.get("DataType", "");
        String dataTable =  prefs.get("DataTable", "");
        _cronosPanel.setDataType(dataType);
        _cronosPanel.setDataTable(dataTable);

        String clearCheckBox = prefs.get("ClearCheckBox", "");
        _cronosPanel.setClearCheckBox(clearCheckBox);
        String porCheckBox = prefs.get("PorCheckBox", "");
        _cronosPanel.setPorCheckBox(porCheckBox);

        new CronosDataRetrieval(_parent, _cronosPanel);
    }

    /**
     * Read Proxy settings
     */
    protected void loadProxySettings() {
        // Proxy settings live under the plugin class's package node, whatever the runtime class
        // is. Only when proxySet is true are the JVM-wide proxySet, proxyHost and proxyPort system
        // properties set; an absent port becomes "0" and an absent host an empty string. When
        // proxySet is false, nothing is changed.
        Preferences prefs = Preferences.userNodeForPackage(CronosControlPlugin.class);
        boolean hasProxy = prefs.getBoolean("proxySet", false);
        if (hasProxy) {
            System.setProperty("proxySet", "true");
            String host = prefs.get("proxyHost", "");
            int port = prefs.getInt("proxyPort", 0);
            System.setProperty("proxyHost", host);
            System.setProperty("proxyPort", String.valueOf(port));
        }
    }

    /**
     * Save settings can be as elaborate as need be.
     */
    protected void saveSettings() {
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());

        // closeDialog calls this before releasing the panel. The null check covers any call made
        // after that.
        if (_cronosPanel != null) {
            prefs.put("StartDate",_cronosPanel.getStartTime());
            prefs.put("EndDate",_cronosPanel.getEndTime());

            String dssFile = _cronosPanel.getFilename();
            // An empty file name leaves the previously stored DssFile in place instead of erasing
            // it.
            if (dssFile.length()>0) {
                prefs.put("DssFile", dssFile);
            }
            prefs.put("DataType", _cronosPanel.getDataType());
            prefs.put("DataTable", _cronosPanel.getDataTable());
            prefs.put("ClearCheckBox", _cronosPanel.getClearCheckBox());
            prefs.put("PorCheckBox", _cronosPanel.getPorCheckBox());
        }

        // Store 'last' files
        int cnt = _lastFileList.size();
        // The count is written as a string, which getInt in loadSettings parses back. Entries are
        // keyed by index, so a null path leaves a gap that loadSettings skips, and keys beyond the
        // new count are never read.
        prefs.put("LastFilesCnt", String.valueOf(cnt));
        for (int i = 0; i < cnt; ++i) {
            String path = (String) _lastFileList.get(i);
            if (path != null) prefs.put("LastFile" + i, path);
        }

        try {
           // flush pushes the changes to the backing store. A failure is only printed, so closing
           // still goes on.
           prefs.flush();
        } catch (BackingStoreException e) {
            System.out.println("BackingStoreException " +
                               e);
        }

    }

    /**
     * Plug-in observable to DSSVue
     */
    public void addObserver(Observer o) {
        // The null check lets the host call this, and removeObserver, after closeDialog has
        // released the panel.
        if (_cronosPanel != null) {
            _cronosPanel.addObserver(o);
        }
    }

    /**
     * Plug-in un-observable to DSSVue
     */
    public void removeObserver(Observer o) {
        if (_cronosPanel != null) {
            _cronosPanel.removeObserver(o);
        }
    }

    /**
     * Read an input file and use it to set the display.
     */
    public boolean readFile(File file) {
        return _cronosPanel.readFile(file);
    }

    /**
     * Write input as a file.
     */
    public boolean writeFile(File file) {
        return _cronosPanel.writeFile(file);
    }

    /**
     * Set current directory. This is where we read from.
     */
    @Override
    public void setCurrentDirectory(String currentDirectory) {
        // The panel gets the directory first; then the base frame keeps its own copy.
        _cronosPanel.setCurrentDirectory(currentDirectory);
        super.setCurrentDirectory(currentDirectory);
    }

    /**
     *  Delete Rows
     */
    public void deleteRowsAction() {
        _cronosPanel.deleteRowsAction();
    }

    /**
     *  Insert rows
     */
    public void insertRowsAction() {
        _cronosPanel.insertRowsAction();
    }

    /**
     *  Set the 'B' part to station id or station name. This is the location designation
     */
    public void setBPart(boolean useId) {
        CronosStationList list = _cronosPanel.getSelectedStationList();
        // An empty selection stops with a warning before any confirmation is asked.
        if (list.size()==0) {
            JOptionPane.showMessageDialog(null, "No Rows Selected.",
                                          "Use Gage ID for Location",
                                          JOptionPane.WARNING_MESSAGE);
            return;
        }
        int opt;
        if (useId) {
            opt = JOptionPane.showConfirmDialog(null, "Are you sure that you " +
                                                "want to use Stations IDs " +
                                                "for B parts instead of " +
                                                "Station Names?",
                                                "Set B Part to ID",
                                                JOptionPane.YES_NO_OPTION);
        }
        else {
            opt = JOptionPane.showConfirmDialog(null, "Are you sure that you " +
                                                "want to use Stations Names " +
                                                "for B parts instead of " +
                                                "Station IDs?",
                                                "Set B Part to Name",
                                                JOptionPane.YES_NO_OPTION);
        }

        // Any answer other than Yes, including closing the dialog, leaves the B parts unchanged.
        if (opt != JOptionPane.YES_OPTION) {
            return;
        }
        _cronosPanel.setBPart(useId);
    }

    public void setStations(List list, int mode) {
        // Stations are set before the retrieval mode, and the mode reaches the panel unchanged.
        _cronosPanel.setStations(list);
        _cronosPanel.setRetrievalMode(mode);
    }

    /**
     *  Handle the options dialog.
     */
    public void editOptionsAction() {
        // The dialog is given this frame as its owner.
        OptionsDialog dialog = new OptionsDialog(this);
        dialog.setVisible(true);
    }

    @Override
    public void closeDialog() {
        // Settings are saved first, while the panel still exists, because the rest of this method
        // releases it.
        saveSettings();

        // Under DSSVue, the host catalog is refreshed only if data was retrieved. The host's
        // import menu item whose text matches pluginName, ignoring case, is then enabled again,
        // undoing the disable done when the plugin opened this frame.
        if (_parent instanceof ListSelection) {
            if (_cronosPanel.getDataRetrieved()) {
                setVisible(false);
                ((ListSelection) _parent).updateCatalog();
            }
            JMenu m = ((ListSelection) _parent).getImportMenu();
            for(int i=0; i<m.getItemCount(); ++i) {
                JMenuItem mi = m.getItem(i);
                if (mi != null && mi.getText().equalsIgnoreCase(CronosControlPlugin.pluginName))
                mi.setEnabled(true);
            }
        }

        // The writer holding retrieved text is closed here. If close() throws, the user is told
        // that the text was not saved.
        BufferedWriter bw = _cronosPanel.getBufferedWriter();
        if(bw != null){
            try{
                bw.close();
                JOptionPane.showMessageDialog(this, "Retrieved text saved in file "+
                                              _cronosPanel.getBufferedWriterFileName(),
                                              "Saved Text",
                                              JOptionPane.INFORMATION_MESSAGE);
            } catch(Exception e2) {
                JOptionPane.showMessageDialog(this, "Retrieved text not saved in file "+
                                              _cronosPanel.getBufferedWriterFileName()+"\n"+e2,
                                              "Saved Text",
                                              JOptionPane.WARNING_MESSAGE);
            }
        }

        // Disposes the panel's parameters frame before the panel's references are dropped.
        if(_cronosPanel._parametersFrame != null){
            _cronosPanel._parametersFrame.dispose();
        }

        //This section tries to make sure that all the gui elements are released too...

        if (_cronosPanel._waterDailyParams != null) {
            _cronosPanel._waterDailyParams = null;
        }

        if (_cronosPanel._waterRealTimeParams != null) {
            _cronosPanel._waterRealTimeParams = null;
        }

        if (_cronosPanel._waterPeakParams != null) {
            _cronosPanel._waterPeakParams = null;
        }

        if (_cronosPanel._dailyPercentileParams != null) {
            _cronosPanel._dailyPercentileParams = null;
        }

        if (_cronosPanel._monthlyPercentileParams != null) {
            _cronosPanel._monthlyPercentileParams = null;
        }

        if (_cronosPanel._weatherDailyParams != null) {
            _cronosPanel._weatherDailyParams = null;
        }

        if (_cronosPanel._dailyNormalParams != null) {
            _cronosPanel._dailyNormalParams = null;
        }

        if (_cronosPanel._monthlyNormalParams != null) {
            _cronosPanel._monthlyNormalParams = null;
        }

        if (_cronosPanel._regions != null) {
            _cronosPanel._regions = null;
        }

        if (_cronosPanel._stationTableModel != null) {
            _cronosPanel._stationTableModel = null;
        }

        if (_cronosPanel._stationTable != null) {
            _cronosPanel._stationTable = null;
        }

        if (_cronosPanel._dataTables != null) {
            _cronosPanel._dataTables = null;
        }

        if (_cronosPanel._parent != null) {
            _cronosPanel._parent = null;
        }

        if (_cronosPanel._app != null) {
            _cronosPanel._app = null;
        }

        // Prints each of the panel's child components to standard output before the panel is
        // dropped.
        int n = _cronosPanel.getComponentCount();
        for (int i=0; i < n; ++i) {
            Component c  = _cronosPanel.getComponent(i);
            System.out.println(c.toString());
        }

        // From here on, the panel and parent are null, so any later call to a method that uses
        // _cronosPanel without a null check throws NullPointerException.
        _cronosPanel = null;

        _parent = null;

        // The base class finishes the close after the references are dropped. System.gc only
        // requests a collection.
        super.closeDialog();

        System.gc();
    }

    /**
     * Method main
     *
     * @param args a  String[]
     */
    public static void main(String[] args) {
        try {
            // If the system look and feel cannot be set, a message is printed, the
            // disabled-background override is skipped, and the frame still opens with the default
            // look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            UIManager.put("TextField.disabledBackground", UIManager.get("TextField.inactiveBackground"));
        } catch (Exception e) {
            System.out.println("main:error setting look ant field");
        }

        new CronosControlFrame();
    }

}
