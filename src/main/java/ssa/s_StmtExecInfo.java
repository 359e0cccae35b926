/*
 * Holds the per-execution state of a prepared statement: the parameter values being filled, a
 * first-in-first-out queue of completed parameter sets for batches, the row buffer, and the row
 * that the column getters currently read. Parameters go from the getters into partval and are then
 * written to the rpc stream by writeparams or writedaxparams, or by their _batch forms for queued
 * sets. Results come back the other way: startexec primes the buffer, read_tuples decodes server
 * rows into buffer nodes, endexec positions the buffer, and s_SqlFetch walks it, asking the
 * statement to fetch again when it runs dry. daxcancel, read_tuples and the write methods all
 * share the same rpc, which set_rpc can replace.
 */
package ssa;

import java.io.IOException;
import java.util.Vector;

/*
 * The s_StmtExecInfo holds:
 *   - a reference to the statement prepinfo
 *   - a reference to the tbuf (use the prepinfo)
 *   - actual values of parameters (use the prepinfo)
 *   - values of the current tuple in tbuf (use the prepinfo)
 *   - some services to use these datas
 */
final class s_StmtExecInfo {

    // statement info
    private s_StmtPrepInfo prepinfo = null;
    // tbuf
    private s_Tbuf tbuf = null;
    // parameter values
    private s_AttrVal[] partval;
    // row values
    private s_AttrVal[] rowtval;
    // for batch
    private Vector s_param_sets_array = null;
    // connection object
    private s_Dbc dbc = null;
    // connection
    private s_Rpc rpc = null;
    
    /**
     * Replaces the stream taken from dbc in the constructor; the writes and reads in this class
     * that use the field go through it from then on.
     */
    void set_rpc( s_Rpc rpc) { this.rpc = rpc; }; 

    /* *************************** *
     * Not implemented exception   *
     * **************************  */
    private static void notImplemented() throws SsaException {
        throw new SsaException( -1, "Sorry, feature not implemented yet.");
    }


    /* ****************** *
     * Constructiuon job   *
     * ****************** */
    s_StmtExecInfo( s_Dbc dbc, s_StmtPrepInfo prepinfo) throws SsaException {
        s_AttrType ptype;
        s_param_sets_array = new Vector();
        this.prepinfo = prepinfo;
        tbuf = new s_Tbuf(prepinfo);
        this.dbc = dbc;
        rpc = this.dbc.getRpc();
        // One value object is built per parameter from its prepared type, so partval.length equals
        // prepinfo.s_parcount; rowtval stays null until a row is read or fetched.
        partval = new s_AttrVal[ prepinfo.s_parcount];
        for ( int i = 0; i < prepinfo.s_parcount; i++) {
            ptype = prepinfo.getParType(i);
            partval[i] = s_AttrVal.valueObjectFactory( ptype);
        }
        rowtval = null;
    }

    /**
     * Queues the current array itself rather than a copy, then starts a fresh array of default
     * values, so later setters cannot alter the queued set. With three parameters, two calls leave
     * two queued arrays plus a third, empty, current one.
     */
    void addParameterSet() throws SsaException
    {
        s_AttrType ptype;
        s_param_sets_array.add( partval);
        partval = new s_AttrVal[ prepinfo.s_parcount];
        for ( int i = 0; i < prepinfo.s_parcount; i++) {
            ptype = prepinfo.getParType(i);
            partval[i] = s_AttrVal.valueObjectFactory( ptype);
        }
    }

    /**
     * Makes the oldest queued set current again (first in, first out) and reports whether one
     * existed; on an empty queue partval is left unchanged.
     */
    boolean removeParameterSet() {
        if ( s_param_sets_array.size() > 0) {
            partval = ( s_AttrVal[])s_param_sets_array.remove( 0);
            return true;
        }
        else
            return false;
    }

    int numberOfParameterSets() {
        return s_param_sets_array.size();
    }

    /* ************************************ *
     * utility to get / set tuple members   *
     * ************************************ */
    s_AttrVal getColVal (int colIndex) throws SsaException
    {
        // Indexes are 1-based: index 1 reads element 0. Index 0, or any index past the count, is
        // reported as an SsaException carrying the code below instead of an array error.
        try
        {
            return rowtval[colIndex - 1];
        }
        catch (IndexOutOfBoundsException ioobe)
        {
            throw new SsaException("S1002");
        }
    }

    s_AttrVal getParVal(int parIndex) throws SsaException
    {
        // Uses the same 1-based mapping as getColVal; for example, parIndex 3 reads partval[2].
        try
        {
            return partval[parIndex - 1];
        }
        catch (IndexOutOfBoundsException ioobe)
        {
            throw new SsaException("S1093");
        }
    }


    
    /* ******************* *
     * Services for rpc    *
     * ******************* */
  	/* * Write the parameter values after checking that all are set      */
    void writedaxparams() throws IOException, SsaException
    {
        int i;

        // check if all parameters has been set
        for(i = 0; i < prepinfo.s_parcount; i++) {
            if (!partval[i].s_has_value) {
                dbc.s_AddAndThrowError("07002");
            }
        }
        // write data
        for(i = 0; i < prepinfo.s_parcount; i++) {
            partval[i].s_write_daxvalue(prepinfo.s_stmtid, i);
        }
    }

    void writedaxparams_batch() throws IOException, SsaException
    {
        int i, j;
        // Walks the queue without removing from it; each set becomes partval in turn, so after a
        // full pass partval is the last queued set.
        int n = s_param_sets_array.size();

        for(i = 0; i < n; i++) {
            partval = ( s_AttrVal[])s_param_sets_array.get( i);
            // check if all parameters has been set
            for(j = 0; j < prepinfo.s_parcount; j++) {
                if (!partval[j].s_has_value) {
                    s_param_sets_array.removeAllElements();
                    /*
                    Since this Exception will end batch execution, we
                    remove array IDs that are still in array so they
                    do not remain hanging.

                    */
                    partval = new s_AttrVal[ prepinfo.s_parcount];
                    // recreate empty parameter values
                    for ( int n1 = 0; n1 < prepinfo.s_parcount; n1++) {
                        s_AttrType ptype;
                        ptype = prepinfo.getParType( n1);
                        partval[n1] = s_AttrVal.valueObjectFactory( ptype);
                    }
                    // The check is done per set, so the sets before the incomplete one have
                    // already been written when this error is reported.
                    dbc.s_AddAndThrowError("07002");
                }
            }
            // write data
            for(j = 0; j < prepinfo.s_parcount; j++) {
                partval[j].s_write_daxvalue(prepinfo.s_stmtid, j);
            }
        }
    }

  /* * Cancel a statement execution      */
  void daxcancel() throws SsaException
  {
    dbc.s_Chk();
    boolean has_blob = false;
    // Holding the rpc monitor keeps this request and its reply together against other threads that
    // share the stream.
    synchronized(rpc)
    {
      // Cancel is useful only if there is some BLOB send pending.
      for(int i = 0; (i < prepinfo.s_parcount)
                         && (!has_blob); i++)
      {
        if(partval[i].hasOpenBlob())
        {
          has_blob = true;
        }
      }

      // Parameters are cleared locally before the request is sent, so they are reset even if the
      // exchange fails.
      if(has_blob)
      {
        // reset blobs
        resetparams();
        try
        {
            // The request is the connection info and then the statement id. The reply is the
            // connection info, an int that is read and dropped, and then the return code, which
            // dbc checks.
            rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_STATEMENT_DAXCANCEL);
            dbc.s_write_connectinfo(rpc);
            rpc.s_write_int(prepinfo.s_stmtid);
            rpc.s_write_end();
            rpc.s_read_begin();
            dbc.s_read_connectinfo();
            rpc.s_read_int();
            dbc.s_read_rc();
            rpc.s_read_end();
        }
        catch(IOException ioe)
        {
            dbc.TraceOut("daxcancel:IOException=" + ioe);
            throw new SsaException("08S01");
        }
      }
    }  // synchronized
  }

  void resetparams() throws SsaException
  {
    for(int i = 0; i < prepinfo.s_parcount; i++)
      partval[i].s_clear();
  }

  void writeparams() throws IOException, SsaException
  {
    // Wire layout is a true flag, the count, and then each value; with no parameters only a false
    // flag is written. Two parameters give true, 2, v1, v2.
    if(prepinfo.s_parcount != 0)
    {
      rpc.s_write_bool(true);
      rpc.s_write_int(prepinfo.s_parcount);
      for(int i = 0; i < prepinfo.s_parcount; i++)
        partval[i].write_value(rpc);
    }
    else
      rpc.s_write_bool(false);
  }

  void writeparams_batch() throws IOException, SsaException
	{
			// Unlike writeparams, this writes only the values of the current set, with no flag or
			// count; with no parameters nothing is written.
			if(prepinfo.s_parcount != 0)
			{
				for(int i = 0; i < prepinfo.s_parcount; i++)
					partval[i].write_value(rpc);

			}
	}

/**
 * Each row arrives as a true flag, a column count that must equal s_colcount, and that many
 * values; a false flag ends the rows and is followed by a return code. Rows are appended when
 * fetchInBufferFromFirst is set and prepended otherwise. The return value is the number of rows
 * read, counted even when there are no columns.
 */
final int read_tuples(s_Stmt stmt, boolean fetchInBufferFromFirst) throws IOException, SsaException {
        int tupleIndex;
        tupleIndex = 0;
        boolean tupleDelivered = rpc.s_read_bool();
        int nbCol;
        while(tupleDelivered)
        {
            nbCol = rpc.s_read_int();
            if(nbCol != prepinfo.s_colcount)
                throw new SsaException(s_Const.SRV_ERR_FAILED, "Fatal: Invalid column count read!");
            try
            {
                // With no columns nothing is buffered and the row is only counted.
                if(prepinfo.s_colcount > 0)
                {
                    if(fetchInBufferFromFirst)
                        rowtval = tbuf.addlast();
                    else
                        rowtval = tbuf.addfirst();
                    for(int i = 0; i < nbCol; i++)
                        rowtval[i].read_value(rpc);

                }
            }
            catch(Exception e)
            {
                // Any failure while decoding a row, even one that is already an SsaException, is
                // rewrapped with SRV_ERR_FAILED.
                throw new SsaException(s_Const.SRV_ERR_FAILED, "Fatal: read_tuples failed with Exception" + e.toString());
            }
	    tupleIndex++;
            tupleDelivered = rpc.s_read_bool();
        }
        switch(rpc.s_read_int())
		{
		// MORE leaves the buffer open for a later read. END closes it with an EOS node at the tail
		// or a new BOS node at the head, matching the direction in which rows were added.
		case s_Const.SRV_RC_MORE:
			break;
		case s_Const.SRV_RC_END:
			if(prepinfo.s_colcount > 0)
			{
				if(fetchInBufferFromFirst)
					tbuf.addEOSlast();
				else
					tbuf.addBOSfirst(true);
			}
			break;
		default:
			// Any other code tells the cursor sync that no row is current and lets dbc read the
			// error reply.
			dbc.getSyncCursors().SyncStatement(stmt, false);
			dbc.s_read_error(rpc);
			break;
		}
		// No row is current after reading; s_SqlFetch picks one from the buffer.
		rowtval = null;
		return tupleIndex;
	}

	final void startexec()
	{
		// Empties the buffer and leaves a single BOS node at its head, which read_tuples appends
		// rows after.
		if(prepinfo.s_colcount > 0)
		{
			tbuf.clear();
			tbuf.addBOSfirst(false);
		}
	}
	final void endexec(boolean isForwardOnlyCursor)
	{
		// Positions the buffer after the first read: at the head for forward-only cursors, at the
		// tail otherwise.
		if(prepinfo.s_colcount > 0)
			tbuf.setpos(isForwardOnlyCursor);
	}
	final boolean s_SqlFetch(s_Stmt stmt, boolean fetchInForwardDirection) throws SsaException
	{
		// Steps one node in the given direction. If the buffer has no node left there, it is
		// cleared, the statement is asked to fetch, and the step is tried once more. A BOS or EOS
		// node returns false just as no node does, and the cursor sync is told whether a row is
		// now current.
		rowtval = null;
		if(prepinfo.s_colcount == 0)
			return false;
		s_TbufNode currNode;
		if(fetchInForwardDirection)
			currNode = tbuf.getnext();
		else
			currNode = tbuf.getprev();
		if(currNode == null)
		{
			tbuf.clear();
			stmt.s_SqlFetch(fetchInForwardDirection);
			if(fetchInForwardDirection)
				currNode = tbuf.getnext();
			else
				currNode = tbuf.getprev();
		}
		if(currNode == null)
		{
			return false;
		} else
		{
			if(currNode._isBOSorEOS)
				rowtval = null;
			else
				rowtval = currNode._attrs;
			boolean rc = rowtval != null;
			stmt.getDbc().getSyncCursors().SyncStatement(stmt, rc);
			return rc;
		}
	}

    /**
     * Writes the statement id and the position of the current node to rpc1, then keeps only that
     * node, which becomes position 0. For example, with the current node at position 4 of 10, 4 is
     * written and one node remains.
     */
    void Sync( s_Rpc rpc1, int stmtid) throws IOException
    {
        rpc1.s_write_int( prepinfo.s_stmtid);
        rpc1.s_write_int( tbuf.getpos());
        tbuf.clear_keepcurrent();
    }
}
