/*
 * Supplies the "Search" tab for the folder browser. The constructor loads the tab icons, takes the
 * main panel of a new SearchTabPanel as the display component, and prepares a busy spinner. The
 * spinner is a label whose icon a Swing timer swaps between two images while startTimer has it
 * running. The label sits in a title bar panel that is only built on first request. stopTimer
 * halts the timer and then swaps in a new one, so startTimer must come after the constructor has
 * run.
 */
package nlk.SearchTab;

import core.base.Core;
import core.base.Module;
import core.exception.ImageNotFoundXcp;
import core.util.ImageLoader;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import nlk.folderBrowser.FolderBrowserTab;
import nlk.indexer.PropSidePanel;

public class SearchTab implements FolderBrowserTab {

	private ImageIcon _smallSearchIcon;
	private ImageIcon _bigSearchIcon;
	private JPanel _searchViewPanel;

	private Timer _timer;
	/**
	 * Starts false while _busy shows the first icon. The first tick therefore sets that same icon
	 * again and flips the flag, so the second image first appears 500 ms after startTimer.
	 */
	private boolean _oneShowing;

	private ImageIcon _busyIcon2;
	private JLabel _busy = new JLabel();
	private static final Color TITLEBAR_COLOR = new Color(225, 231, 237);
	private JComponent _titlebarComponent = null;
	private ImageIcon _busyIcon1;
	private boolean _stopTimer;
    private Core _core;
    private Module _module;


	public SearchTab(Core core, Module module) {

        this._core = core;
        this._module = module;

		// If the small icon is missing, the big one is never loaded. Both fields then stay null,
		// and getSmallIcon and getBigIcon return null.
		try {
			_smallSearchIcon = ImageLoader.getImageAsImageIcon(this,
					"smallSearchIcon.gif");
			_bigSearchIcon = ImageLoader.getImageAsImageIcon(this,
					"bigSearchIcon.gif");
		} catch (ImageNotFoundXcp e1) {
			e1.printStackTrace();
		}

		_searchViewPanel = new SearchTabPanel(_core, _module).mainPanel;
		// Loads the busy icons and creates the spinner's timer; the index view's panel is not kept.
		buildIndexViewPanel();

	}

	private void CreateTimer() {
		// Alternates the two busy icons every 250 ms. The constructor creates the first timer
		// through buildIndexViewPanel.
		_timer = new Timer(250, new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (_oneShowing == true) {
					_busy.setIcon(_busyIcon2);
					_oneShowing = false;
				} else {
					_busy.setIcon(_busyIcon1);
					_oneShowing = true;
				}

				if (_stopTimer == true) {
					_timer.stop();
				}
			}
		});
	}

	public void startTimer() {
		System.out.println("Starting spinIcon");
		_timer.start();

	}

	public void stopTimer() {
		System.out.println("Done spinning icon");
		_timer.stop();
		// The old timer is stopped and replaced. _oneShowing is not reset, so the next start goes
		// on alternating from whichever icon was last shown.
		CreateTimer();
	}

	private void createTitleBarComponent() {
		_titlebarComponent = new JPanel(new FlowLayout());
		_titlebarComponent.setBackground(TITLEBAR_COLOR);
		_titlebarComponent.add(_busy);
	}

	private JPanel buildIndexViewPanel() {

		_busyIcon1 = new ImageIcon(getClass().getResource(
				"images/loading1.gif"));
		_busyIcon2 = new ImageIcon(getClass().getResource(
				"images/loading2.gif"));
		_busy.setIcon(_busyIcon1);

		CreateTimer();

		return new PropSidePanel(_core, _module);
	}

	public Icon getBigIcon() {
		return _bigSearchIcon;
	}

	public Icon getSmallIcon() {
		return _smallSearchIcon;
	}

	public String getIconLabel() {
		return "Search";
	}

	public String getTitle() {
		return "Search";
	}

	public Icon getTitleIcon() {
		return null;
	}

	public JComponent getTitlebarComponent() {
		// The panel is built once and the same instance is returned after that. It holds _busy, so
		// the spinner only shows once this panel is placed in the UI.
		if (_titlebarComponent == null) {
			createTitleBarComponent();
		}

		return _titlebarComponent;
	}

	public int getTitlebarComponentAnchor() {
		return GridBagConstraints.EAST;
	}

	public JComponent getDisplayComponent() {
		return _searchViewPanel;
	}

	public void tabSelectionChanged(boolean activating) {
	}
}
