package nlk.util;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.JComponent;

/**
 * Makes a component a drag source: a drag that starts on a selected item carries the
 * Transferable the subclass makes. The component does not edit while its items are dragged, and
 * its selection is cleared once they were moved away.
 */
public abstract class DragListener extends DragSourceAdapter implements DragGestureListener {
	protected JComponent _component;

	public DragListener(JComponent component) {
		_component = component;
		// Drags that start on the component, whether copy, move or link, reach
		// dragGestureRecognized on this listener.
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(component,
				DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, this);
	}

	public abstract void setEditable(boolean editable);

	/**
	 * The item at the point of the component, or null where there is none.
	 */
	public abstract Object getSelectionAtPoint(int x, int y);

	public abstract void clearSelection();

	/**
	 * What the drag carries, or null for no drag.
	 */
	public abstract Transferable createTransferable();

	public void dragGestureRecognized(DragGestureEvent evt) {
		Point p = evt.getDragOrigin();
		// A gesture that starts where there is no item starts no drag.
		if (getSelectionAtPoint(p.x, p.y) == null)
			return;
		Transferable t = createTransferable();
		if (t == null)
			return;
		// Editing is switched off before the drag starts and back on in dragDropEnd.
		setEditable(false);
		// Passing this as the listener is what brings dragDropEnd back here; a null cursor lets
		// the drag source choose the cursor.
		evt.startDrag(null, t, this);
	}

	public void dragDropEnd(DragSourceDropEvent evt) {
		setEditable(true);
		// Only a move that succeeded clears the selection; after a copy or link the items are
		// still where they were.
		if (evt.getDropSuccess() && evt.getDropAction() == DnDConstants.ACTION_MOVE)
			clearSelection();
	}
}
