package nlk.placeManager.gui;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

/**
 * What the public-key settings tell the user.
 */
public class GenericPKIConfigPanel {
	/**
	 * Why a certificate was refused, in words for the user.
	 */
	public static String getReasonForCertException(CertificateException xcp) {
		// The subclasses are tested first. Any other refusal shows its own message, or a general
		// one when it has none.
		if (xcp instanceof CertificateExpiredException)
			return "The certificate has expired.";
		if (xcp instanceof CertificateNotYetValidException)
			return "The certificate is not valid yet.";
		return xcp.getMessage() == null ? "The certificate is not valid." : xcp.getMessage();
	}
}
