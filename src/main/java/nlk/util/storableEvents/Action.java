package nlk.util.storableEvents;

import java.io.Serializable;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * An edit of a map that can be stored, replayed and undone: what kind it is (its action id), who
 * made it and when, the event it came from (actions of one event form one step) and the actions
 * that undo it.
 */
public class Action implements Serializable {
	/**
	 * Actions already stored read back only while this stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private final String _actionId;
	private final String _clientUserName;
	/**
	 * Set once, when the object is built; deserializing keeps the stored value, because the field
	 * is not transient and no constructor of this class runs then.
	 */
	private final long _time = System.currentTimeMillis();
	private ObjectId _eventId;
	/**
	 * Null until setUndoActions is called; the Vector given there is kept as is, not copied.
	 */
	private Vector _undoActions;

	/**
	 * Made now.
	 * @param eventId the event the action came from, or null
	 */
	public Action(String actionId, String clientUserName, ObjectId eventId) {
		_actionId = actionId;
		_clientUserName = clientUserName;
		_eventId = eventId;
	}

	public String getActionId() {
		return _actionId;
	}

	public String getClientUserName() {
		return _clientUserName;
	}

	/** When the action was made, in milliseconds since 1970. */
	public long getTime() {
		return _time;
	}

	public ObjectId getEventId() {
		return _eventId;
	}

	public void setEventId(ObjectId eventId) {
		_eventId = eventId;
	}

	/** The Actions that undo this one, or null. */
	public Vector getUndoActions() {
		return _undoActions;
	}

	public void setUndoActions(Vector undoActions) {
		_undoActions = undoActions;
	}
}
