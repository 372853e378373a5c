package nlk.base;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The description of a stored resource: ids, name, type, people, dates and any extra properties
 * (such as "knowledgeModelInfo" or "rootMapRef"). Every value is kept in one table, which is what
 * is saved; values put with putTrans are not saved. Both dates are set when the info is made, and
 * a null date does not replace them.
 */
public class ResourceInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** For an alias: the target's MIMEType. */
	public static final String ALIAS_TARGET_MIMETYPE_KEY = "aliasTargetMIMEType";
	/** For an alias: the target's name. */
	public static final String ALIAS_TARGET_NAME_KEY = "aliasTargetName";
	/** For an alias: the target's other type info. */
	public static final String ALIAS_TARGET_OTHERTYPEINFO_KEY = "aliasTargetOtherTypeInfo";
	/** For an alias: an ExtVector of the target's locations. */
	public static final String ALIAS_TARGET_LOCATION_KEY = "aliasTargetLocation";
	/** Transient: a thumbnail changed since it was saved. */
	public static final String MODDED_THUMBNAIL_KEY = "moddedThumbnail";

	private final ObjectId _id;
	/**
	 * Not final, because clone gives the copy its own table.
	 */
	private Hashtable _values = new Hashtable();
	/**
	 * Made on the first putTrans. After the info is read back it is null again, so every reader
	 * must allow for null.
	 */
	private transient Hashtable _trans;

	public ResourceInfo(ObjectId id) {
		_id = id;
		setTimeResourceAddedRef(new ExtDate());
		// The modified date starts as the same ExtDate object as the added date. Changing one in
		// place changes both until a setter puts a new one.
		setTimeResourceModifiedRef(getTimeResourceAddedRef());
	}

	public ResourceInfo(String name, String description, String ownerName, String creatorName,
			MIMEType mimeType) {
		// Each info made this way gets a fresh id of its own. The id of the resource it describes
		// is set apart with setNewResourceId.
		this(new ObjectId());
		setResourceName(name);
		setResourceDescription(description);
		setResourceOwner(ownerName);
		setResourceCreator(creatorName);
		// Null arguments are not stored, so their keys stay absent and the getters return null.
		setResourceMIMETypeRef(mimeType);
	}

	/** The id of this info; the resource's own id is getResourceId. */
	public ObjectId getId() {
		return _id;
	}

	public Object get(String key) {
		return _values.get(key);
	}

	/** A null value removes the key. */
	public Object put(String key, Object value) {
		// Hashtable refuses nulls, so every setter below clears its value when given null, except
		// the two date setters.
		return (value == null) ? _values.remove(key) : _values.put(key, value);
	}

	public Object remove(String key) {
		return _values.remove(key);
	}

	public Object getTrans(String key) {
		return (_trans == null) ? null : _trans.get(key);
	}

	public void putTrans(String key, Object value) {
		if (_trans == null) {
			_trans = new Hashtable();
		}
		_trans.put(key, value);
	}

	/** Every value already stands in the saved table, so there is nothing to push. */
	public void updateHashtable() {
	}

	public void setNewResourceId(ObjectId id) {
		// The described resource's id, which is distinct from getId, the id of this info.
		put("resourceId", id);
	}

	public ObjectId getResourceId() {
		return (ObjectId) get("resourceId");
	}

	public void cacheServerId(ObjectId id) {
		put("serverId", id);
	}

	public ObjectId getCachedServerId() {
		return (ObjectId) get("serverId");
	}

	public void cacheProjectId(ObjectId id) {
		put("projectId", id);
	}

	public ObjectId getCachedProjectId() {
		return (ObjectId) get("projectId");
	}

	public void setResourceName(String name) {
		put("name", name);
	}

	public String getResourceName() {
		return (String) get("name");
	}

	public void setResourceDescription(String description) {
		put("description", description);
	}

	public String getResourceDescription() {
		return (String) get("description");
	}

	public void setResourceMIMETypeRef(MIMEType mimeType) {
		put("mimeType", mimeType);
	}

	public MIMEType getResourceMIMETypeRef() {
		return (MIMEType) get("mimeType");
	}

	public void setResourceOtherTypeInfo(String otherTypeInfo) {
		put("otherTypeInfo", otherTypeInfo);
	}

	public String getResourceOtherTypeInfo() {
		return (String) get("otherTypeInfo");
	}

	public void clearResource_OherTypeInfo() {
		remove("otherTypeInfo");
	}

	public void setFilename(String filename) {
		put("filename", filename);
	}

	public String getFilename() {
		return (String) get("filename");
	}

	public void setKeywords(Vector keywords) {
		put("keywords", keywords);
	}

	public Vector getKeywords() {
		return (Vector) get("keywords");
	}

	public void setLocale(Locale locale) {
		put("locale", locale);
	}

	public Locale getLocale() {
		return (Locale) get("locale");
	}

	public void setResourceSize(long size) {
		// Kept as a Long. getResourceSize reads an absent size as 0, so a stored 0 and an unknown
		// size look the same.
		put("size", Long.valueOf(size));
	}

	/** 0 when not known. */
	public long getResourceSize() {
		Long size = (Long) get("size");
		return (size == null) ? 0L : size.longValue();
	}

	public void setThumbnail(byte[] thumbnail) {
		put("thumbnail", thumbnail);
	}

	public byte[] getThumbnail() {
		return (byte[]) get("thumbnail");
	}

	public void clearThumbnail() {
		remove("thumbnail");
	}

	public void setTimeResourceAddedRef(ExtDate date) {
		// A null date is ignored, so the date set in the constructor stays; this setter cannot
		// clear it.
		if (date != null) {
			put("added", date);
		}
	}

	public ExtDate getTimeResourceAddedRef() {
		return (ExtDate) get("added");
	}

	public void setTimeResourceModifiedRef(ExtDate date) {
		if (date != null) {
			put("modified", date);
		}
	}

	public ExtDate getTimeResourceModifiedRef() {
		return (ExtDate) get("modified");
	}

	public void setResourceOwner(String owner) {
		put("owner", owner);
	}

	public String getResourceOwner() {
		return (String) get("owner");
	}

	public void setResourceOwnerInfo(String name, String email, String organization) {
		setPersonInfo("owner", name, email, organization);
	}

	public void setResourceCreator(String creator) {
		put("creator", creator);
	}

	public String getResourceCreator() {
		return (String) get("creator");
	}

	public void setResourceCreatorInfo(String name, String email, String organization) {
		setPersonInfo("creator", name, email, organization);
	}

	public void setResourceAuthorInfo(String name, String email, String organization) {
		setPersonInfo("author", name, email, organization);
	}

	public String getResourceAuthor() {
		return (String) get("author");
	}

	public String getResourceAuthorEmail() {
		return (String) get("authorEmail");
	}

	public String getResourceAuthorOrganization() {
		return (String) get("authorOrganization");
	}

	private void setPersonInfo(String role, String name, String email, String organization) {
		// Shares its key with setResourceOwner and setResourceCreator, so the name given here
		// replaces theirs. For role "owner" the keys are "owner", "ownerEmail" and
		// "ownerOrganization", and a null part removes its key.
		put(role, name);
		put(role + "Email", email);
		put(role + "Organization", organization);
	}

	/**
	 * A copy whose tables, and the vectors, tables, dates and byte arrays in them, are its own, so
	 * changing the copy leaves this info as it is.
	 */
	public Object clone() {
		try {
			// super.clone copies the fields as they are, so _id is shared; the tables are replaced
			// next.
			ResourceInfo copy = (ResourceInfo) super.clone();
			copy._values = copyTable(_values);
			copy._trans = (_trans == null) ? null : copyTable(_trans);
			return copy;
		} catch (CloneNotSupportedException cnse) {
			// Cannot happen, since this class is Cloneable.
			throw new InternalError(cnse);
		}
	}

	private static Hashtable copyTable(Hashtable table) {
		Hashtable copy = new Hashtable();
		for (Enumeration keys = table.keys(); keys.hasMoreElements(); ) {
			Object key = keys.nextElement();
			Object value = table.get(key);
			// Copies go one level deep only. The elements of a copied Vector or Hashtable are
			// still shared, and so are other values such as MIMEType, Locale, Long and String.
			if (value instanceof Vector) {
				value = ((Vector) value).clone();
			} else if (value instanceof Hashtable) {
				value = ((Hashtable) value).clone();
			} else if (value instanceof Date) {
				value = ((Date) value).clone();
			} else if (value instanceof byte[]) {
				value = ((byte[]) value).clone();
			}
			copy.put(key, value);
		}
		return copy;
	}
}
