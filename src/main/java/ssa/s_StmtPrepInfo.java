/*
 * Keeps what the server reports about a prepared statement: its id and SQL text, parameter and
 * column types, result set type, cursor flags and cursor name. The read_ methods decode this
 * metadata from an rpc stream in a fixed field order, replacing the counts and type arrays, and
 * reject counts or indexes that would fall outside those arrays with an IOException.
 * s_StmtExecInfo and s_Tbuf size their value arrays from s_parcount and s_colcount and build value
 * objects from getParType and getColType.
 */
package ssa;

import java.io.IOException;

final class s_StmtPrepInfo {
	String s_sqlstr;
        String s_cursorname; // for set cursorname
	int s_stmtid; // obtainded from the server side objects
	int s_colcount; // number of columns in the row
	int s_parcount; // number of parameters
	int s_rsettype; // result set type
	int s_curflags; // cursor flags
	private boolean s_mustsync;
	private s_AttrType paramtupletype[];
	private s_AttrType rowtupletype[];

	s_StmtPrepInfo(String sqlstr, int stmtid)
	{
		s_sqlstr        = sqlstr;
		s_cursorname        = null;
		s_stmtid        = stmtid;
		s_colcount      = 0;
		s_parcount      = 0;
		paramtupletype  = null;
		rowtupletype    = null;
		s_rsettype      = 0;
		// Bit 1 is set by default, so isForwardOnly is true until read_rowtupletype replaces the
		// flags.
		s_curflags      = 1;
		s_mustsync      = false;
	}
	String getSqlstr()
	{
		return s_sqlstr;
	}

	boolean s_getmustsync()
	{
	    return s_mustsync;
	}
	void s_setmustsync(boolean b)
	{
		s_mustsync = b;
	}

        /* methods for cursor name */
        void s_setcursorname(String new_cursor)
        {
           s_cursorname = new_cursor;
        }
    
        boolean s_issamecursorname(String answer)
        {
            // Returns false when either name is null, including when both are.
            if (answer != null && s_cursorname != null) 
                return answer.equals(s_cursorname);
            else
                return false;
        }

        /**
         * Each is* test reads one bit of s_curflags: 1, 2, 4 and 8 in that order. Flags of 5, for
         * example, make only isForwardOnly and isPrimaryOnly true.
         */
        boolean isForwardOnly()
        {
          return((s_curflags & 1)!=0);
        }
        boolean isReadOnly()
        {
            return ((s_curflags & 2)!=0);
        }
        boolean isPrimaryOnly()
        {
            return((s_curflags & 4)!=0);
        }
	boolean isAdminOnly()
        {
          return((s_curflags & 8)!=0);
        }

	boolean isTransaction()
	{
          // Compares the whole result set type, not a bit.
          return(s_rsettype == 4);
	}

	int getStmtId()
	{
		return s_stmtid;
	}

    s_AttrType getParType(int parIndex) throws SsaException {
        try
        {
            // Indexes here are 0-based, unlike the 1-based getters in s_StmtExecInfo; an
            // out-of-range index becomes SsaException S1093, or S1002 for columns.
            return paramtupletype[parIndex];
        }
        catch (IndexOutOfBoundsException ioobe)
        {
            throw new SsaException("S1093");
        }
    }

    s_AttrType getColType(int colIndex) throws SsaException {
        try
        {
            return rowtupletype[colIndex];
        }
        catch (IndexOutOfBoundsException ioobe)
        {
            throw new SsaException("S1002");
        }
    }

	/**
	 * Each attribute is read as a skipped int, the client type, the SQL type, length and scale
	 * (both read as longs), nullable, a skipped bool, and then the name. A count of 0 yields an
	 * empty array.
	 */
	private s_AttrType[] read_ttype( s_Rpc rpc1, int count) throws IOException {
		if ( count < 0 )
			throw new IOException("Invalid attribute count read: " + count);
		s_AttrType[] rettuplettype = new s_AttrType[count];
        for ( int i = 0; i < count; i++ ) {
            rpc1.s_read_int(); // unused, but is sent
			int cl_type = rpc1.s_read_int();
			int cl_sqltype = rpc1.s_read_int();
			int length = rpc1.s_read_long();
			int scale = rpc1.s_read_long();
			boolean nullable  = rpc1.s_read_bool();
			rpc1.s_read_bool(); // unused, but is sent
			String name     = rpc1.s_read_metastr();
			rettuplettype[i] = new s_AttrType( cl_type, cl_sqltype, length, scale, nullable, name);
		} // end for
		return rettuplettype;
	}

	void read_rowtupletype(s_Rpc rpc1) throws IOException
	{
		// When no row type is sent, the column count is 0.
		boolean tuplepresent = rpc1.s_read_bool();
		s_colcount = 0;
		if(tuplepresent)
		{
			s_colcount = rpc1.s_read_int();
			rowtupletype = read_ttype(rpc1, s_colcount);
		}

        String[] table_ids                      = null;
        String[] schema_ids                     = null;
        String[] catalog_ids                    = null;
        // These four fields follow in this order whether or not a row type was sent: entry count,
        // result set type, cursor flags, id count.
        int      ptcount                                        = rpc1.s_read_int();
        s_rsettype = rpc1.s_read_int();
        s_curflags = rpc1.s_read_long();
        int      idcount                                        = rpc1.s_read_int();
        // Each entry describes rowtupletype[i], so more entries than columns are rejected; with no
        // row type, any nonzero count fails.
        if ( ptcount < 0 || ptcount > s_colcount )
            throw new IOException("Invalid column info count read: " + ptcount);
        if ( idcount > 0 ) {
            table_ids        = new String[ idcount];
            schema_ids       = new String[ idcount];
            catalog_ids      = new String[ idcount];
            for ( int i = 0; i < idcount; i++ ) {
                // Each id triple arrives as catalog, schema, table.
                catalog_ids[i] = rpc1.s_read_metastr();
                schema_ids[i] = rpc1.s_read_metastr();
                table_ids[i]  = rpc1.s_read_metastr();
            } // end for
        } // endif
        for ( int i = 0; i < ptcount; i++ ) {
            int attrflags = rpc1.s_read_long();
            String label = rpc1.s_read_metastr();
            int base_idx = rpc1.s_read_int();
            int host_idx = rpc1.s_read_int();
            s_AttrType et = rowtupletype[i];
            // a negative host index means no id information for this column
            if ( host_idx >= 0 ) {
                // Both indexes must fall within the id triples, so with idcount 0 any non-negative
                // host index fails here. The host triple is passed first and the base triple
                // second.
                if ( host_idx >= idcount || base_idx < 0 || base_idx >= idcount )
                    throw new IOException("Invalid column id index read");
                et.setExtAttrs(table_ids[host_idx], schema_ids[host_idx], catalog_ids[host_idx],
                        table_ids[base_idx], schema_ids[base_idx], catalog_ids[base_idx], label, attrflags);
            } else {
                // Columns without ids get empty strings rather than nulls.
                et.setExtAttrs("", "", "", "", "", "", label, attrflags);
            }
        } // end for
	} // end method

    /**
     * Parameter types use the same attribute layout as row types but carry no extra column
     * entries.
     */
    void read_paramtupletype( s_Rpc rpc1) throws IOException {
        boolean tuplepresent = rpc1.s_read_bool();
        s_parcount = 0;
        if ( tuplepresent ) {
            s_parcount = rpc1.s_read_int();
            paramtupletype = read_ttype( rpc1, s_parcount);            
        } // endif
    } // end method
} // end class
