package nlk.util.resourceChoosers;

import core.util.I18N;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import nlk.util.IconMapper;

/**
 * The entry shown while a folder's items are being fetched: its icon changes between two
 * pictures every half second, and the component showing it is repainted, until the thread is
 * stopped (ThumbTableModel stops it when the entry leaves the view).
 */
public class LoadingEntry extends ViewEntry {
	protected static final String NAME = new I18N(
			"nlk.util.resourceChoosers.encodings.ResourceChoosers").getString("loading");
	protected static Icon _picture1;
	protected static Icon _picture2;

	protected JComponent _parent;
	/**
	 * volatile so that the animation thread sees the stop made by another thread.
	 */
	protected volatile boolean _running;

	public LoadingEntry(JComponent parent) {
		_parent = parent;
		// The class lock makes sure the two pictures, which every entry shares, are loaded only
		// once even when entries are created on several threads.
		synchronized (LoadingEntry.class) {
			if (_picture1 == null) {
				_picture1 = new ImageIcon(IconMapper.class.getResource("images/thumbnails/loading1.png"));
				_picture2 = new ImageIcon(IconMapper.class.getResource("images/thumbnails/loading2.png"));
			}
		}
		_icon = _picture1;
	}

	public String getName() {
		return NAME;
	}

	public synchronized void startLoadingLabelThread() {
		// Starting again while the thread runs does nothing, so an entry runs one thread at a
		// time.
		if (_running)
			return;
		_running = true;
		Thread t = new Thread("loading entry") {
			public void run() {
				// An interrupt also ends the loop.
				try {
					while (_running) {
						Thread.sleep(500);
						// The pictures are told apart by identity. After a stop there can be one
						// more swap and repaint, up to half a second later.
						_icon = (_icon == _picture1) ? _picture2 : _picture1;
						_parent.repaint();
					}
				}
				catch (InterruptedException e) {
				}
			}
		};
		// A daemon thread, so one that is never stopped does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	public void stopLoadingLabelThread() {
		_running = false;
	}
}
