package nlk.SearchTab;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import core.base.Core;
import core.base.Module;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.indexer.BaseSearch;
import nlk.indexer.CMQuery;
import nlk.indexer.CellTextArea;
import nlk.indexer.IndexerMod;
import nlk.indexer.ResultTable;
import nlk.indexer.ResultTableModel;
import nlk.placeManager.PlaceManagerMod;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.CMapSettings;

public class SearchTabPanel extends BaseSearch implements QueryPanelListener {
    private JList orderSpecs;
    private JButton searchButton;
    private JButton stopButton;
    private JButton button3;
    private JPanel resultProcessPanel;
    private JPanel processStepPanel;
    private JProgressBar progressBar1;
    private JTextField issuedQuery;
    public JPanel mainPanel;
    private JComboBox querySelector;
    private JPanel searchProcessPanel;
    private JPanel sortPanel;
    private JPanel resultPanel;
    private JPanel topPanel;
    private JLabel querySalutation;
    private JLabel numberOfPagesLabel;
    private JLabel previousLabel;
    private JLabel nextLabel;
    private JComboBox comboBox1;
    private JPanel qpContainer;
    private QueryPanel _qp;
    private Thread _runner;

    public SearchTabPanel(Core core, Module mod) {
        super(core, mod);
        $$$setupUI$$$(); //Initialize components so that they can be accessed

        _qp = new QueryPanel();
        _qp.addListener(this);
        qpContainer.add(_qp, BorderLayout.CENTER);

        _results = new ResultTable();
        _results.setShowGrid(false);
        _results.setRowHeight(80);
        _results.setDefaultRenderer(CellTextArea.class, new nlk.indexer.CellAreaRenderer());
        _rtm = new ResultTableModel(IndexerMod.getIndexerMod()._i18n);
        _results.setModel(_rtm);
        resultPanel.add(_results, BorderLayout.CENTER);

        String[] resultTypeOrderSpecs = {"Concept Maps", "Discussion Threads", "Images", "Knowledge Models", "Knowledge Soups", "Movies", "Folders", "Sounds", "Text Files"};
        String[] placeOrderSpecs = {"My Cmaps", "Public Cmaps", "Example Lab Internal"};

        //Hide the result controls and the order list, and stop the progress bar
        resultProcessPanel.setVisible(false);
        progressBar1.setIndeterminate(false);
        orderSpecs.setVisible(false);

        //Mouse event when Previous is clicked.
        previousLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                System.out.println("You clicked Previous");
            }
        });

        //Registers a listener
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("You clicked on Search button");
                SearchTabPanel.this.resultProcessPanel.setVisible(false);
                SearchTabPanel.this.searchProcessPanel.setVisible(true);
                runQuery();
            }
        });

        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                System.out.println("You clicked on Stop button");
                SearchTabPanel.this.searchProcessPanel.setVisible(false);
                SearchTabPanel.this.progressBar1.setIndeterminate(false);
                SearchTabPanel.this.resultProcessPanel.setVisible(true);
                if (_runner != null && _runner.isAlive())
                    stopQuery();
            }
        });
        querySelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                System.out.println("You selected item " + ((JComboBox) actionEvent.getSource()).getSelectedItem());
            }
        });
        comboBox1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                String comboBoxValue = (String) ((JComboBox) actionEvent.getSource()).getSelectedItem();
                System.out.println("You selected item " + comboBoxValue);

                if (comboBoxValue.equals("Score")) {
                    SearchTabPanel.this.orderSpecs.setVisible(false);
                } else if (comboBoxValue.equals("Result Type")) {
                    SearchTabPanel.this.orderSpecs.setListData(resultTypeOrderSpecs);
                    SearchTabPanel.this.orderSpecs.setVisible(true);
                } else if (comboBoxValue.equals("Place")) {
                    SearchTabPanel.this.orderSpecs.setListData(placeOrderSpecs);
                    SearchTabPanel.this.orderSpecs.setVisible(true);
                } else if (comboBoxValue.equals("Worker")) {
                    SearchTabPanel.this.orderSpecs.setVisible(false);
                }
            }
        });
        nextLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                System.out.println("You clicked next");
            }
        });
    }

    public static void main(String[] args) throws Exception {
        // The searches go through the modules of My Cmaps and of the places, on a core with the program's settings
        Core core = new Core(new CMapSettings(System.getProperty("user.home") + File.separator + ".conceptmaps"));
        core.addModule(new ResourceManagerMod());
        core.addModule(new PlaceManagerMod());
        core.start();
        new IndexerMod(); // the index of My Cmaps
        JFrame frame = new JFrame();
        frame.setSize(700, 550);
        SearchTabPanel gui = new SearchTabPanel(null, null);
        frame.getContentPane().add(gui.mainPanel);
        frame.setVisible(true);
    }


    private void createUIComponents() {
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(5, 5, 5, 5), -1, -1));
        resultPanel = new JPanel();
        resultPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add(resultPanel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        orderSpecs = new JList();
        final DefaultListModel defaultListModel1 = new DefaultListModel();
        defaultListModel1.addElement("Concept Map");
        defaultListModel1.addElement("Images");
        defaultListModel1.addElement("PDFS");
        defaultListModel1.addElement("Discussion Threads");
        orderSpecs.setModel(defaultListModel1);
        mainPanel.add(orderSpecs, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(150, 50), null, 0, false));
        topPanel = new JPanel();
        topPanel.setLayout(new GridLayoutManager(3, 5, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(topPanel, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null, 0, false));
        querySalutation = new JLabel();
        querySalutation.setText("Type your Query");
        topPanel.add(querySalutation, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        searchButton = new JButton();
        searchButton.setText("Search");
        topPanel.add(searchButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        processStepPanel = new JPanel();
        processStepPanel.setLayout(new GridLayoutManager(2, 4, new Insets(0, 0, 0, 0), -1, -1));
        topPanel.add(processStepPanel, new GridConstraints(1, 0, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null, 0, false));
        resultProcessPanel = new JPanel();
        resultProcessPanel.setLayout(new GridLayoutManager(1, 7, new Insets(0, 0, 0, 0), -1, -1));
        processStepPanel.add(resultProcessPanel, new GridConstraints(0, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null, 0, false));
        numberOfPagesLabel = new JLabel();
        numberOfPagesLabel.setText("1 2 3 4 ... 15");
        resultProcessPanel.add(numberOfPagesLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        previousLabel = new JLabel();
        previousLabel.setText("<<");
        resultProcessPanel.add(previousLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        nextLabel = new JLabel();
        nextLabel.setText(">>");
        resultProcessPanel.add(nextLabel, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        resultProcessPanel.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        final Spacer spacer2 = new Spacer();
        resultProcessPanel.add(spacer2, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        comboBox1 = new JComboBox();
        final DefaultComboBoxModel defaultComboBoxModel1 = new DefaultComboBoxModel();
        defaultComboBoxModel1.addElement("Score");
        defaultComboBoxModel1.addElement("Result Type");
        defaultComboBoxModel1.addElement("Place");
        defaultComboBoxModel1.addElement("Worker");
        comboBox1.setModel(defaultComboBoxModel1);
        resultProcessPanel.add(comboBox1, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("Order by:");
        resultProcessPanel.add(label1, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        searchProcessPanel = new JPanel();
        searchProcessPanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1));
        searchProcessPanel.setEnabled(true);
        processStepPanel.add(searchProcessPanel, new GridConstraints(1, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        progressBar1 = new JProgressBar();
        progressBar1.setEnabled(false);
        progressBar1.setIndeterminate(true);
        searchProcessPanel.add(progressBar1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        querySelector = new JComboBox();
        final DefaultComboBoxModel defaultComboBoxModel2 = new DefaultComboBoxModel();
        defaultComboBoxModel2.addElement("Select the Query to View:");
        defaultComboBoxModel2.addElement("Web Search");
        defaultComboBoxModel2.addElement("Local Search");
        defaultComboBoxModel2.addElement("Index Server");
        defaultComboBoxModel2.addElement("Private Server");
        querySelector.setModel(defaultComboBoxModel2);
        querySelector.setToolTipText("Choose the type of query to view");
        searchProcessPanel.add(querySelector, new GridConstraints(0, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        issuedQuery = new JTextField();
        searchProcessPanel.add(issuedQuery, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null, 0, false));
        qpContainer = new JPanel();
        qpContainer.setLayout(new BorderLayout(0, 0));
        topPanel.add(qpContainer, new GridConstraints(0, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, null, null, 0, false));
        sortPanel = new JPanel();
        sortPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(sortPanel, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null, 0, false));
        stopButton = new JButton();
        stopButton.setText("Stop");
        sortPanel.add(stopButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null, 0, false));
        button3 = new JButton();
        button3.setText("Button");
        sortPanel.add(button3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null, 0, false));
        final Spacer spacer4 = new Spacer();
        sortPanel.add(spacer4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    public class QueryRunner implements Runnable {
        public void run() {
            System.out.println("You typed " + getQuery());

            final Vector v = new Vector();

            CMQuery.submitAll(SearchTabPanel.this.getSearchSpec(), v);

            // The query box, the progress and the rows change on the event thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    SearchTabPanel.this._qp._tf.addItem(SearchTabPanel.this.getQuery());

                    SearchTabPanel.this.startSearch(false);

                    SearchTabPanel.this._rtm.addResults(v);
                }
            });
        }
    }

    public void runQuery() {
        startProgress();
        _rtm.clear();

        (_runner = new Thread(new SearchTabPanel.QueryRunner())).start();
    } // runQuery()

    public void stopQuery() {
        if (_runner != null)
            _runner.interrupt();
        _rtm.clear();
        _results.invalidate();

        stopProgress();
    }

    public String getQuery() {
        return (_qp.getQuery());
    }

    public boolean setLocal(boolean b) {
        return (_qp.setLocal(b));
    }

    public boolean setPlaces(boolean b) {
        return (_qp.setPlaces(b));
    } // setPlaces()

    public boolean setWeb(boolean b) {
        return (_qp.setWeb(b));
    }

    public boolean searchLocal() {
        return (_qp.searchLocal());
    } // searchLocal()

    public boolean searchPlaces() {
        return (_qp.searchPlaces());
    }

    public boolean searchWeb() {
        return (_qp.searchWeb());
    }

    public boolean isSearchRestricted() {
        return (_qp.isSearchRestricted());
    }

    public Vector getRestrictedLocations() {
        return (new Vector());
    }

    public boolean isPlacesRestriction() {
        return (false);
    }

    public boolean isMyCmapsRestriction() {
        return (false);
    }

    public boolean isTypeRestricted() {
        return (!_qp._typeMenuItems[0].isSelected());
    }

    public Vector getTypeRestrictions() {
        return (_qp.getSelected(_qp._typeMenuItems));
    } // getTypeRestrictions()

    public boolean isFieldRestricted() {
        return (!_qp._fieldMenuItems[0].isSelected());
    }

    public Vector getFieldRestrictions() {
        return (_qp.getSelected(_qp._fieldMenuItems));
    }

    public void setSearchMsg(String msg) {

    } // setSearchMsg()

    public void startProgress() {
        progressBar1.setIndeterminate(true);
    } // startProgress()

    public void stopProgress() {
        progressBar1.setIndeterminate(false);
    }


}
