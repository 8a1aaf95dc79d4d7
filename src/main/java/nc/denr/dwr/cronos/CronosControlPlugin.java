/*
 * Registers an import menu item with the DSSVue list window and, when the item is chosen, opens
 * the download frame for the currently selected DSS file. The item is disabled while that frame is
 * open, and the frame's closeDialog enables it again by matching its text against pluginName.
 */
package nc.denr.dwr.cronos;

import hec.dssgui.CombinedDataManager;
import hec.dssgui.ListSelection;
import hec.dssgui.plugins.ImportPlugin;

import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class CronosControlPlugin extends ImportPlugin {
    /**
     * Used as the menu item text. The frame finds the item by this text, ignoring case, to
     * re-enable it.
     */
    public static String pluginName = "NC DWR CRONOS";

    public static void main(Object[] args) {

        UIManager.put("TextField.disabledBackground", UIManager.get("TextField.inactiveBackground"));

        // The host passes its list window as the first argument; any other type makes this cast
        // fail.
        final ListSelection listSelection = (ListSelection) args[0];

        final JMenuItem importMenu = new JMenuItem(pluginName);
        importMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                // The selected DSS file name is also used as the frame's current directory. The
                // frame opens only if a name is set, the file is open and it is writable.
                String currentDirectory = listSelection.getDSSFilename();
                if (currentDirectory == null || currentDirectory.length() == 0) {
                    JOptionPane.showMessageDialog(listSelection, "Please select a DSS File",
                            "No File Selected", JOptionPane.WARNING_MESSAGE);
                    return;
                }

                CombinedDataManager dataManager = listSelection.getDataManager();
                if (!dataManager.fileOpened()) {
                    JOptionPane.showMessageDialog(listSelection, "HEC-DSS file not open.",
                            "Unable to Write", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (!dataManager.writeAccess()) {
                    JOptionPane.showMessageDialog(listSelection, "No write access to file.",
                            "Unable to Write", JOptionPane.WARNING_MESSAGE);
                    return;
                }

                final CronosControlFrame controlFrame = new CronosControlFrame(listSelection);

                controlFrame.setCurrentDirectory(currentDirectory);
                controlFrame.addObserver(listSelection);
                controlFrame.setVisible(true);
                // Keeps the menu from opening a second frame until closeDialog re-enables it.
                importMenu.setEnabled(false);
            }
        });
        listSelection.registerImportPlugin(null, importMenu, "");
    }

    /**
     * Always returns false; file import is not handled here.
     */
    public boolean importFiles(File[] files) {
        return false;
    }
}
