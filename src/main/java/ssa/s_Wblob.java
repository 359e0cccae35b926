/*
 * Collects byte or UTF-16 character data for one statement parameter and sends it to the server in
 * chunks over the connection's RPC channel. Small writes are copied into a lazily allocated
 * buffer. A write that would overflow the buffer is sent at once, together with the buffered
 * bytes, in one request. close sends any leftover bytes and then one more request with zero bytes.
 */
package ssa;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class s_Wblob
{
    /**
     * Capacity limit: with 8000 bytes buffered, a 200-byte write gives 8200 > 8168, so both go out
     * in a single 8200-byte request.
     */
    private static final int WBLOB_BUFSIZE = 8168;

    private s_Stmt wb_stmt;
    private int wb_paramnum;
    private int wb_stmtid;
    private byte wb_buffer[];
    private int wb_bytesinbuf;
    private int wb_byteswrittenout;

    // running count of unicode characters handed to this writer
    private int totalsize = 0;

    s_Wblob(s_Stmt stmt, int paramnum)
    {
        wb_stmt = stmt;
        wb_paramnum = paramnum;
        wb_stmtid = stmt.getPrepinfo().getStmtId();

        wb_buffer = null;
        wb_bytesinbuf = 0;
        wb_byteswrittenout = 0;
    }

    /**
     * Counts bytes already sent plus bytes still waiting in the buffer.
     */
    int BytesWritten() { return wb_byteswrittenout + wb_bytesinbuf; }
    int BytesInBuf() { return wb_bytesinbuf; }
    byte[] GetBuf() { return(wb_buffer); }

    void PutByteData(byte bytebuffer[], int bytelen)
        throws SsaException
    {
        this.putbyteorUNICODEdata(bytebuffer, bytelen, false);
    }

    void PutUNICODEData(String ustring, int ulen)
        throws SsaException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try
        {
            dos.writeChars(ustring);
        } catch(IOException e)
        {
            throw new SsaException(-1, "Internal unicode error");
        }

        // ulen is clamped to the string length and converted to bytes at two per char; "abc" with
        // ulen 5 gives 6 bytes.
        if(ustring.length() < ulen)
                ulen = ustring.length();

        this.totalsize += ulen;
        this.putbyteorUNICODEdata(bos.toByteArray(), 2 * ulen, true);
    }

    void close()
        throws SsaException
    {
        // Leftover bytes go out first. The call after this always sends an empty request.
        if(wb_bytesinbuf != 0)
        {
            flushdata(null, 0, false);
        }

        flushdata(null, 0, false);
    }

    void cancel()
    {
    }

    private void flushdata(byte bytebuffer[], int bytelen, boolean flushwide)
        throws SsaException
    {
        s_Dbc dbc = wb_stmt.getDbc();
        s_Rpc rpc = dbc.getRpc();
        // Locking the shared rpc keeps each write/read exchange from interleaving with other
        // requests on the same connection.
        synchronized (rpc)
        {
            try
            {
                rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_STATEMENT_DAX);
                dbc.s_write_connectinfo(rpc);
                rpc.s_write_int(wb_stmtid);
                rpc.s_write_int(wb_paramnum - 1);
                // This flag is true only for the first request of this parameter.
                rpc.s_write_bool(wb_byteswrittenout == 0);
                rpc.s_write_int(-1);
                // Buffered bytes are written before the new data, which keeps the stream in order.
                int numtoflush = wb_bytesinbuf + bytelen;
                rpc.s_write_int(numtoflush);
                if(wb_bytesinbuf != 0)
                {
                    rpc.s_write_buf(wb_buffer, wb_bytesinbuf);
                    wb_bytesinbuf = 0;
                }

                if(bytelen != 0)
                                rpc.s_write_buf(bytebuffer, bytelen);

                wb_byteswrittenout += numtoflush;

                rpc.s_write_end();
                rpc.s_read_begin();
                // read connection information
                dbc.s_read_connectinfo();
                // product version
                rpc.s_read_int();
                int rc = dbc.s_read_rc();
                // Code 0 needs nothing more. Any other code reads and checks the error details,
                // and unexpected codes call s_FatalError first.
                switch (rc)
                {
                case 0:
                    break;
                default:
                    dbc.s_FatalError(0);
                    // falls through to read the error details
                case s_Const.SRV_ERR_FAILED:
                    dbc.s_read_error(rpc);
                    dbc.s_ChkErrors();
                    break;
                }
                rpc.s_read_end();
            }
            catch (IOException exc)
            {
                dbc.TraceOut("WBlob:flushdata:IOException:" + exc);
                // An I/O failure is traced and reported as SQLSTATE 08S01, the communication-link
                // failure state.
                dbc.s_AddAndThrowError("08S01");
            }
        }
    }

    private void putbyteorUNICODEdata(byte bytebuffer[], int bytelen, boolean flushwide)
        throws SsaException
    {
        if(wb_bytesinbuf + bytelen <= WBLOB_BUFSIZE)
        {
            // The buffer is allocated only on the first write that fits.
            if(wb_buffer == null)
                wb_buffer = new byte[WBLOB_BUFSIZE];
            System.arraycopy(bytebuffer, 0, wb_buffer, wb_bytesinbuf, bytelen);
            wb_bytesinbuf += bytelen;
        }
        else
        {
            flushdata(bytebuffer, bytelen, flushwide);
        }
    }
}
