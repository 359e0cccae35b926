/*
 * Character Reader over a long column: reads it in pieces like SolidBlobInputStream and turns
 * each byte into one char.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.Reader;

import ssa.SSA_STMT;

class SolidBlobReader extends Reader {
    private SolidBlobInputStream s_in;

    SolidBlobReader(int column, SSA_STMT stmt, int length, int maxfieldsize, SolidTA owner) {
        s_in = new SolidBlobInputStream(column, stmt, length, maxfieldsize, owner);
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
        byte[] b = new byte[len];
        int n = s_in.read(b, 0, len);
        for (int i = 0; i < n; i++)
            cbuf[off + i] = (char) (b[i] & 0xff);
        return n;
    }

    public void close() throws IOException {
        s_in.close();
    }
}
