package nlk.util.storableEvents;

import nlk.base.ObjectId;

/**
 * An action that changes one map entity.
 */
public class EntityModifiedAction extends Action {
	/**
	 * Stored actions of this class read back only while this stays 1.
	 */
	private static final long serialVersionUID = 1L;

	public EntityModifiedAction(String actionId, String clientUserName, ObjectId eventId) {
		super(actionId, clientUserName, eventId);
	}
}
