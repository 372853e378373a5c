package nlk.indexer;

import javax.swing.JTable;

/** The table of the results of a search (a ResultTableModel). */
public class ResultTable extends JTable {
}
