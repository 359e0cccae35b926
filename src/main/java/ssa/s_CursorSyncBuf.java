/*
 * Queues statements whose cursors must be synced with the server and writes them into an outgoing
 * request. SyncStatement adds or removes a statement from the queue, sync(true) asks for a resend,
 * and write sends either false or true, a count and each statement's Sync data. After a send,
 * write empties the queue and marks the state SYNCDONE; read then takes the state the server
 * returns.
 */
package ssa;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

final class s_CursorSyncBuf {
	private s_Dbc dbc;
	private int sc_syncstate;
	private boolean need_sync_cursors;
	private Vector container;

	s_CursorSyncBuf(s_Dbc the_conn) {
		dbc = the_conn;
		container = new Vector(10, 10);
		sc_syncstate = s_Const.SC_SYNCST_NONE;
		need_sync_cursors = false;
	}

	/**
	 * Passing true resets the state to NONE, so that the next write sends the queue again even if
	 * an earlier write reached SYNCDONE.
	 */
	void sync(boolean wanted) {
		need_sync_cursors = wanted;
		if ( wanted ) {			/* re-sync full list */
			sc_syncstate = s_Const.SC_SYNCST_NONE;
		}
	}

	void write(s_Rpc wb) throws IOException {
		
		if (! need_sync_cursors || sc_syncstate == s_Const.SC_SYNCST_SYNCDONE) {
			wb.s_write_bool(false);	/* nothing to do at server */
			return;
		}
		
		int vCount = container.size();
		if (vCount == 0) {
			wb.s_write_bool(false);	/* nothing to do at server */
			need_sync_cursors = false;
			sc_syncstate = s_Const.SC_SYNCST_SYNCDONE;
			return;
		}
		
		wb.s_write_bool(true);
		wb.s_write_int(vCount);	/* write count */
		// vCount goes down once for each statement written, so it should end at zero when the
		// enumeration matches the count already sent.
		for(Enumeration e = container.elements(); e.hasMoreElements();vCount--){
			s_Stmt s = (s_Stmt)e.nextElement();
			s.Sync(wb);
		}
		if (vCount != 0){
			System.out.println("FATAL count="+vCount);
			dbc.TraceOut("s_CursorSyncBuf:write:FATAL: stmt count="+vCount);
		}
		container.removeAllElements();
		need_sync_cursors = false;
		sc_syncstate = s_Const.SC_SYNCST_SYNCDONE;
	}

	void read(s_Rpc readbuf) throws IOException {
		sc_syncstate = readbuf.s_read_int();
	}

	/**
	 * A statement is queued only if wanted is true, its sst_synctype is STMTSYNC_YES, prepinfo is
	 * non-null, s_rsettype is 1 and s_colcount is non-zero. Any other case removes it. The
	 * contains check stops a statement from being added twice.
	 */
	synchronized final void SyncStatement(s_Stmt statement, boolean wanted) {
		if ((wanted) && (statement.sst_synctype != s_PropContainer.SU_PROPVAL_STMTSYNC_YES)) {
			wanted = false;
		}
		else if (statement.prepinfo == null) {
			wanted = false;
		}
		else {
			if (statement.prepinfo.s_rsettype != 1) {
				wanted = false;
			}
			if (statement.prepinfo.s_colcount == 0) {
				wanted = false;
			}
		}
		if (wanted) {
			if (!container.contains(statement)) {
				container.addElement(statement);
			}
		}
		else {
			container.removeElement(statement);
		}
	}

}
