package core.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized strings from a resource bundle (a .properties file on the class path). A missing
 * bundle or key gives the key itself.
 */
public class I18N {
	protected ResourceBundle _bundle;

	public I18N(String bundleName) {
		try {
			_bundle = ResourceBundle.getBundle(bundleName);
		}
		catch (MissingResourceException e) {
			System.err.println("I18N: no resource bundle " + bundleName);
		}
	}

	public String getString(String key) {
		try {
			return _bundle.getString(key);
		}
		catch (RuntimeException e) {
			return key;
		}
	}

	/**
	 * The string with {0}, {1}, ... replaced by args.
	 */
	public String getString(String key, Object[] args) {
		return MessageFormat.format(getString(key), args);
	}
}
