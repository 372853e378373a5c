/*
 * Shows search results as a single-selection thumbnail table, with an optional read-only message
 * strip above it. Clients fill it through addResources or addResource, which wrap each
 * ResourceInfo in a ViewEntry. A double-click opens the selected resource on a background thread,
 * and a drag listener turns the same selection into a transferable node. In mode 1, a CLIP_ART tag
 * is removed from resources as they are added and put back on the copy made for a drag.
 */
package nlk.searchView;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import nlk.base.ResourceInfo;
import nlk.folderBrowser.ResourceNode;
import nlk.folderBrowser.TransferableViewNodes;
import nlk.util.DragListener;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.ThumbTable;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * This component displays a table of search results.  Clients add
 * ResourceInfos to fill the table.
 */
public class SearchResultsComp extends JPanel
								  implements MouseListener {

	protected I18N _i18N = null;
	protected CoreWnd _wnd = null;
	protected Core _core = null;
	protected Module _module = null;

	protected JTextArea _jta = null;
	protected ThumbTable _table = null;
	protected ThumbTableModel _model = null;

	/**
	 * Only the value 1 changes behaviour here: it turns on the CLIP_ART stripping in addResources
	 * and the tagged copy in createTransferable. Any other value, including the default 0, leaves
	 * resources as they are.
	 */
	protected int _iMode = 0;

	public SearchResultsComp(I18N i18n, CoreWnd wnd, Core core, Module module) {
		this(i18n, wnd, core, module, 0);
	}

	public SearchResultsComp(I18N i18n, CoreWnd wnd, Core core,
							 Module module, int iMode) {
		_i18N = i18n;
		_wnd = wnd;
		_core = core;
		_module = module;
		_iMode = iMode;
		setLayout(new BorderLayout());
		_model = new ThumbTableModel();
		_table = new ThumbTable(_model, false);
		_table.setBorder(null);
		_table.setCellEditor(null);
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_table.addMouseListener(this);
		JScrollPane jsp = new JScrollPane(_table);
		jsp.setBorder(null);
		add(jsp);
		_jta = new JTextArea();
		_jta.setEditable(false);
		_jta.setLineWrap(true);
		_jta.setWrapStyleWord(true);
		// The message area stays hidden until showMessage is called, so normally only the table is
		// seen.
		_jta.setVisible(false);
		add(_jta, BorderLayout.NORTH);

		new MyDragListener(_table);
	}

	public void clearAll() {
		_model.clearViewEntries();
		// Clearing the results also hides any message shown with showMessage.
		_jta.setVisible(false);
	}

	/**
	 * Shows the message above the results until they are cleared.
	 */
	public void showMessage(String message) {
		_jta.setText(message);
		_jta.setVisible(true);
	}

	/**
	 * The ResourceInfo objects passed in are changed in place in mode 1, so callers see the
	 * stripped text afterwards. All entries are handed to the model in a single call.
	 */
	public void addResources(Vector v_ris) {
		Vector v_ve = new Vector(v_ris.size());
		ResourceInfo ri_temp = null;
		String s_pic = null;
		String s_blurb = null;
		String s_author = null;
		int i = 0;

		for (Iterator i_ris = v_ris.iterator(); i_ris.hasNext();) {
			ri_temp = (ResourceInfo)i_ris.next();
			// The indexOf test only selects candidates; the exact-match check on each split term
			// decides what is dropped.
			if ((_iMode == 1) && (ri_temp.getResourceOtherTypeInfo() != null) &&
					(ri_temp.getResourceOtherTypeInfo().indexOf("CLIP_ART") != -1)) {
				// Need to strip out the CLIP_ART string from the resource
				String[] s_term = ri_temp.getResourceOtherTypeInfo().split("\\|");
				String s_otherinfo = null;
				// Rebuilds the pipe-separated text without the CLIP_ART terms. For example,
				// "IMAGE|CLIP_ART|X" becomes "IMAGE|X".
				for (i = 0; i < s_term.length; i++) {
					if (!s_term[i].equals("CLIP_ART")) {
						if (s_otherinfo == null) {
							s_otherinfo = s_term[i];
						} else {
							s_otherinfo += ("|" + s_term[i]);
						}
					}
				}

				// A null result means every term was CLIP_ART, for example plain "CLIP_ART", so
				// the field is cleared instead of being set to an empty string.
				if (s_otherinfo != null) {
					ri_temp.setResourceOtherTypeInfo(s_otherinfo);
				} else {
					ri_temp.clearResource_OherTypeInfo();
				}
			}
			v_ve.add(new ViewEntry(ri_temp));
		}
		_model.addViewEntries(v_ve);
	}

	public void addResource(ResourceInfo ri) {
		Vector v_ris = new Vector(1);
		v_ris.add(ri);
		addResources(v_ris);
	}

	/**
	 * Returns null when no cell is selected or when the selected cell does not hold a ViewEntry,
	 * so callers must check for null.
	 */
	protected ViewEntry getSelectedViewEntry() {
		int i_row = _table.getSelectedRow();
		int i_col = _table.getSelectedColumn();
		if ((i_row < 0) || (i_col < 0)) {
			return null;
		} else {
			Object o_cellVal = _model.getValueAt(i_row, i_col);
			if ((o_cellVal == null) || (!(o_cellVal instanceof ViewEntry))) {
				return null;
			} else {
				return (ViewEntry)o_cellVal;
			}
		}
	}

	protected ResourceInfo getSelectedResource() {
		ViewEntry ve = getSelectedViewEntry();

		if (ve == null) {
			return null;
		}
		return ve.getResourceInfo();
	}

	// begin MouseListener methods
	public void mouseClicked(MouseEvent me) {
		// Single clicks only change the selection; only an exact double-click opens a resource.
		if (me.getClickCount() != 2) {
			return;
		}
		ResourceInfo ri_selectedRes = getSelectedResource();
		if (ri_selectedRes == null) {
			return;
		}
		// Opening runs off the event-dispatch thread. As a daemon, the thread does not keep the
		// JVM alive at exit.
		Thread t_openRes = new Thread(new OpenResourceThread(ri_selectedRes));
		t_openRes.setDaemon(true);
		t_openRes.start();
	}
	public void mouseEntered(MouseEvent me) {}
	public void mouseExited(MouseEvent me) {}
	public void mousePressed(MouseEvent me) {}
	public void mouseReleased(MouseEvent me) {}
	// end MouseListener methods

	/**
	 * Opens a resource on its own thread.
	 */
	public class OpenResourceThread implements Runnable {
		protected ResourceInfo _ri = null;
		public OpenResourceThread(ResourceInfo ri) {
			_ri = ri;
		}
		public void run() {
			System.out.println("***   Need to show the resource: " +
							   _ri.getResourceName() + " : "+_ri.getResourceId());
          FolderFetcher.openResource(_ri.getResourceName(), _ri.getCachedServerId(), _ri.getCachedProjectId(), _ri.getResourceId(), _wnd, true,_core,_module);
		}
	}

	/**
	 * Makes the results table a drag source
	 */
	private class MyDragListener extends DragListener {

		public MyDragListener(JComponent jc) {
			super(jc);
		}

		public void setEditable(boolean b_on) {
			// Do Nothing here...
		}

		/**
		 * The coordinates are ignored; whatever is currently selected is what gets dragged.
		 */
		public Object getSelectionAtPoint(int i_x, int i_y) {
			return getSelectedViewEntry();
		}

		public void clearSelection() {
			_table.clearSelection();
		}

		public Transferable createTransferable() {
			ViewEntry ve = getSelectedViewEntry();
			if (ve == null) {
				return null;
			}
			Vector v = new Vector(1);
			ResourceInfo ri_temp = ve.getResourceInfo();

			// In mode 1, a new ResourceInfo is built from the non-null fields of the shown one, so
			// the table's entry keeps its stripped text while the dragged copy carries CLIP_ART
			// again.
			if (_iMode == 1) {
				ResourceInfo ri_newTemp = new ResourceInfo(ri_temp.getId());
				ri_newTemp.setNewResourceId(ri_temp.getId());
				if (ri_temp.getResourceName() != null) {
					ri_newTemp.setResourceName(ri_temp.getResourceName());
				}
				if (ri_temp.getFilename() != null) {
					ri_newTemp.setFilename(ri_temp.getFilename());
				}
				if (ri_temp.getResourceDescription() != null) {
					ri_newTemp.setResourceDescription(ri_temp.getResourceDescription());
				}
				if (ri_temp.getResourceOwner() != null) {
					ri_newTemp.setResourceOwner(ri_temp.getResourceOwner());
				}
				if (ri_temp.getResourceCreator() != null) {
					ri_newTemp.setResourceCreator(ri_temp.getResourceCreator());
				}
				if (ri_temp.getResourceMIMETypeRef() != null) {
					ri_newTemp.setResourceMIMETypeRef(ri_temp.getResourceMIMETypeRef());
				}
				if (ri_temp.getCachedServerId() != null) {
					ri_newTemp.cacheServerId(ri_temp.getCachedServerId());
				}
				if (ri_temp.getCachedProjectId() != null) {
					ri_newTemp.cacheProjectId(ri_temp.getCachedProjectId());
				}
				if (ri_temp.getKeywords() != null) {
					ri_newTemp.setKeywords(ri_temp.getKeywords());
				}
				if (ri_temp.getLocale() != null) {
					ri_newTemp.setLocale(ri_temp.getLocale());
				}
				if (ri_temp.getTimeResourceAddedRef() != null) {
					ri_newTemp.setTimeResourceAddedRef(ri_temp
							.getTimeResourceAddedRef());
				}
				if (ri_temp.getTimeResourceModifiedRef() != null) {
					ri_newTemp.setTimeResourceModifiedRef(ri_temp
							.getTimeResourceModifiedRef());
				}
				// Appends the tag to any existing text, for example "IMAGE" becomes
				// "IMAGE|CLIP_ART", or uses it alone when there is none.
				if (ri_temp.getResourceOtherTypeInfo() != null) {
					ri_newTemp.setResourceOtherTypeInfo(ri_temp.getResourceOtherTypeInfo() + "|CLIP_ART");
				} else {
					ri_newTemp.setResourceOtherTypeInfo("CLIP_ART");
				}
				ri_temp = ri_newTemp;

			}
			// Outside mode 1, this flag is set on the very ResourceInfo shown in the table, not on
			// a copy.
			ri_temp.put("SEARCH_PANE_DND", new Boolean(true));
			v.add(new ResourceNode(ri_temp, ri_temp.getResourceId(), ri_temp.getCachedProjectId()));
			return new TransferableViewNodes(null,v,null,false,false);
		}
	}

}
