package us.ihmc.net.ssl;

import nlk.util.CMapSettings;

/**
 * STAND-IN for the maker's public-key settings (the user's certificate, the CA certificate and
 * the LDAP directory that checks them), outside code that is not part of this project. No
 * certificates are set up here, so there are never any settings.
 */
public class PKIParams {
	public String _privateCert;
	public String _privateCertPassword;
	public String _caCert;
	public String _ldapHost;
	public int _ldapPort;
	public int _ldapMode;

	/**
	 * The public-key settings of the program; null when none are set up, as always here.
	 */
	public static PKIParams getPKIParams(CMapSettings settings) {
		return null;
	}
}
