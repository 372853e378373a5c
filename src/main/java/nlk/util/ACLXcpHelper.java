package nlk.util;

/**
 * Goes with a request to a place (transaction key "acl.xcp.helper") for whoever answers it when
 * the place's access lists refuse the request: _askUser tells whether the user may be asked for
 * an account to try again, or the refusal is only reported.
 */
public class ACLXcpHelper {
	/**
	 * Fixed when the request is sent; true lets the answerer ask for another account.
	 */
	public boolean _askUser;

	public ACLXcpHelper(boolean askUser) {
		_askUser = askUser;
	}
}
