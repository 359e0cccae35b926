// Stand-in for the database server (not part of the driver): lets the stand-in server in package
// standin check a login password with the client's own s_Crypt transform.
package ssa;

public final class StandinCrypt {
	private StandinCrypt() {
	}

	/** The bytes a client sends at login for this password, as s_Dbc makes them. */
	public static byte[] loginBytes(String password) {
		return new s_Dbc(null, 0, "", password, 0).encPwd;
	}
}
