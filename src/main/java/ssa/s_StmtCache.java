/*
 * Keeps the prepared-statement info of closed statements for reuse and batches the server requests
 * that release statements. Closed statements are appended in order, and the oldest are released
 * once the configured size is reached. s_find looks an entry up by its SQL text and hands it back,
 * removing it from the cache. Release requests are queued up to four at a time and then sent
 * together with the next one, or attached to another request through s_write_pending. Setting the
 * flush flag and calling s_flushif releases every cached entry.
 */
package ssa;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is an internal class.
 **/
final class s_StmtCache
{
	//////////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	private final static int MAX_CACHESIZE		= 512;
	private final static int MIN_CACHESIZE		= 1;
	private final static int DEFAULT_CACHESIZE	= 8;

	//////////////////////////////////////////////////////////////////////
	//
	// Parameter
	//
	private int				cachesize;
	private s_Dbc			dbc;

	//////////////////////////////////////////////////////////////////////
	//
	// Drop pending statements
	//
	private final static int	max_pending = 4;
	private int					s_nPending;
	private int					s_pending[];
	/**
	 * When set, the next s_flushif releases every cached entry.
	 */
	private boolean				s_flush;

	private Vector<s_StmtPrepInfo> container; 


	//////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	s_StmtCache(s_Dbc dbc, int cachesize)
	{
		this.dbc = dbc;
		// Clamps the size: a value above 512 becomes 512, 0 means the default of 8, and any
		// negative value becomes 1.
		if(cachesize>MAX_CACHESIZE)
			this.cachesize = MAX_CACHESIZE;
		else if(cachesize==0)
			this.cachesize = DEFAULT_CACHESIZE;
		else if(cachesize<MIN_CACHESIZE)
			this.cachesize = MIN_CACHESIZE;
		else
			this.cachesize = cachesize;
		s_flush = false;
		s_nPending = 0;
		s_pending = new int[max_pending];
		container = new Vector<s_StmtPrepInfo>(this.cachesize, this.cachesize);
	}

	//////////////////////////////////////////////////////////////////////
	//
	// s_flushif
	//
	void s_flushif()
		throws SsaException
	{
		if(s_flush)
		{
			Enumeration<s_StmtPrepInfo> elements = container.elements();
			while(elements.hasMoreElements()) 
			{
				s_StmtPrepInfo prepinfo = elements.nextElement();
				// Each entry is queued as a close request, and the queue is sent only when it
				// overflows, so some ids may still be pending afterwards.
				s_DropOrCloseByStmtId(prepinfo.getStmtId(), true);
			}

			container.removeAllElements();

			s_flush = false;
		}
	}

	//////////////////////////////////////////////////////////////////////
	//
	// s_flushifcursornameduplicate
	//
	void s_flushifcursornameduplicate(String cursorname)
		throws SsaException
	{
		if(!s_flush)
		{
			Enumeration<s_StmtPrepInfo> elements = container.elements();
			while(!s_flush && elements.hasMoreElements()) 
			{
				s_StmtPrepInfo prepinfo = elements.nextElement();
				// A single entry with the same cursor name is enough to flush the whole cache.
				s_flush = prepinfo.s_issamecursorname(cursorname);
			}
		}
		s_flushif();
	}

	void s_needflush() { s_flush = true; }

	final void s_write_pending(s_Rpc rpc)
		throws IOException
	{
		rpc.s_write_int(s_nPending);
		for(int i=0; i<s_nPending; i++)
		{
			rpc.s_write_int(s_pending[i]);
		}
		// The ids now travel with the caller's request, so the queue is emptied.
		s_nPending = 0;
	}

	//////////////////////////////////////////////////////////////////////
	//
	// s_DropOrCloseByStmtId
	//
	void s_DropOrCloseByStmtId(int stmtid, boolean binclose)
		throws SsaException
	{
		int ret = 0;
	
		dbc.s_Chk();
		s_Rpc rpc = dbc.getRpc();

		synchronized (rpc)
		{
			if(!binclose)
				stmtid = -stmtid-2;	// encoded id for the other request kind

			if(s_nPending < max_pending)
			{
				// queue locally until the pending list is full
				s_pending[s_nPending] = stmtid;
				s_nPending++;
			}
			else
			{
				try
				{
					rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_STATEMENT_DONE);
					dbc.s_write_connectinfo(rpc);
					rpc.s_write_int(s_nPending+1);
					for(int i=0; i<s_nPending; i++)
						rpc.s_write_int(s_pending[i]);
					rpc.s_write_int(stmtid);
					rpc.s_write_end();
					s_nPending = 0;

					rpc.s_read_begin();
					dbc.s_read_connectinfo();
					ret = dbc.s_read_rc();
					rpc.s_read_end();

					// A failed batch disconnects and marks the connection broken; no exception
					// reaches the caller.
					if(ret != 0)
					{
						dbc.TraceOut("s_DropOrCloseByStmtId:ret="+ret);
						dbc.Disconnect();
						dbc.s_Broken();
					}
				}
				catch(IOException exc)
				{
					dbc.TraceOut("s_DropOrCloseByStmtId:IOException="+exc);
					dbc.Disconnect();
					dbc.s_Broken();
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	//
	// s_add
	//
	boolean s_add(s_Stmt stmt, boolean binclose, boolean bforceDrop)
		throws SsaException
	{
		s_StmtPrepInfo prepinfo = null;

		// On close, the info is detached from the statement so that the cache owns it; otherwise
		// the statement keeps it.
		if(binclose)
			prepinfo = stmt.removePrepinfo();
		else
			prepinfo = stmt.getPrepinfo();

		if (prepinfo == null)
		{
			return true;
		}

		int stmtid = prepinfo.getStmtId();

		// Id -1 means there is nothing on the server to release or cache.
		if(stmtid==-1)
			return true;

		if(bforceDrop)
			s_DropOrCloseByStmtId(stmtid, false);

		if (binclose)
		{
			// The oldest entries are released first until there is room for the new one.
			while (container.size() >= cachesize)
			{
				s_StmtPrepInfo oldprepinfo = container.firstElement();
				s_DropOrCloseByStmtId(oldprepinfo.getStmtId(), true);
				container.removeElement(oldprepinfo);
			}

			container.addElement(prepinfo);
		}

		return true;
	}

	//////////////////////////////////////////////////////////////////////
	//
	// s_find
	//
	s_StmtPrepInfo s_find(String sqlstr)
		throws SsaException
	{
		s_StmtPrepInfo ret = null;
		boolean doFlush = false;

		if(sqlstr != null)
		{
			Enumeration<s_StmtPrepInfo> elements = container.elements();
			boolean bFound = false;
			while(!bFound && elements.hasMoreElements()) 
			{
				s_StmtPrepInfo prepinfo = elements.nextElement();
				bFound = sqlstr.equals(prepinfo.getSqlstr());
				if(bFound)
				{
					ret = prepinfo;
					// A hit is removed, so the cache cannot hand out the same info again until it
					// is added back.
					container.removeElement(prepinfo);
				}
			}
			// With a cache of one, a miss releases the cached entry at once.
			if( !bFound && cachesize==1)
				doFlush = true;
		}

		if(doFlush)
		{
			s_flush=true;
			s_flushif();
		}

		return ret;
	}
}
