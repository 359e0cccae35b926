/*
 * Reads a long binary column in pieces with GetBinaryData, from offset 0 up to the column length
 * (already limited to maxfieldsize by the owner). Offsets only ever grow, as the handle requires.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;

import ssa.SSA_STMT;
import ssa.SsaException;

class SolidBlobInputStream extends InputStream {
    private int s_column;
    private SSA_STMT s_stmt;
    private int s_length;
    private int s_offset = 0;

    SolidBlobInputStream(int column, SSA_STMT stmt, int length, int maxfieldsize, SolidTA owner) {
        s_column = column;
        s_stmt = stmt;
        s_length = length;
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        if (read(b, 0, 1) <= 0)
            return -1;
        return b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (s_offset >= s_length)
            return -1;
        if (len > s_length - s_offset)
            len = s_length - s_offset;
        if (len == 0)
            return 0;
        byte[] piece = new byte[len];
        try {
            s_stmt.GetBinaryData(s_column, s_offset, piece, len);
        } catch (SsaException e) {
            throw new IOException(e.errstr);
        }
        System.arraycopy(piece, 0, b, off, len);
        s_offset += len;
        return len;
    }

    public int available() {
        return s_length - s_offset;
    }
}
