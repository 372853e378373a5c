package nlk.util;

/**
 * The user of the program, from the settings userInfo.name, userInfo.account,
 * userInfo.password and userInfo.email; name and account default to the system's user name.
 */
public class UserInfo {
	protected String _name;
	protected String _account;
	protected String _password;
	protected String _email;

	public static UserInfo getUserInfo(CMapSettings settings) {
		UserInfo ui = new UserInfo();
		String user = System.getProperty("user.name");
		ui._name = setting(settings, "userInfo.name", user);
		ui._account = setting(settings, "userInfo.account", user);
		// Password and email default to the empty string rather than null.
		ui._password = setting(settings, "userInfo.password", "");
		ui._email = setting(settings, "userInfo.email", "");
		return ui;
	}

	/**
	 * A missing setting gives dflt. Any other value is read as its toString() text, so a setting
	 * that is not a string is still used.
	 */
	protected static String setting(CMapSettings settings, String key, String dflt) {
		Object value = settings.get(key);
		return value == null ? dflt : value.toString();
	}

	public String getName() {
		return _name;
	}

	public String getAccount() {
		return _account;
	}

	public String getPassword() {
		return _password;
	}

	public String getEmail() {
		return _email;
	}
}
