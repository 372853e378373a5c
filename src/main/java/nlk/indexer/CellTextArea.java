package nlk.indexer;

import javax.swing.JTextArea;

/** Text of several lines in a table cell, wrapped at words. */
public class CellTextArea extends JTextArea {
	public CellTextArea() {
		setLineWrap(true);
		// Line wrap must be on for word wrap to matter. With both set, lines break between words,
		// not inside them.
		setWrapStyleWord(true);
	}
}
