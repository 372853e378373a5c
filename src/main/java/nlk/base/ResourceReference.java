/*
 * Locates a stored resource by server, project and resource ids, given directly or parsed from
 * text of semicolon-separated name=value parts. Equality and hashing cover all three ids, nulls
 * included, so a parsed reference equals one built from ids whose strings match.
 */
package nlk.base;

import java.io.Serializable;
import java.util.Objects;

import nlk.exception.InvalidParameterXcp;

/**
 * Where a resource is: its server, project (folder) and resource ids. Equal by value.
 */
public class ResourceReference implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ObjectId _serverId;
	private final ObjectId _projectId;
	private final ObjectId _resourceId;

	public ResourceReference(ObjectId serverId, ObjectId projectId, ObjectId resourceId) {
		_serverId = serverId;
		_projectId = projectId;
		_resourceId = resourceId;
	}

	/**
	 * Parses "serverId=S;projectId=P;resourceId=R;" (projectId may be left out).
	 * @throws InvalidParameterXcp when the server or resource id is missing
	 */
	public ResourceReference(String reference) throws InvalidParameterXcp {
		this(part(reference, "serverId"), part(reference, "projectId"),
				part(reference, "resourceId"));
		// The check follows the delegating call, which Java requires to come first; a missing
		// projectId stays null and is accepted.
		if (_serverId == null || _resourceId == null) {
			throw new InvalidParameterXcp("Not a resource reference: " + reference);
		}
	}

	/**
	 * Returns the first part that starts with name and "=", else null: for
	 * "serverId=S1;resourceId=R7;" and name "resourceId" it gives R7. Each call splits the text
	 * anew.
	 */
	private static ObjectId part(String reference, String name) {
		String[] parts = reference.split(";");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].startsWith(name + "=")) {
				return new ObjectId(parts[i].substring(name.length() + 1));
			}
		}
		return null;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getProjectId() {
		return _projectId;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ResourceReference)) {
			return false;
		}
		ResourceReference ref = (ResourceReference) obj;
		return Objects.equals(_serverId, ref._serverId) && Objects.equals(_projectId, ref._projectId)
				&& Objects.equals(_resourceId, ref._resourceId);
	}

	public int hashCode() {
		// Hashes the same three ids that equals compares, so equal references hash alike.
		return Objects.hash(_serverId, _projectId, _resourceId);
	}
}
