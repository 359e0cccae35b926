/*
 * Waits for server events by repeatedly running a system procedure and mapping each returned name
 * and data pair to one of the TF_ codes. A state machine in tfev_state drives the calls: PREPARE
 * allocates and prepares the statement, EXECUTE runs it, and FETCH reads a row and returns its
 * code, or goes back to PREPARE when no row is left. The constructor starts directly in FETCH, and
 * any failure moves to ERROR, after which every WaitForEvent call throws. done releases the
 * statement and runs a different call of the same procedure.
 */
package ssa;

import java.io.IOException;

public final class s_TfEv
{

    SSA_DBC tfev_dbc;
    int tfev_level;
    SSA_STMT tfev_stmt;
    int tfev_state;
    byte tfev_enamebuf[];
    int tfev_enamebufsize;
    byte tfev_buf[];
    int tfev_bufsize;
    private static final int TFEV_STATE_PREPARE = 1;
    private static final int TFEV_STATE_EXECUTE = 2;
    private static final int TFEV_STATE_FETCH = 3;
    private static final int TFEV_STATE_ERROR = 4;
    public static final int TF_PRIMARY_ALONE = 1;
    public static final int TF_PRIMARY_ACTIVE = 2;
    public static final int TF_PRIMARY_UNCERTAIN = 3;
    public static final int TF_SECONDARY_ALONE = 4;
    public static final int TF_SECONDARY_ACTIVE = 5;
    public static final int TF_SECONDARY_RECEIVING_COPY = 6;
    public static final int TF_STANDALONE = 7;
    public static final int TF_UNKNOWN = 8;

    /**
     * The null entry ends the table for eventid.
     */
    static final evtable id_table[] = {
        new evtable("SYS_EVENT_HSBSTATESWITCH", "PRIMARY ALONE", TF_PRIMARY_ALONE), 
        new evtable("SYS_EVENT_HSBSTATESWITCH", "PRIMARY ACTIVE", TF_PRIMARY_ACTIVE), 
        new evtable("SYS_EVENT_HSBSTATESWITCH", "PRIMARY UNCERTAIN", TF_PRIMARY_UNCERTAIN), 
        new evtable("SYS_EVENT_HSBSTATESWITCH", "SECONDARY ALONE", TF_SECONDARY_ALONE), 
        new evtable("SYS_EVENT_HSBSTATESWITCH", "SECONDARY ACTIVE", TF_SECONDARY_ACTIVE), 
        new evtable("SYS_EVENT_HSBSTATESWITCH", "SECONDARY RECEIVING COPY", TF_SECONDARY_RECEIVING_COPY), 
        new evtable("SYS_EVENT_HSBSTATESWITCH", "STANDALONE", TF_STANDALONE), 
        new evtable("SYS_EVENT_HSBSTATESWITCH", "UNKNOWN", TF_UNKNOWN), 
        new evtable(null, null, 0)
    };

    public s_TfEv(SSA_DBC ssa_dbc, int level)
    {
        try
        {
            tfev_level = level;
            tfev_dbc = ssa_dbc;
            tfev_stmt = null;
            // Each byte buffer holds at most 255 bytes of returned text.
            tfev_enamebufsize = 255;
            tfev_enamebuf = new byte[tfev_enamebufsize];
            tfev_bufsize = 255;
            tfev_buf = new byte[tfev_bufsize];
            tfev_stmt = tfev_dbc.AllocStmt();
            tfev_stmt.Prepare("CALL _SYSTEM.SYS_TF1_WAIT(1,1)", 0);
            tfev_stmt.Execute();
            tfev_state = TFEV_STATE_FETCH;
        }
        catch(SsaException se)
        {
            // A failed start leaves the object in ERROR, so the first wait throws.
            tfev_state = TFEV_STATE_ERROR;
        }
    }

    public void done()
    {
        try
        {
            try
            {
                // A failure freeing the old statement is ignored, so the final call is still made.
                if(tfev_stmt != null)
                    tfev_stmt.FreeStmt(2);
            }
            catch(Exception e) { }
            tfev_stmt = tfev_dbc.AllocStmt();
            tfev_stmt.Prepare("CALL _SYSTEM.SYS_TF1_WAIT(2,1)", 0);
            tfev_stmt.Execute();
            tfev_stmt.FreeStmt(2);
            tfev_stmt = null;
        }
        catch(SsaException ssaexception) { tfev_state = TFEV_STATE_ERROR; }
    }

    private static int eventid(String name, String value)
    {
        // Returns the code of the first entry matching both strings, or 0 when none does; for
        // example, a data value not in the table gives 0.
        for(int i = 0; id_table[i].ename != null; i++)
            if(name.equals(id_table[i].ename) && value.equals(id_table[i].edata))
                return id_table[i].evnum;

        return 0;
    }

    public int WaitForEvent()
        throws SsaException
    {
        try
        {
            do
            {
                switch(tfev_state)
                {
                default:
                    break;

                case TFEV_STATE_PREPARE:
                    try
                    {
                        if(tfev_stmt != null)
                        {
                            tfev_stmt.FreeStmt(2);
                            tfev_stmt = null;
                        }
                    }
                    catch(Exception e) { }
                    tfev_stmt = tfev_dbc.AllocStmt();
                    tfev_stmt.Prepare("CALL _SYSTEM.SYS_TF1_WAIT(0,1)", 0);
                    tfev_state = TFEV_STATE_EXECUTE;
                    // continue re-enters the loop so the next state runs at once; only FETCH with
                    // a row returns.
                    continue;

                case TFEV_STATE_EXECUTE:
                    tfev_stmt.Execute();
                    tfev_state = TFEV_STATE_FETCH;
                    continue;

                case TFEV_STATE_FETCH:
                    if(tfev_stmt.FetchNext())
                    {
                        // Columns 1 and 2 hold the name and the data; the returned lengths bound
                        // the strings built from the buffers.
                        int nlen = tfev_stmt.Get8BitStringData(1, 0, tfev_enamebuf, tfev_enamebufsize);
                        String ename = new String(tfev_enamebuf, 0, nlen);
                        int dlen = tfev_stmt.Get8BitStringData(2, 0, tfev_buf, tfev_bufsize);
                        String edata = new String(tfev_buf, 0, dlen);
                        return eventid(ename, edata);
                    }
                    tfev_state = TFEV_STATE_PREPARE;
                    continue;

                case TFEV_STATE_ERROR:
                    break;
                }
                // error state or unknown state
                throw new SsaException(-1);
            } while(true);
        }
        catch(IOException ioe)
        {
            // Every failure, including the throw for the ERROR state above, moves to ERROR and is
            // rethrown as code -1.
            tfev_state = TFEV_STATE_ERROR;
            throw new SsaException(-1);
        }
        catch(SsaException see)
        {
            tfev_state = TFEV_STATE_ERROR;
            throw new SsaException(-1);
        }
        catch(NullPointerException npe)
        {
            // A NullPointerException also moves to ERROR and falls through to the throw below.
            tfev_state = TFEV_STATE_ERROR;
        }
        throw new SsaException(-1);
    }
}
