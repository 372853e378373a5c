package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.SysUtils;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Collections;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

/**
 *		{@link core.base.Module} which implements the logic for the
 *	Folder Browser tool.
 */
public class FolderBrowserMod implements Module 
{	
	public static class FolderEntriesTransferable implements Transferable, ClipboardOwner
	{
		public FolderEntriesTransferable(Vector entries)
		{
			_entries = entries;
		}
			
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR);
		}
		
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			if (flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR))
			{
				// The receiver gets this Vector itself, not a copy.
				return _entries;
			}
			else
			{
				throw new UnsupportedFlavorException(flavor);
			}
		}
			
		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { FolderEntry.FOLDER_ENTRIES_FLAVOR, DataFlavor.stringFlavor };
		}
		
		public void lostOwnership(Clipboard clipboard, Transferable contents)
		{
		}
			
		private Vector _entries;
	}
	
	private class HistoryTable extends JTable implements DragSourceListener, DragGestureListener
	{
		public HistoryTable(HistoryTableModel model)
		{
			super(model);

			// Create a new drag gesture recognizer
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,
				DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK,
				this);
		}
			
		public void dragGestureRecognized(DragGestureEvent dragEvent)
		{
			// A drag starts only when rows are selected. Each row becomes a LinkEntry that carries
			// the resource name as both name and label, with an empty icon string.
			int[] rows = getSelectedRows();
			if (rows.length == 0) return;
				
			HistoryTableModel model = (HistoryTableModel)getModel();
			Vector entries = new Vector(rows.length);
			for (int i=0; i<rows.length; i++)
			{
				HistoryEntry historyEntry = model.getEntryForRow(rows[i]);
					
				ResourceLink resourceLink = new ResourceLink(
					historyEntry._ref, 
					historyEntry._resourceName,
					"",  // icon string
					historyEntry._resourceName,
					historyEntry._mimeType,
					historyEntry._pathToResource);
				entries.addElement(new LinkEntry(resourceLink, null));
			}

			FolderEntriesTransferable transferable = new FolderEntriesTransferable(entries);
			// The null cursor and 1x1 image leave the cursor to the listener methods below, and
			// the drag image is effectively blank.
			dragEvent.startDrag(
				null,
				createImage(1, 1),
				new Point(),
				transferable,
				this);
		}
		
		public void dragEnter(DragSourceDragEvent dragEvent)
		{
			int action = dragEvent.getTargetActions();
				
			if (action == DnDConstants.ACTION_MOVE)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);

			if (action == DnDConstants.ACTION_COPY)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
			else if (action == DnDConstants.ACTION_LINK)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
			else
				dragEvent.getDragSourceContext().setCursor(null);
		}
		
		public void dragOver(DragSourceDragEvent dragEvent)
		{
			int action = dragEvent.getTargetActions();
				
			if (action == DnDConstants.ACTION_MOVE)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);

			if (action == DnDConstants.ACTION_COPY)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
			else if (action == DnDConstants.ACTION_LINK)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
			else
				dragEvent.getDragSourceContext().setCursor(null);
		}
		
		public void dropActionChanged(DragSourceDragEvent dragEvent)
		{
		}
		
		public void dragExit(DragSourceEvent dragEvent)
		{
			dragEvent.getDragSourceContext().setCursor(null);
		}
		
		public void dragDropEnd(DragSourceDropEvent dragEvent)
		{
		}
	}
	
	public static class NodesChangedRunnable implements Runnable
	{
		public NodesChangedRunnable(DefaultTreeModel model, TreeNode parent, List nodes)
		{
			_model = model;
			_parent = parent;
			_children = nodes;
		}

		public void run()
		{
			Iterator children = _children.iterator();
			Vector childIndices = new Vector();
			while (children.hasNext())
			{
				TreeNode childNode = (TreeNode)children.next();
				childIndices.add(new Integer(_parent.getIndex(childNode)));
			}

			// The index array is ascending, as TreeModelEvent expects. Example: children at
			// positions 4, 1, 2 give {1, 2, 4}. Indices are looked up when run() executes on the
			// event thread, so they match the parent's order at that moment.
			Collections.sort(childIndices);

			int[] indices = new int[childIndices.size()];
			children = childIndices.iterator();
			int idx = 0;
			while (children.hasNext())
			{
				indices[idx++] = ((Integer)children.next()).intValue();
			}

			_model.nodesChanged(_parent, indices);
		}
		
		private DefaultTreeModel _model;
		private TreeNode _parent;
		private List _children;
	}
	
	public static class NodeChangedRunnable implements Runnable
	{
		public NodeChangedRunnable(DefaultTreeModel model, TreeNode node)
		{
			_model = model;
			_node = node;
		}
		
		public void run()
		{
			_model.nodeChanged(_node);
		}
		
		private DefaultTreeModel _model;
		private TreeNode _node;
	}
	
	public static class NodeStructureChangedRunnable implements Runnable
	{
		public NodeStructureChangedRunnable(DefaultTreeModel model, TreeNode node)
		{
			_model = model;
			_node = node;
		}
		
		public void run()
		{
			_model.nodeStructureChanged(_node);
		}
		
		private DefaultTreeModel _model;
		private TreeNode _node;
	}
	
	public static class ChangedSortingRunnable implements Runnable
	{
		public ChangedSortingRunnable(DefaultTreeModel model)
		{
			_model = model;
		}
		
		public void run()
		{
			// The listener array is fetched once, so the same PeerTreeModelListener instances that
			// are disabled here are enabled again below. They do not see the whole-tree structure
			// change that a re-sort fires.
			EventListener[] listeners = _model.getListeners(TreeModelListener.class);
			for (int i=0; i<listeners.length; i++)
			{
				if (listeners[i] instanceof PeerTreeModelListener)
					((PeerTreeModelListener)(listeners[i])).setEnabled(false);
			}
			
			_model.nodeStructureChanged((TreeNode)_model.getRoot());
			
			for (int i=0; i<listeners.length; i++)
			{
				if (listeners[i] instanceof PeerTreeModelListener)
					((PeerTreeModelListener)(listeners[i])).setEnabled(true);
			}
		}
		
		private DefaultTreeModel _model;
	}
		
	private class MyTreeSelListener
	implements TreeSelectionListener
	{
		public MyTreeSelListener() { };
	
		public void valueChanged(TreeSelectionEvent evt)
		{
			System.out.println("MyTreeSelListener::valueChanged");
			ViewNode tn;
			// With no new lead path, the root stands in as the selected node.
			if (evt.getNewLeadSelectionPath() != null)
			{
				((JTree)evt.getSource()).scrollPathToVisible(evt.getNewLeadSelectionPath());
				tn = (ViewNode)evt.getNewLeadSelectionPath().getLastPathComponent();
				
				// if tn is a LoadingNode, remove this selection
				// from the tree as quickly as possible
				if (tn instanceof LoadingNode)
				{
					((JTree)evt.getSource()).removeSelectionPath(evt.getNewLeadSelectionPath());
				}
			}
			else
				tn = (ViewNode)((JTree)evt.getSource()).getModel().getRoot();
	
			// Trees in windows that are not showing also report here, but only the visible tree
			// posts a selection event.
			if (evt.getSource() == _folderBrowserWnd.getComponentShowing())
				postViewNodeSelectionEvt(tn);
			else
				System.out.println("evt source for " + tn.getLabel() + " is not from currently " +
					"selected window " + _folderBrowserWnd.getTitle());
		}
	}
	
	private class MyTreeExpansionListener
	implements TreeExpansionListener
	{
		public MyTreeExpansionListener() { }
	
		public void treeCollapsed(TreeExpansionEvent evt)
		{
		}
		
		public void treeExpanded(TreeExpansionEvent evt)
		{
			System.out.println("MyTreeExpansionListener (" + this + ".treeExpanded " + evt.getPath().toString());
			(new HandleNodeExpandedThread(evt)).start();
		}
	}
	
	private class HandleNodeExpandedThread extends Thread
	{
		public HandleNodeExpandedThread(TreeExpansionEvent evt)
		{
			_evt = evt;
		}
	
		public void run()
		{
			System.out.println("calling fbHelper.handleNodeExpanded");
			_fbHelper.handleNodeExpanded(_evt);
		}
		
		private TreeExpansionEvent _evt;
	}
	
	private class MyTreeWillExpListener
	implements TreeWillExpandListener
	{
		public MyTreeWillExpListener() { }
	
		public void treeWillExpand(TreeExpansionEvent evt)
		{
			// This runs on the event thread before the node opens, so the UI waits for
			// handleNodeExpanded. HandleNodeExpandedThread runs the same call off the event
			// thread.
			_fbHelper.handleNodeExpanded(evt);
		}
		
		public void treeWillCollapse(TreeExpansionEvent evt)
							throws ExpandVetoException
		{
			ViewNode selectedNode = (ViewNode)evt.getPath().getLastPathComponent();
			// Vetoing here keeps the root of a view from ever collapsing.
			if (selectedNode.isRoot())
				throw new ExpandVetoException(evt);
		}
	}
	
	private class MyKeyListener
	implements KeyListener
	{
	
		public MyKeyListener() 
		{
		}
	
		public void keyPressed(KeyEvent kevt) 
		{
			// first, reset _isSingleSelection according to the selection modifiers
			if (SysUtils.isConsecutiveSelect(kevt) || SysUtils.isMultiSelect(kevt))
				_isSingleSelection = false;
			else
				_isSingleSelection = true;
			try
			{
				int vkCode = kevt.getKeyCode();
				if (vkCode == KeyEvent.VK_ENTER)
				{
					if (kevt.isAltDown())
					{
						(new Thread("FolderBrowser-EditProperties")
						{
							public void run()
							{
								try
								{
									handleEditProperties(new BaseEvt());
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					}
					else
					{
						(new Thread("FolderBrowser-FileOpen")
						{
							public void run()
							{
								try
								{
									handleFileOpen(new BaseEvt());
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					}
					// Consuming Enter stops the focused table or tree from also acting on it.
					kevt.consume();
				}
				else if (kevt.getModifiers() == SysUtils.metaMask())
				{
					// handle copy, cut and paste shortcuts by ourselves
					if (vkCode == kevt.VK_C &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Copy"))
					{
						(new Thread("FolderBrowser-Copy")
						{
							public void run()
							{
								handleEditCopy(new BaseEvt());
							}
						}).start();
					}
					else if (vkCode == kevt.VK_X &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Cut"))
					{
						(new Thread("FolderBrowser-Cut")
						{
							public void run()
							{
								handleEditCut(new BaseEvt());
							}
						}).start();
					}
					else if (vkCode == kevt.VK_V &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Paste"))
					{
						(new Thread("FolderBrowser-Paste")
						{
							public void run()
							{
								try
								{
									handleEditPaste(new BaseEvt());
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
		public void keyReleased(KeyEvent kevt) 
		{
		}
	
		public void keyTyped(KeyEvent kevt) 
		{
		}
	}
	
	public static class HistoryTableModel extends AbstractTableModel implements HistoryList.ListDataListener
	{
		public HistoryTableModel(HistoryList origList)
		{
			_originalList = origList;
			_originalList.addListDataListener(this);
			
			// The table sorts a private clone, so the shared HistoryList keeps its own order.
			// sort(1) makes date the initial ordering.
			_myList = (HistoryList)origList.clone();
			
			sort(1);
		}
		
		// from ListDataListener
		public void listDataChanged()
		{
			// On every change in the shared list, the view is rebuilt from a fresh clone and the
			// last chosen comparator is applied again.
			_myList = (HistoryList)_originalList.clone();
			Collections.sort(_myList, _currentComparator);
			fireTableDataChanged();
		}
		
		// from TableModel
		public int getColumnCount()
		{
			return 3;
		}
		
		// from TableModel
		public int getRowCount()
		{
			return _myList.size();
		}
		
		public void sort(int column)
		{
			HistoryList.HistoryListComparator comp;
			if (column == 0)
				comp = _nameComparator;
			else if (column == 1)
				comp = _dateComparator;
			else if (column == 2)
				comp = _locationComparator;
			else
				return;
			
			// Choosing the column already sorted flips its direction. Choosing another column
			// keeps that comparator's earlier direction, and an unknown column leaves the order
			// unchanged.
			if (_currentComparator == comp) comp._ascend = !comp._ascend;
			Collections.sort(_myList, comp);
			_currentComparator = comp;
			fireTableDataChanged();
		}
		
		// from TableModel
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			HistoryEntry entry = (HistoryEntry)_myList.elementAt(rowIndex);
			if (columnIndex == 0)
			{
				// Column 0 yields a JLabel with the MIME type's icon, so its renderer must draw a
				// component rather than text.
				return new JLabel(
					entry._resourceName,
					IconMapper.getAssociatedIcon(entry._mimeType),
					SwingConstants.LEFT);
			}
			else if (columnIndex == 1)
				return DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
								DateFormat.MEDIUM).format(entry._accessTime);
			else if (columnIndex == 2)
				return entry.getPathString();
			else
				return null;
		}
		
		/**
		 * Row numbers refer to the sorted clone, not to the shared list.
		 */
		public HistoryEntry getEntryForRow(int row)
		{
			return (HistoryEntry)_myList.elementAt(row);
		}
		
		public void clearHistoryList()
		{
			// Only the shared list is cleared; this table refreshes through listDataChanged.
			_originalList.clear();
		}
		
		private HistoryList.HistoryListComparator _nameComparator = new HistoryList.NameComparator();
		private HistoryList.HistoryListComparator _dateComparator = new HistoryList.DateComparator();
		private HistoryList.HistoryListComparator _locationComparator = new HistoryList.LocationComparator();
		private HistoryList.HistoryListComparator _currentComparator;
		
		private HistoryList _myList;
		private HistoryList _originalList;
	}
	
	private class TryingPlaceIconsThread extends Thread
	{
		public TryingPlaceIconsThread()
		{
			// A daemon thread does not keep the JVM alive, and minimum priority keeps the icon
			// animation behind real work.
			setPriority(Thread.MIN_PRIORITY);
			setDaemon(true);
		}
	
		public void addPlaceNode(PlaceNode nodeToAdd)
		{
			synchronized (_placeNodes)
			{
				_placeNodes.add(nodeToAdd);
				_placeNodes.notifyAll();
			}
		}
	
		public void removePlaceNode(PlaceNode nodeToRemove)
		{
			synchronized (_placeNodes)
			{
				_placeNodes.remove(nodeToRemove);
			}
		}
		
		public void run()
		{
			// Any exception, including an interrupt during wait or sleep, drops out to here and
			// the animation restarts. Nothing in this method ends the thread.
			while (true)
			{
				try
				{
					while (true)
					{
						// wait until we have some nodes, then iterate through them
						synchronized (_placeNodes)
						{
							// addPlaceNode calls notifyAll on this same monitor, so the thread
							// sleeps here only while no place node is pending. Otherwise the two
							// icons alternate every 500 ms, one full cycle per second.
							if (_placeNodes.isEmpty())
							{
								_placeNodes.wait();
							}
						}
						
						Vector vecToUse = null;
						synchronized (_placeNodes)
						{
							Iterator i = _placeNodes.iterator();
							while (i.hasNext())
							{
								PlaceNode node = (PlaceNode)i.next();
								node.setIcon(_tryingPlaceIcon1);
							}
							
							vecToUse = new Vector(_placeNodes);
						}
						// The Vector is copied while _placeNodes is locked, so the event thread
						// walks a fixed snapshot even if addPlaceNode or removePlaceNode runs
						// meanwhile. invokeAndWait holds this thread until nodesChanged has run,
						// so icon swaps and repaints stay in step.
						SwingUtilities.invokeAndWait(new NodesChangedRunnable(_placesViewModel, _rootNodePlacesView, vecToUse));
						
						sleep(500);
						
						synchronized (_placeNodes)
						{
							Iterator i = _placeNodes.iterator();
							while (i.hasNext())
							{
								PlaceNode node = (PlaceNode)i.next();
								node.setIcon(_tryingPlaceIcon2);
							}
							
							vecToUse = new Vector(_placeNodes);
						}
						SwingUtilities.invokeAndWait(new NodesChangedRunnable(_placesViewModel, _rootNodePlacesView, vecToUse));

						sleep(500);
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		
		private Vector _placeNodes = new Vector();
	}
	
	public class StartupManager implements Runnable
	{
		public void run()
		{
			try
			{
				_folderFetcher = new FolderFetcher(_core, _thisModule);
	
				_localRootResourceInfo = _folderFetcher.getLocalInfo();
				
				_rootNodeMyView.setUserObject(_localRootResourceInfo);
				// Both maps key a folder by its cached server id followed by its resource id as
				// one string. The root view node is registered under that key.
				_folderIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString() +
											_localRootResourceInfo.getResourceId().toString(),
											_rootNodeMyView._id);
				_resourceIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString() +
											_localRootResourceInfo.getResourceId().toString(),
											_rootNodeMyView._id);
				
				synchronized (_folderBrowserWnds)
				{
					// Startup waits until at least one window has been added. Whoever adds a
					// window must notify on _folderBrowserWnds, or this thread never wakes.
					while (_folderBrowserWnds.isEmpty())
						_folderBrowserWnds.wait();
				}
				
				FBHelper fbHelper = (FBHelper)_fbHelpers.elementAt(0);
				fbHelper.updateViews();
	
				// mark as enabled
				_folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Open", true);
				_folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Print...", true);
	
				// do this on the AWT thread
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						try
						{
							handleChangedTabbedViewPane(new BaseEvt());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void saveFavoritesTree()
	throws IOException
	{
		FileOutputStream fos = new FileOutputStream(_favoritesFilename);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		// The whole favorites tree is serialized from its root, so every node in it must be
		// Serializable. The relative file name is resolved against the working directory, and each
		// call overwrites the file.
		oos.writeObject(_favoritesTreeModel.getRoot());
		oos.close();
		fos.close();
	}
	
	private class FavoritesTreeModelListener implements TreeModelListener
	{
		public void treeNodesChanged(TreeModelEvent evt)
		{
			// Every model change rewrites the full favorites file.
			saveFavoritesTree();
		}
	
		public void treeNodesInserted(TreeModelEvent evt)
		{
			saveFavoritesTree();
		}
	
		public void treeNodesRemoved(TreeModelEvent evt)
		{
			saveFavoritesTree();
		}
	
		public void treeStructureChanged(TreeModelEvent evt)
		{
			saveFavoritesTree();
		}
	
		private void saveFavoritesTree()
		{
			try
			{
				FolderBrowserMod.this.saveFavoritesTree();
			}
			catch (Exception e)
			{
				// Save failures are only printed, so the tree edit that triggered them still
				// stands.
				e.printStackTrace();
			}
		}
	}
	
	private class FavoritesTreeKeyListener
	implements KeyListener
	{
	
		public FavoritesTreeKeyListener()
		{
		}
	
		public void keyPressed(KeyEvent kevt)
		{
			try
			{
				// This listener mirrors the main key listener's copy, cut and paste handling, but
				// it ignores Enter and does not change _isSingleSelection.
				if (kevt.getModifiers() == SysUtils.metaMask())
				{
					// handle copy, cut and paste shortcuts by ourselves
					if (kevt.getKeyCode() == KeyEvent.VK_C &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Copy"))
					{
						(new Thread("FolderBrowser-Copy")
						{
							public void run()
							{
								handleEditCopy(new BaseEvt());
							}
						}).start();
					}
					else if (kevt.getKeyCode() == KeyEvent.VK_X &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Cut"))
					{
						(new Thread("FolderBrowser-Cut")
						{
							public void run()
							{
								handleEditCut(new BaseEvt());
							}
						}).start();
					}
					else if (kevt.getKeyCode() == KeyEvent.VK_V &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Paste"))
					{
						(new Thread("FolderBrowser-Paste")
						{
							public void run()
							{
								try
								{
									handleEditPaste(new BaseEvt());
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
		public void keyReleased(KeyEvent kevt)
		{
		}
	
		public void keyTyped(KeyEvent kevt)
		{
		}
	}
	
	private Core _core;
	private FolderBrowserMod _thisModule;
	private FBHelper _fbHelper = null;
	private Vector _fbHelpers;
	protected Vector _folderBrowserWnds;
	protected FolderBrowserWnd _folderBrowserWnd;
	protected SortableTreeModel _placesViewModel;
	protected ViewNode _rootNodeMyView;
	protected ViewNode _rootNodePlacesView;
	protected Hashtable _folderIdToNodeId;
	private Hashtable _resourceIdToNodeId;

	private ResourceInfo _localRootResourceInfo = null;
	private boolean _isSingleSelection = true;

	private FolderFetcher _folderFetcher;
	private static ImageIcon _tryingPlaceIcon1;
	
	private static ImageIcon _tryingPlaceIcon2;
	private DefaultTreeModel _favoritesTreeModel;
	private String _favoritesFilename = "favorites.idx";
}
