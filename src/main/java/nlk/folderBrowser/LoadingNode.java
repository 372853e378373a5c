package nlk.folderBrowser;

import core.util.I18N;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

/**
 * The "Loading..." child a folder, a place or My View shows while its children are fetched. Its
 * label thread adds dots to the label, one more every half second, while the node is in a tree.
 */
public class LoadingNode extends ViewNode {
	/**
	 * Read once for the class; every loading node shares this text.
	 */
	protected static final String LABEL =
			new I18N("nlk.folderBrowser.encodings.FolderBrowserMod").getString("loading");

	protected DefaultTreeModel _model;
	protected volatile Thread _labelThread;

	public LoadingNode(DefaultTreeModel model) {
		_model = model;
		_label = LABEL;
	}

	public synchronized void startLoadingLabelThread() {
		if (_labelThread != null)
			return;
		_labelThread = new Thread("LoadingNode label") {
			public void run() {
				try {
					// Runs only while this thread is still the node's label thread. dots goes 1,
					// 2, 3, 0, giving ".", "..", "..." and then no dots.
					for (int dots = 1; _labelThread == this; dots = (dots + 1) % 4) {
						Thread.sleep(500);
						_label = LABEL + "...".substring(3 - dots);
						// Checked again on the Swing thread, because the node may leave the tree
						// before the Runnable runs.
						if (getParent() != null) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									if (getParent() != null)
										_model.nodeChanged(LoadingNode.this);
								}
							});
						}
					}
				}
				catch (InterruptedException e) {
				}
			}
		};
		// A daemon, so it never keeps the program alive.
		_labelThread.setDaemon(true);
		_labelThread.start();
	}

	public synchronized void stopLoadingLabelThread() {
		Thread t = _labelThread;
		// Cleared before the interrupt so the loop test fails even if the interrupt arrives
		// outside sleep.
		_labelThread = null;
		if (t != null)
			t.interrupt();
	}
}
