/*
 * A dialog for a web address resource: the superclass builds the shared title, description and
 * keyword fields, this class adds a url field, and the getters read the typed address and the
 * superclass's input.
 */
package nlk.importResource;

import java.awt.Component;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTextField;

import nlk.base.MIMEType;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * Edits a web address resource (text/x-url): its title, address, description and keywords.
 */
public class URLDialog extends EditLinkDialog {
	public static final MIMEType URL_TYPE = new MIMEType("text", "x-url");

	protected JTextField _url;

	public URLDialog(String title, String url, String description, Vector keywords, String creator,
			Date added, Date modified, Component owner) {
		super(title, null, null, description, keywords, creator, added, modified, 0L, owner);
		_url = addField("url", url);
		finish();
	}

	protected boolean inputComplete() {
		// An empty or whitespace-only address keeps the input incomplete, even when every check of
		// the superclass passes.
		return super.inputComplete() && !_url.getText().trim().isEmpty();
	}

	public String getURLTitle() {
		return _input._resourceName;
	}

	public String getURL() {
		// Trimmed as in inputComplete, so "  a  " gives "a".
		return _url.getText().trim();
	}

	public String getDescription() {
		return _input._description;
	}

	public Vector getKeywords() {
		return _input._keywords;
	}

	public MIMEType getMIMEType() {
		return URL_TYPE;
	}
}
