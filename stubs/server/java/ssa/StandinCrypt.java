// Stand-in for the database server (not part of the driver): lets the stand-in server in package
// standin check a login password with the client's own s_Crypt transform.
package ssa;

import java.util.Locale;

public final class StandinCrypt {
	private StandinCrypt() {
	}

	/** The bytes a client sends at login for this password, as s_Dbc makes them. */
	public static byte[] loginBytes(String password) {
		byte[] in = password.toUpperCase(Locale.ENGLISH).getBytes();
		s_Crypt crypt = new s_Crypt(in);
		byte[] out = new byte[crypt.outLength(in.length)];
		crypt.s_encrypt(in, out);
		return out;
	}
}
