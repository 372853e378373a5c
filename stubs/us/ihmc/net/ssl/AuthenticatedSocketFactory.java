package us.ihmc.net.ssl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * STAND-IN for the maker's factory of authenticated (SSL) sockets, outside code that is not part
 * of this project. Only getTrustManagers is here: it trusts the CA certificate file alone; the
 * user's certificate and the LDAP directory are not checked (there are none here).
 */
public class AuthenticatedSocketFactory {
	/**
	 * Trust managers that trust what the X.509 certificate in the file caCert signed; a
	 * CertificateException when the file holds no valid certificate.
	 */
	public static TrustManager[] getTrustManagers(String privateCert, String privateCertPassword,
			String caCert, Object unused, String ldapHost, int ldapPort, int ldapMode) throws Exception {
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		InputStream in = new FileInputStream(caCert);
		try {
			trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		finally {
			in.close();
		}
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(trusted);
		return factory.getTrustManagers();
	}
}
