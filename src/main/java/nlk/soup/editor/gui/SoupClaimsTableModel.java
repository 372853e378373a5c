package nlk.soup.editor.gui;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.base.Soup;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.PublishedSoupClaimPublisherInfo;
import nlk.soup.common.SoupProposition;

/**
 * Table model with one row per (claim, publisher) pair: column 0 shows the proposition and column
 * 1 the publisher id.
 */
public class SoupClaimsTableModel extends AbstractTableModel {

	private Soup _soup;
	
	private Vector _soupClaims;
		
	private Vector _columnNames;
	
	private final static int DEFAULT_COLUMN_COUNT = 2;
	
	/**
	 * the column index of the soup claim text data
	 */
	public static final int SOUP_CLAIMS_COLUMN = 0;
	
	/**
	 * the column index of the users who are publishing the soup claims
	 */
	public static final int PUBLISHERS_COLUMN = 1;
	
	/**
	 * 
	 * @param soup
	 * @param columnNames
	 */
	public SoupClaimsTableModel(Soup soup, Vector columnNames) {
		super();
		if (soup == null)
			throw new NullPointerException("soup");
		if (columnNames == null)
			throw new NullPointerException("columnNames");
			
		_soup = soup;
		_columnNames = columnNames;
		// Created before generateTableData, which appends to it.
		_soupClaims = new Vector();
		// The constructor loads every published claim with addNew true, so each publisher entry
		// becomes a row without any duplicate check.
		generateTableData(_soup.getSoupInfo().getPublishedSoupClaims(), true);
	}

	/**
	 * 
	 * @param soupClaims
	 * @param addNew
	 */
	public void generateTableData(ExtHashtable soupClaims, boolean addNew) {
		if (soupClaims == null)
			throw new NullPointerException("soupClaims");
		
		// Rows are appended to the existing ones. With addNew false, a row already in the table
		// (one the editor added too) is kept instead of added again.
		for (Enumeration claimEnum = soupClaims.elements(); claimEnum.hasMoreElements(); ) {
			
			// get the claim publishers
			PublishedSoupClaim claim = (PublishedSoupClaim) claimEnum.nextElement();
			// A claim can have several publishers, and each one yields its own row.
			Vector claimPublishers = claim.getClaimPublishers();
			
			for (int i = 0; i < claimPublishers.size(); i++) {
				// get the publisher info
				PublishedSoupClaimPublisherInfo publisherInfo =
					(PublishedSoupClaimPublisherInfo) claimPublishers.elementAt(i);
				
				// get the soup claim
				SoupProposition proposition = publisherInfo.getProposition();
				
				// get the userid of the publisher
				String userid = publisherInfo.getSoupUserPublicInfo().getUserid();
				
				// get the concept map resource id
				ObjectId cmapResId = publisherInfo.getCmapResId();
				
				// addNew appends every entry as is. Otherwise a matching row is kept and unmarked
				// rather than added again.
				if (addNew) {
					// add the soup claim
					addSoupClaim(proposition, userid, cmapResId, false);
				}
				else {
					// add/replace the soup claim
					addReplaceSoupClaim(proposition, userid, cmapResId);
				}
			}
		}	
	}
	
	/**
	 * 
	 * @param claim
	 * @param publisherId
	 * 
	 * @throws NullPointerException if claim is null or publisherId is null
	 */
	public void addSoupClaim(SoupProposition claim, String publisherId,
		ObjectId cmapResId, boolean selectRow) {
			
		if (claim == null)
			throw new NullPointerException("claim");
		if (publisherId == null)
			throw new NullPointerException("publisherId");
		if (cmapResId == null)
			throw new NullPointerException("cmapResId");
			
		_soupClaims.add(new SoupClaimsTableRowData(claim, publisherId,
			cmapResId, selectRow));
		// The inserted row is the last one, e.g. size 5 after the append gives row index 4.
		fireTableRowsInserted(_soupClaims.size() - 1, _soupClaims.size() - 1);
	}
	
	/**
	 * 
	 * @param claim
	 * @param publisherId
	 * @param cmapResId
	 * 
	 * @throws NullPointerException if claim is null or publisherId is null or
	 * 	cmapResId is null
	 */
	public void addReplaceSoupClaim(SoupProposition claim, String publisherId,
		ObjectId cmapResId) {
			
		// check to see if the data is already in the table
		for (int i = 0; i < _soupClaims.size(); i++) {
			SoupClaimsTableRowData rowData = (SoupClaimsTableRowData)
				_soupClaims.elementAt(i);
			// A row matches when the proposition text and publisher id are equal ignoring case and
			// the cmap resource ids are equal. A null claim fails here on toString.
			if (rowData.getSoupProposition().toString().equalsIgnoreCase(
				claim.toString()) &&
				rowData.getPublisherId().equalsIgnoreCase(publisherId) &&
				rowData.getCmapResId().equals(cmapResId)) {
					
				// the row is no longer marked as added by the editor
				rowData.setAddedByEditor(false);
				// On a match no change event is fired for the row.
				return;
			}
		}// for
		
		// add the new soup claim
		addSoupClaim(claim, publisherId, cmapResId, false);	
	}
	
 	/**
	 * 
	 * @param row
	 * @return SoupClaimsTableRowData or null if the provided row is less than zero.
	 */
	public SoupClaimsTableRowData removeSoupClaim(int row) {
		// A negative row gives null. A row at or past the size throws from Vector.remove.
		if (row < 0)
			return null;
		SoupClaimsTableRowData value = (SoupClaimsTableRowData)
			_soupClaims.remove(row);
		// A whole-table event is used because every row after the removed one shifts up by one.
		fireTableDataChanged();
		return value;
	}
	
	/** 
	 * @return Object at the provided row and column or an empty string if the
	 * 	 row and/or column do not exist.
	 */
	public Object getValueAt(int row, int col) {	
		// Out-of-range cells yield an empty string instead of throwing.
		if (row < 0 || row >= _soupClaims.size() || col < 0 ||
			col >= DEFAULT_COLUMN_COUNT)
			return "";
		SoupClaimsTableRowData rowData =
			(SoupClaimsTableRowData) _soupClaims.elementAt(row);
		// Any other in-range column is the publishers column.
		if (col == SOUP_CLAIMS_COLUMN)
			return rowData.getSoupProposition();
		else
			return rowData.getPublisherId();
	}
	
	/**
	 * 
	 * @param row
	 * @return the row data object or null if the provided row does not exist
	 */
	public SoupClaimsTableRowData getRowAt(int row) {
		if (row < 0 || row >= _soupClaims.size())
			return null;
		return (SoupClaimsTableRowData) _soupClaims.elementAt(row);
	}
	
	/**
	 * Return a list of the userids for the users who are publishing the soup
	 * claim located at the provided row.
	 * 
	 * @param row 
	 * @return Vector
	 */
	public Vector getPublishersForClaimAt(int row) {
		// get the published soup claims for the selected soup claim
		SoupProposition proposition = ((SoupClaimsTableRowData)
			_soupClaims.elementAt(row)).getSoupProposition();
		// The claim is looked up in the soup by proposition, so the result lists every publisher
		// of that claim, not just this row's one.
		PublishedSoupClaim publishedClaim = _soup.getSoupInfo().
			getPublishedSoupClaim(proposition);
		Vector claimPublishers = publishedClaim.getClaimPublishers();

		// extract the userids for the users who are publishing the claim
		Vector publishers = new Vector();
		for (int i = 0; i < claimPublishers.size(); ++i) {
			PublishedSoupClaimPublisherInfo publisherInfo =	
				(PublishedSoupClaimPublisherInfo) claimPublishers.elementAt(i);
			publishers.add(publisherInfo.getSoupUserPublicInfo().getUserid());
		}
		return publishers;
	}
	
	/**
	 * Return a list of the soup claims which are published by the user who
	 * publishes the soup claim in the selected row.
	 * 
	 * @param row
	 * @return Vector
	 */
	public Vector getClaimsForUseridAt(int row) {
		// The row must be in range; elementAt throws otherwise.
		SoupClaimsTableRowData rowData = (SoupClaimsTableRowData)
			_soupClaims.elementAt(row);
		String publisherId = rowData.getPublisherId();
		
		// find all of the soup claims published by the selected user
		Enumeration claimEnum = _soup.getClaimsByUserId(publisherId).elements();
		Vector publishedClaims = new Vector();
		while (claimEnum.hasMoreElements()) {
			PublishedSoupClaim currClaim = (PublishedSoupClaim) claimEnum.nextElement();
			// Each claim contributes its proposition for this row's cmap resource id.
			publishedClaims.add(currClaim.getProposition(rowData.getCmapResId()));
		}
		return publishedClaims;
	}
	
	/**
	 * Sort the table by the provided column and notify the listeners that the
	 * table data has changed.
	 * 
	 * @param col
	 */
	public void sort(int col) {
		// Rows are reordered in place, so row indexes held by callers change.
		Collections.sort(_soupClaims, new
			SoupClaimsTableRowData.SoupClaimsTableRowDataComparator(col));
		fireTableDataChanged();
	}
	
	// AbstractTableModel implementation
	
    /**
     * Return the number of rows in the model.
     * @return  the number of rows in the model
     * @see #getColumnCount
     */
	public int getRowCount() {
		return _soupClaims.size();
	}
	
    /**
     * Return the number of columns in the model.
     * @return  the number of columns in the model
     * @see #getRowCount
     */
	public int getColumnCount() {
		return DEFAULT_COLUMN_COUNT;
	}
	
    /**
     * Return a string representing the name 
     * of <code>column</code>.  If the <code>column</code> is invalid return
     * an empty string.
     * 
     * @param column  the column being queried
     * @return a string containing the default name of <code>column</code>
     */
	public String getColumnName(int column) {
		if (column < 0 || column >= DEFAULT_COLUMN_COUNT)
			return "";
		// Names come from the vector given to the constructor, in index order.
		return (String) _columnNames.elementAt(column);
	}
}
