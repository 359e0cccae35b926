package ssa;

/**
 * Scrambles the login password before it goes on the wire. The transform is this project's own:
 * a byte stream is drawn from the key (state = state * 31 + key byte + position, starting from
 * 0x5A xor the key length, all modulo 256) and each input byte is xored with it. The output is as
 * long as the input. A server that knows the password repeats the transform to check a login.
 */
final class s_Crypt {
	private final byte[] key;

	s_Crypt(byte[] key) {
		this.key = key;
	}

	int outLength(int inLength) {
		return inLength;
	}

	void s_encrypt(byte[] in, byte[] out) {
		int state = (0x5A ^ key.length) & 0xFF;
		for (int i = 0; i < in.length; i++) {
			state = (state * 31 + key[i % key.length] + i) & 0xFF;
			out[i] = (byte) (in[i] ^ state);
		}
	}
}
