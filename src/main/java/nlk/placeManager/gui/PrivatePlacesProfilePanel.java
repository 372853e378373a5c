/*
 * Lets the user manage a list of private places, kept by the place manager module, in four tabbed
 * tables, one per place type: cmapV3, wordnetService, indexer and wsServerV2. initializeValues
 * fills the tables from the module's list, the buttons edit the tables, and okSelected writes the
 * rows of all four tables back to the module. Add and edit run on their own threads: a server
 * dialog is shown again until the entered address passes a check done by a further thread. That
 * check waits at most 30 seconds, and a valid place is then added to the table or replaces the
 * selected row. The module and the message bundle sit in static fields that the static nested
 * classes also read, so a panel must be built before those classes are used.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.placeManager.PlaceInfo;
import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;
import nlk.util.GeneralUtils;

public class PrivatePlacesProfilePanel
    extends ProfilePanel
{

    /**
     * Passes a null settings panel, so checkAndApplyChanges returns true at once and add or edit
     * never asks to apply settings.
     */
    public PrivatePlacesProfilePanel(Module module, CMapSettings cms)
    {
        this(module, cms, null);
    }

    /**
     * Any module that is not a PlaceManagerMod is rejected with IllegalArgumentException before
     * any field is set. The module is stored in a static field, so each new panel replaces the
     * module that every instance and nested class uses.
     */
    public PrivatePlacesProfilePanel(Module module, CMapSettings cms, SettingsProfilePanel spp)
    {
        if(!(module instanceof PlaceManagerMod))
        {
            throw new IllegalArgumentException("module must be an instance of PlaceManagerMod");
        } else
        {
            _pmm = (PlaceManagerMod)module;
            _spp = spp;
            _i18n = new I18N("nlk.placeManager.encodings.PlacesProfilePanel");
            setLayout(new GridBagLayout());
            setBorder(new EmptyBorder(new Insets(0, 13, 0, 13)));
            initComponents();
            return;
        }
    }

    /**
     * Called each time the panel is shown; the tables are emptied first, so repeated calls do not
     * stack duplicate rows. No row is selected after the clear, so edit, remove and properties
     * start disabled.
     */
    public void initializeValues(CoreDialog parent)
    {
        _parentCoreDlg = parent;
        _removeBtn.setEnabled(false);
        _editBtn.setEnabled(false);
        _propertiesBtn.setEnabled(false);
        _placesTbl.clear();
        _wordnetTbl.clear();
        _indexerTbl.clear();
        _websearchTbl.clear();
        PlaceInfo pi;
        for(Enumeration e = _pmm.getPlaceInfoList().elements(); e.hasMoreElements();)
        {
            pi = (PlaceInfo)e.nextElement();
            // The type strings are distinct, so each entry lands in at most one table; an entry
            // whose type is none of the four is shown in no table.
            if(pi.getPlaceType().equals("cmapV3"))
            {
                _placesTbl.addRow(pi);
            }
            if(pi.getPlaceType().equals("wordnetService"))
            {
                _wordnetTbl.addRow(pi);
            }
            if(pi.getPlaceType().equals("indexer"))
            {
                _indexerTbl.addRow(pi);
            }
            if(pi.getPlaceType().equals("wsServerV2"))
            {
                _websearchTbl.addRow(pi);
            }
        }

    }

    /**
     * Gathers the rows in tab order (places, WordNet, indexer, web search) and hands the whole
     * list to the module, which therefore receives only entries that are shown in one of the four
     * tables. Any exception is printed and swallowed, and the method returns null on every path.
     */
    public ModuleEvt okSelected(CoreDialog parent)
        throws Exception
    {
        try
        {
            Vector placesToSave = new Vector();
            for(int i = 0; i < _placesTbl.getRowCount(); i++)
            {
                placesToSave.add(_placesTbl.getRowValue(i));
            }

            for(int i = 0; i < _wordnetTbl.getRowCount(); i++)
            {
                placesToSave.add(_wordnetTbl.getRowValue(i));
            }

            for(int i = 0; i < _indexerTbl.getRowCount(); i++)
            {
                placesToSave.add(_indexerTbl.getRowValue(i));
            }

            for(int i = 0; i < _websearchTbl.getRowCount(); i++)
            {
                placesToSave.add(_websearchTbl.getRowValue(i));
            }

            // The tables are cleared only after the module has accepted the list; if
            // updatePlaceInfoList throws, the rows stay in place.
            _pmm.updatePlaceInfoList(placesToSave);
            _placesTbl.clear();
            _wordnetTbl.clear();
            _indexerTbl.clear();
            _websearchTbl.clear();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds four tables the same way, each with its own single-selection model and its own
     * listener, wraps each in a scroll pane inside a tab, and lays out the description, the tabs
     * and the button row in one grid column.
     */
    private void initComponents()
    {
        JTextArea desTxtArea = new JTextArea(_i18n.getString("description"));
        desTxtArea.setEditable(false);
        desTxtArea.setLineWrap(true);
        desTxtArea.setWrapStyleWord(true);
        desTxtArea.setBackground(getBackground());
        desTxtArea.setFocusable(false);
        desTxtArea.setFont(GeneralUtils.FONT_TAHOMA_11);
        DefaultListSelectionModel defaultListSelectionModel = new DefaultListSelectionModel();
        // Single selection, so getSelectedRowValue refers to at most one row.
        defaultListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        defaultListSelectionModel.addListSelectionListener(new MyListSelectionListener());
        _placesTbl = new PlacesTable(_pmm, "cmapV3", _i18n.getString("nameTblClm"));
        _placesTbl.setIntercellSpacing(new Dimension(0, 0));
        _placesTbl.setSelectionModel(defaultListSelectionModel);
        JScrollPane tblScrollPane = new JScrollPane(_placesTbl);
        tblScrollPane.getViewport().setBackground(Color.WHITE);
        tblScrollPane.setBorder(new EtchedBorder());
        // Fixes only the viewport height at 125 pixels and keeps its preferred width; the same is
        // done for the other three tables.
        tblScrollPane.getViewport().setPreferredSize(new Dimension(tblScrollPane.getViewport().getPreferredSize().width, 125));
        DefaultListSelectionModel wordnetListSelectionModel = new DefaultListSelectionModel();
        wordnetListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        wordnetListSelectionModel.addListSelectionListener(new MyListSelectionListener());
        _wordnetTbl = new PlacesTable(_pmm, "wordnetService", _i18n.getString("wordnetNameTblClm"));
        _wordnetTbl.setIntercellSpacing(new Dimension(0, 0));
        _wordnetTbl.setSelectionModel(wordnetListSelectionModel);
        JScrollPane wordnetTblScrollPane = new JScrollPane(_wordnetTbl);
        wordnetTblScrollPane.getViewport().setBackground(Color.WHITE);
        wordnetTblScrollPane.setBorder(new EtchedBorder());
        wordnetTblScrollPane.getViewport().setPreferredSize(new Dimension(wordnetTblScrollPane.getViewport().getPreferredSize().width, 125));
        DefaultListSelectionModel indexerListSelectionModel = new DefaultListSelectionModel();
        indexerListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        indexerListSelectionModel.addListSelectionListener(new MyListSelectionListener());
        _indexerTbl = new PlacesTable(_pmm, "indexer", _i18n.getString("indexerNameTblClm"));
        _indexerTbl.setIntercellSpacing(new Dimension(0, 0));
        _indexerTbl.setSelectionModel(indexerListSelectionModel);
        JScrollPane indexerTblScrollPane = new JScrollPane(_indexerTbl);
        indexerTblScrollPane.getViewport().setBackground(Color.WHITE);
        indexerTblScrollPane.setBorder(new EtchedBorder());
        indexerTblScrollPane.getViewport().setPreferredSize(new Dimension(indexerTblScrollPane.getViewport().getPreferredSize().width, 125));
        DefaultListSelectionModel websearchListSelectionModel = new DefaultListSelectionModel();
        websearchListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        websearchListSelectionModel.addListSelectionListener(new MyListSelectionListener());
        _websearchTbl = new PlacesTable(_pmm, "wsServerV2", _i18n.getString("websearchNameTblClm"));
        _websearchTbl.setIntercellSpacing(new Dimension(0, 0));
        _websearchTbl.setSelectionModel(websearchListSelectionModel);
        JScrollPane websearchTblScrollPane = new JScrollPane(_websearchTbl);
        websearchTblScrollPane.getViewport().setBackground(Color.WHITE);
        websearchTblScrollPane.setBorder(new EtchedBorder());
        websearchTblScrollPane.getViewport().setPreferredSize(new Dimension(websearchTblScrollPane.getViewport().getPreferredSize().width, 125));
        // Lookups of the current table go through the type string of the table in the selected
        // tab, not through the tab index, so reordering tabs does not change which table the
        // buttons act on.
        _tabPane = new JTabbedPane();
        _tabPane.add(_i18n.getString("placesTabTitle"), tblScrollPane);
        _tabPane.add(_i18n.getString("wordnetTabTitle"), wordnetTblScrollPane);
        _tabPane.add(_i18n.getString("indexerTabTitle"), indexerTblScrollPane);
        _tabPane.add(_i18n.getString("websearchTabTitle"), websearchTblScrollPane);
        MyActionListener al = new MyActionListener();
        _addBtn = new JButton(_i18n.getString("addBtn"));
        _addBtn.setMargin(new Insets(_addBtn.getMargin().top, 14, _addBtn.getMargin().bottom, 14));
        _addBtn.setActionCommand("add");
        _addBtn.addActionListener(al);
        _editBtn = new JButton(_i18n.getString("editBtn"));
        _editBtn.setMargin(new Insets(_editBtn.getMargin().top, 14, _editBtn.getMargin().bottom, 14));
        _editBtn.setEnabled(false);
        _editBtn.setActionCommand("edit");
        _editBtn.addActionListener(al);
        _removeBtn = new JButton(_i18n.getString("removeBtn"));
        _removeBtn.setMargin(new Insets(_removeBtn.getMargin().top, 14, _removeBtn.getMargin().bottom, 14));
        _removeBtn.setEnabled(false);
        _removeBtn.setActionCommand("remove");
        _removeBtn.addActionListener(al);
        _propertiesBtn = new JButton(_i18n.getString("propertiesBtn"));
        _propertiesBtn.setMargin(new Insets(_propertiesBtn.getMargin().top, 14, _propertiesBtn.getMargin().bottom, 14));
        _propertiesBtn.setEnabled(false);
        _propertiesBtn.setActionCommand("properties");
        _propertiesBtn.addActionListener(al);
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel buttonPnl = new JPanel(new GridBagLayout());
        // Both buttons after the first get an 11-pixel left gap.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 0, 0);
        buttonPnl.add(_addBtn, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, 11, 0, 0);
        buttonPnl.add(_editBtn, gbc);
        gbc.gridx = 2;
        gbc.insets = new Insets(0, 11, 0, 0);
        buttonPnl.add(_removeBtn, gbc);
        // A new constraints object resets gridx and the other settings left over from the button
        // panel.
        gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.weightx = 1.0D;
        gbc.weighty = 0.0D;
        // The description takes no extra vertical space because weighty is 0.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(desTxtArea, gbc);
        // The tab pane sits in row 1 with weighty 1, so it takes all extra vertical space when the
        // dialog grows.
        gbc.gridy++;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        gbc.insets = new Insets(10, 0, 0, 0);
        add(_tabPane, gbc);
        // The button row, in grid row 2.
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(13, 0, 0, 0);
        gbc.weightx = 0.0D;
        gbc.weighty = 0.0D;
        gbc.gridx = 0;
        gbc.gridy = 2;
        add(buttonPnl, gbc);
        // On a tab switch, edit and remove follow the new table's selected row, enabled only for
        // a private entry, as on a selection change.
        _tabPane.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e)
            {
                PlaceInfo pi = getSelectedTable().getSelectedRowValue();
                boolean enable = pi != null && pi.isPrivate();
                _editBtn.setEnabled(enable);
                _removeBtn.setEnabled(enable);
            }

        });
    }

    /**
     * Stops without opening a dialog when the user declines pending scope or SSL changes. The
     * dialog and the check then run on a new thread, not on the thread that handled the click.
     */
    private void doAdd()
    {
        if(checkAndApplyChanges())
        {
            String selectedPlaceType = getSelectedPlaceType();
            MyAddPlaceThread apt = new MyAddPlaceThread(selectedPlaceType);
            apt.start();
        }
    }

    /**
     * Same gate as doAdd; the thread reads the selected row itself when it runs.
     */
    private void doEdit()
    {
        if(checkAndApplyChanges())
        {
            String selectedPlaceType = getSelectedPlaceType();
            EditPlaceThread ept = new EditPlaceThread(selectedPlaceType);
            ept.start();
        }
    }

    private void doRemove()
    {
        // Reached only through the remove button, which is enabled only while the current tab has
        // a private row selected, so pi is expected to be non-null.
        PlaceInfo pi = getSelectedPlaceInfo();
        String placeType = pi.getPlaceType();
        String title = "";
        if(placeType.equals("cmapV3"))
        {
            title = _i18n.getString("remWrngTitle");
        }
        if(placeType.equals("wordnetService"))
        {
            title = _i18n.getString("wordnetRemWrngTitle");
        }
        if(placeType.equals("indexer"))
        {
            title = _i18n.getString("indexerRemWrngTitle");
        }
        if(placeType.equals("wsServerV2"))
        {
            title = _i18n.getString("websearchRemWrngTitle");
        }
        String options[] = {
            _i18n.getString("yesOpt"), _i18n.getString("noOpt")
        };
        // The options are Yes then No with No as the default, so a result of 0 means Yes; any
        // other result, such as closing the dialog, keeps the row.
        int result = (new CoreOptionPane(title, _i18n.getString("removeMsg", new String[] {
            pi.getPlaceName()
        }), _parentCoreDlg, options, options[1])).showMessage();
        if(result == 0)
        {
            getSelectedTable().deleteSelectedRow();
        }
        _addBtn.requestFocus();
    }

    private static final String ADD_ACTION = "add";
    private static final String EDIT_ACTION = "edit";
    private static final String REMOVE_ACTION = "remove";
    private static final String PROPERTIES_ACTION = "properties";
    /**
     * Static, so the static nested classes PlaceValidator, AddPlaceThread and CheckPlaceThread can
     * reach the module; it holds whatever module the last constructed panel received.
     */
    private static PlaceManagerMod _pmm;
    private JButton _addBtn;
    private JButton _removeBtn;
    private JButton _editBtn;
    private JButton _propertiesBtn;
    private SettingsProfilePanel _spp;
    private CoreDialog _parentCoreDlg;
    /**
     * Static for the same reason as the module; it is set again by each constructor with the same
     * bundle name.
     */
    protected static I18N _i18n;
    protected PlacesTable _placesTbl;
    protected PlacesTable _wordnetTbl;
    protected PlacesTable _indexerTbl;
    protected PlacesTable _websearchTbl;
    private JTabbedPane _tabPane;
    /**
     * Port prefilled in the add dialog for cmapV3 places and for any type not matched below; the
     * next three are the prefills for the other three types and DEFAULT_WS_PORT the prefilled web
     * server port.
     */
    public static final int DEFAULT_PORT = 4447;
    public static final int DEFAULT_WORDNET_PORT = 5000;
    public static final int DEFAULT_INDEXER_PORT = 31099;
    public static final int DEFAULT_WEBSEARCH_PORT = 4999;
    public static final int DEFAULT_WS_PORT = 80;

    /**
     * Maps a failed check code to a warning: 1 for a place that did not answer, 2 for the
     * connection mode, 3 for the scope, with the module's current scope in the text. Any other
     * code shows no dialog and only prints to standard output.
     */
    private static void showCheckPlaceErrorMessage(String title, int errorCode, Component parent)
    {
        String errorMsg = null;
        if(errorCode == 2)
        {
            errorMsg = _i18n.getString("invalidConnModeMsg");
        }
        if(errorCode == 3)
        {
            errorMsg = _i18n.getString("invalidScopeMsg", new String[] {
                _pmm.getScope()
            });
        }
        if(errorCode == 1)
        {
            errorMsg = _i18n.getString("invalidPlaceIsDownMsg");
        }
        if(errorMsg != null)
        {
            CoreOptionPane.showMessageDialog(parent, errorMsg, title, CoreOptionPane.WARNING_MESSAGE);
        } else
        {
            System.out.println("Nothing to show.");
        }
    }

    /**
     * Returns false only when pending scope or SSL changes are declined; an accepted apply is
     * done before it returns true.
     */
    private boolean checkAndApplyChanges()
    {
        if(_spp == null)
        {
            return true;
        }
        // Two settings are compared against the module: the scope string and the SSL-only flag.
        boolean isAnyChangePending = false;
        if(!_spp.getScope().equals(_pmm.getScope()))
        {
            isAnyChangePending = true;
        }
        // XOR is true only when the flags differ; for example SSL-only true and secure mode false
        // gives true, so a confirm is needed.
        if(_spp.getSSLOnly() ^ _pmm.getSecureMode())
        {
            isAnyChangePending = true;
        }
        if(isAnyChangePending)
        {
            if(CoreOptionPane.showConfirmDialog(this, _i18n.getString("applyChangesMsg")) == CoreOptionPane.YES_OPTION)
            {
                // The settings are applied before the add or edit starts, as OK applies them
                // before it saves the tables; the tables keep the rows and the selection the
                // dialog has not saved yet.
                _spp.applyChanges();
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return true;
        }
    }

    /**
     * Relies on each tab holding a JScrollPane whose view is a PlacesTable, as initComponents
     * builds them; another component in a tab would make these casts throw ClassCastException.
     */
    private String getSelectedPlaceType()
    {
        JScrollPane component = (JScrollPane)_tabPane.getSelectedComponent();
        PlacesTable placesTbl = (PlacesTable)component.getViewport().getView();
        return placesTbl.getPlacesType();
    }

    /**
     * Returns null for a type outside the four, which callers do not check.
     */
    private PlacesTable getSelectedTable()
    {
        String selectedPlaceType = getSelectedPlaceType();
        if(selectedPlaceType.equals("cmapV3"))
        {
            return _placesTbl;
        }
        if(selectedPlaceType.equals("wordnetService"))
        {
            return _wordnetTbl;
        }
        if(selectedPlaceType.equals("indexer"))
        {
            return _indexerTbl;
        }
        if(selectedPlaceType.equals("wsServerV2"))
        {
            return _websearchTbl;
        }else{
            return null;
        }
    }

    /**
     * Null when the current tab has no selected row.
     */
    private PlaceInfo getSelectedPlaceInfo()
    {
        return getSelectedTable().getSelectedRowValue();
    }

    private class MyActionListener
        implements ActionListener
    {

        /**
         * The commands are the strings set on the buttons in initComponents; at most one branch
         * runs, and the properties command only prints a line.
         */
        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();
            if(command.equals(ADD_ACTION))
            {
                doAdd();
            }
            if(command.equals(EDIT_ACTION))
            {
                doEdit();
            }
            if(command.equals(REMOVE_ACTION))
            {
                doRemove();
            }
            if(command.equals(PROPERTIES_ACTION))
            {
                System.out.println("This function has not been implemented yet.");
            }
        }

    }

    private class MyListSelectionListener
        implements ListSelectionListener
    {

        /**
         * Intermediate events while a selection is being dragged are ignored. It reads the table
         * of the current tab rather than the event's source, and enables edit and remove only for
         * a private entry, so non-private rows cannot be changed or deleted from this panel.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            PlacesTable placesTbl = getSelectedTable();
            if(!e.getValueIsAdjusting())
            {
                PlaceInfo pi = placesTbl.getSelectedRowValue();
                if(pi != null)
                {
                    boolean enable = pi.isPrivate();
                    _editBtn.setEnabled(enable);
                    _removeBtn.setEnabled(enable);
                } else
                {
                    _editBtn.setEnabled(false);
                    _removeBtn.setEnabled(false);
                }
            }
        }

    }


    /**
     * Edits the row selected in the current tab: the server dialog is prefilled from that entry,
     * and each OK builds a new entry whose name equals the host name and which keeps the old
     * preferred and private flags; an entry equal to the old one ends the loop without a check and
     * leaves the row as it was.
     */
    private class EditPlaceThread extends PlaceValidator
    {

        public void run()
        {
            String title = "";
            if(_placeType.equals("cmapV3"))
            {
                title = _i18n.getString("edtDlgTitle");
            }
            if(_placeType.equals("wordnetService"))
            {
                title = _i18n.getString("wordnetEdtDlgTitle");
            }
            if(_placeType.equals("indexer"))
            {
                title = _i18n.getString("indexerEdtDlgTitle");
            }
            if(_placeType.equals("wsServerV2"))
            {
                title = _i18n.getString("websearchEdtDlgTitle");
            }
            ServerDialog sl = new ServerDialog(_parentCoreDlg, title);
            // The selection is read on this thread when it starts; a null selection here would
            // make the next line throw NullPointerException.
            PlaceInfo old = getSelectedPlaceInfo();
            sl.setInetHostName(old.getInetHostName());
            sl.setPort(old.getPort());
            sl.setWebServerPort(old.getWebServerPort());
            // The dialog is shown again until a check succeeds. Any return value other than OK_SELECTED
            // closes it without touching the table.
            while(sl.showDialog() == ServerDialog.OK_SELECTED) 
            {
                String inetHostName = sl.getInetHostName();
                // The status starts as "havent_tried"; when the check succeeds, checkPlace may
                // replace this entry with one built from the module's last checked server.
                PlaceInfo newPlaceInfo = new PlaceInfo(_placeType, inetHostName, inetHostName, sl.getPort(), sl.getWebServerPort(), "havent_tried", old.isPreferred(), old.isPrivate());
                if(newPlaceInfo.equals(old) || checkPlace(title, newPlaceInfo, _parentCoreDlg))
                {
                    break;
                }
            }

            sl.dispose();
        }

        /**
         * Replaces the row selected in the current tab at the moment the check succeeds.
         */
        public void acceptPlace(PlaceInfo pi)
        {
            getSelectedTable().setSelectedRowValue(pi);
        }

        private String _placeType;

        public EditPlaceThread(String placeType)
        {
            setName("PrivatePlacesProfilePanel.EditPlaceThread");
            _placeType = placeType;
        }
    }


    /**
     * Base for threads that run a server dialog loop: subclasses call checkPlace for each entered
     * place, and checkPlace calls acceptPlace once, only when the check passes.
     */
    public static abstract class PlaceValidator extends Thread
    {

        public abstract void run();

        public abstract void acceptPlace(PlaceInfo placeinfo);

        /**
         * Returns true only when the check reports code 0. A negative code, which stays at its
         * initial -1 when the user cancels before any answer, returns false with no message; a
         * positive code shows the matching warning and returns false.
         */
        public boolean checkPlace(String title, PlaceInfo placeInfo, CoreDialog parent)
        {
            final CheckPlaceThread cpt = new CheckPlaceThread(placeInfo);
            String pgrsDlgMsg;
            if(placeInfo.getPlaceType().equals("cmapV3"))
            {
                pgrsDlgMsg = _i18n.getString("contactingPlaceMsg");
            } else
            {
                pgrsDlgMsg = _i18n.getString("contactingServerMsg");
            }
            final CoreProgressDialog pgrsDlg = new CoreProgressDialog(title, pgrsDlgMsg, null, 1, parent);
            pgrsDlg.setModal(true);
            pgrsDlg.addCancelActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e)
                {
                    // Cancel only marks the check as finished and wakes the waiting thread; the
                    // check itself keeps running and its later result is not read.
                    cpt.cancel();
                }

            });
            pgrsDlg.showDialog(1, true);
            // The check thread starts after the progress dialog has been asked to show, and
            // getErrorCode then blocks this thread until the check ends, is cancelled or times
            // out.
            cpt.start();
            int errorCode = cpt.getErrorCode();
            pgrsDlg.dispose();
            if(errorCode < 0)
            {
                return false;
            }
            if(errorCode != 0)
            {
                PrivatePlacesProfilePanel.showCheckPlaceErrorMessage(title, errorCode, parent);
                return false;
            }
            // Taken from the module after a passing check; when it exists, the accepted entry is
            // rebuilt from it with status "up" and with the preferred and private flags of the
            // entry that was entered.
            ServerInfo si = PrivatePlacesProfilePanel._pmm.getLastCheckedServerInfo();
            if(si != null)
            {
                si.setStatus("up");
                si.setPreferred(placeInfo.isPreferred());
                placeInfo = new PlaceInfo(si, placeInfo.isPrivate());
            }
            acceptPlace(placeInfo);
            return true;
        }
    }


    /**
     * Adds each accepted place as a new row of the table in the current tab, using the panel's
     * dialog as the owner of its dialogs.
     */
    private class MyAddPlaceThread extends AddPlaceThread
    {

        public void acceptPlace(PlaceInfo pi)
        {
            getSelectedTable().addRow(pi);
        }

        public MyAddPlaceThread(String placeType)
        {
            super(_parentCoreDlg, placeType);
        }
    }


    /**
     * Add dialog loop: the title, default name and port come from the place type, and each OK
     * builds a preferred, private entry with status "havent_tried" and checks it. A passing check
     * adds it through acceptPlace and ends the loop; Cancel ends it with nothing added.
     */
    public static abstract class AddPlaceThread extends PlaceValidator
    {

        public void run()
        {
            String dlgTitle = "";
            String placeName = "";
            // The cmapV3 port is also used for any unknown type.
            int port = DEFAULT_PORT;
            if(_placeType.equals("cmapV3"))
            {
                dlgTitle = _i18n.getString("addDlgTitle");
                placeName = _i18n.getString("defaultPlaceName");
            }
            if(_placeType.equals("wordnetService"))
            {
                dlgTitle = _i18n.getString("wordnetAddDlgTitle");
                placeName = _i18n.getString("defaultWordnetName");
                port = DEFAULT_WORDNET_PORT;
            }
            if(_placeType.equals("indexer"))
            {
                dlgTitle = _i18n.getString("indexerAddDlgTitle");
                placeName = _i18n.getString("defaultIndexerName");
                port = DEFAULT_INDEXER_PORT;
            }
            if(_placeType.equals("wsServerV2"))
            {
                dlgTitle = _i18n.getString("websearchAddDlgTitle");
                placeName = _i18n.getString("defaultWebSearchName");
                port = DEFAULT_WEBSEARCH_PORT;
            }
            ServerDialog sl = new ServerDialog(_parent, dlgTitle);
            // The dialog starts with an empty host, the type's default port and web server port
            // 80.
            sl.setInetHostName("");
            sl.setPort(port);
            sl.setWebServerPort(DEFAULT_WS_PORT);
            while(sl.showDialog() == ServerDialog.OK_SELECTED) 
            {
                PlaceInfo newPlaceInfo = new PlaceInfo(_placeType, placeName, sl.getInetHostName(), sl.getPort(), sl.getWebServerPort(), "havent_tried", true, true);
                if(checkPlace(dlgTitle, newPlaceInfo, _parent))
                {
                    break;
                }
            }

            sl.dispose();
        }

        private String _placeType;
        private CoreDialog _parent;

        /**
         * With no type given, the add dialog is the one for cmapV3 places.
         */
        public AddPlaceThread(CoreDialog parent)
        {
            this(parent, "cmapV3");
        }

        public AddPlaceThread(CoreDialog parent, String placeType)
        {
            setName("PrivatePlacesProfilePanel.AddPlaceThread");
            _placeType = placeType;
            _parent = parent;
        }
    }


    /**
     * Runs one module check on its own thread and lets another thread wait for the result with a
     * timeout. The code is -1 until set, 0 means the place passed and 1 to 3 select a warning in
     * showCheckPlaceErrorMessage.
     */
    public static class CheckPlaceThread extends Thread
    {

        public void run()
        {
            // The code is stored before the finished flag is set, so a waiter woken by cancel
            // reads the check's result and not -1.
            setErrorCode(PrivatePlacesProfilePanel._pmm.checkPlace(_pi));
            cancel();
        }

        // Waits for the check to finish; after 30 seconds without an answer the place is reported as down (1).
        public int getErrorCode()
        {
            // Each wait lasts at most 30000 ms. For example, a check answering after 5 seconds
            // wakes the waiter with finished set, so the loop ends and the check's code is
            // returned; no answer within 30000 ms sets code 1 and leaves the loop. A wake-up after
            // less than the full wait with finished still false, or an interrupt, which is
            // ignored, starts a new full wait.
            int timeoutThreshold = 30000;
            synchronized(_lock)
            {
                while(!_finished)
                {
                    try
                    {
                        long startTime = System.currentTimeMillis();
                        _lock.wait(timeoutThreshold);
                        if(System.currentTimeMillis() - startTime >= timeoutThreshold)
                        {
                            setErrorCode(1);
                            break;
                        }
                    }
                    catch(InterruptedException e)
                    {
                    }
                }

            }
            return _errorCode;
        }

        /**
         * Guarded by the same lock as the finished flag, so the waiting thread sees the code once
         * it is woken.
         */
        public void setErrorCode(int errorCode)
        {
            synchronized(_lock)
            {
                _errorCode = errorCode;
            }
        }

        /**
         * Used both by run when the check returns and by the Cancel button; either way every
         * waiter is woken and getErrorCode returns the code stored so far.
         */
        public void cancel()
        {
            synchronized(_lock)
            {
                _finished = true;
                _lock.notifyAll();
            }
        }

        private PlaceInfo _pi;
        private int _errorCode;
        private boolean _finished;
        /**
         * Guards the error code and the finished flag, and is the monitor on which getErrorCode
         * waits.
         */
        private Object _lock;

        public CheckPlaceThread(PlaceInfo pi)
        {
            super("PrivatePlacesProfilePanel.CheckPlacesThread");
            _lock = new Object();
            _pi = pi;
            _finished = false;
            // -1 marks that no result has arrived yet; checkPlace treats any negative code as a
            // silent failure.
            _errorCode = -1;
        }
    }

}
