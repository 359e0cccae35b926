/*
 * Reads a blob value returned by a statement in sequential pieces over the connection's RPC
 * channel. The first read sends the blob key taken from the attribute value and receives a
 * server-side id and the total size. Later reads send that id and continue where the previous one
 * stopped. A request smaller than the local buffer fetches a full buffer's worth, so the following
 * small reads are served locally. reset releases the server-side scan and zeroes the cursors, done
 * also drops the local buffer, and every request locks the shared RPC object.
 */
package ssa;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

final class s_Rblob
{
	/**
	 * Size of the local read-ahead buffer; a request for fewer bytes fetches up to this many and
	 * keeps the surplus for later calls.
	 */
	private final static int RBLOB_BUFSIZE = 8168;
	private s_Stmt rb_stmt;
	private s_AttrVal rb_aval;
	private s_AttrType rb_atype;
	private int rb_stmtid;
	private int rb_size;
	private int rb_id;
	private byte rb_buffer[];
	/**
	 * Position of the next unconsumed byte in rb_buffer; the bytes from here up to rb_bytesinbuf
	 * have been received but not yet handed to a caller.
	 */
	private int rb_bufreadpos;
	private int rb_bytesinbuf;
	/**
	 * Bytes handed to callers so far; besides 0, this is the only offset a caller may ask for
	 * next.
	 */
	private int rb_bytesread;

	//////////////////////////////////////////////////////////////////////
	//
	//
	//	VARIABLES

	//	stmt:			statement that has returned the "rating blob"
	//	size:			bytesize of the rblob (-1 == unknown)
	//	bytesread:		number of bytes read until this moment
	//	buffer:			buffer where bytes get returned from rpc layer
	//	id:				used by the rpc layer as rating blob identifier
	//
	//	Rems
	//	-------
	//	1)	When buffer = NULL, nothing is buffered.
	//
	//
	//////////////////////////////////////////////////////////////////////
	//
	//
	//	Rem for developer:
	//		the following function works in a way that:
	//			when an s_Rblob is constructed, the "rb_bytesread" counter is zero,
	//			and a subsequent call of rblob_getdata will start reading from position 0
	//
	s_Rblob(s_Stmt rb_stmt, int column, s_AttrVal rb_aval, s_AttrType rb_atype)
	{
		this.rb_stmt = rb_stmt;
		this.rb_atype = rb_atype;
		this.rb_aval = rb_aval;
		// The statement id is captured once here, so reset and getdata keep addressing the
		// statement that produced the blob.
		this.rb_stmtid = rb_stmt.getPrepinfo().getStmtId();
		// -1 marks the size and id as unknown until the first fetch reports them.
		this.rb_size = -1;
		this.rb_id = -1;
		this.rb_buffer = null;
		this.rb_bufreadpos = 0;
		this.rb_bytesinbuf = 0;
		this.rb_bytesread = 0;
	}

	void reset()
		throws SsaException
	{
		//
		// no round trip needed when no data got read or buffered at client side
		if(rb_bytesread+rb_bytesinbuf != 0)
		{
			boolean success = true;
			s_Dbc dbc = rb_stmt.getDbc();
			s_Rpc rpc = dbc.getRpc();

			// first we clean up the server side
			synchronized(rpc)
			{
				try
				{
					// The request and its reply are written and read under one lock on the shared
					// RPC object, so other requests on the connection cannot interleave; the id
					// field of the reply is read and ignored.
					rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_STATEMENT_RBLOBCANCEL);
					dbc.s_write_connectinfo(rpc);
					rpc.s_write_int(rb_stmtid);
					rpc.s_write_int(rb_id);
					rpc.s_write_end();
					rpc.s_read_begin();
					dbc.s_read_connectinfo();
					rpc.s_read_int(); // id
					success = dbc.s_read_rc() == 0;
					rpc.s_read_end();
				}
				catch(IOException exc)
				{
					dbc.TraceOut("RBlob:reset:IOException:"+exc);
					success = false;
				}
			}

			// A non-zero return code and an I/O error both leave the cursors untouched and surface
			// as the same error state.
			if(!success)
				throw new SsaException("08S01");

			// now we reset variables to default values
			rb_size = -1;
			rb_id = -1;
			rb_bufreadpos = 0;
			rb_bytesinbuf = 0;
			rb_bytesread = 0;
		}
	}

	void done()
		throws SsaException
	{
		reset();
		// Unlike reset, this also releases the local buffer, so a later fetch allocates a new one.
		rb_buffer = null;
	}

	//////////////////////////////////////////////////////////////////////
	//
	//
	//	rblob_getdata
	//
	//	Reads "len" bytes at offset "offset" of the rblob "rb_id"
	//	and returns the bytes into "buffer".
	//
	//	Rems:
	//		offset starts with "0", so be careful when filling the buffer and
	//		calling this function multiple times starting at offset 0 !
	//
	//		The rb_bytesread counter is used as offset
	//
	//		When len < RBLOB_BUFSIZE the blob gets buffered and read pointers are set
	//
	//////////////////////////////////////////////////////////////////////

	private int rblob_getdata(int offset, byte buffer[], int len, boolean returnsize)
		throws SsaException
	{
		// Holds the total size after a first fetch; otherwise it holds the bytes remaining before
		// this call, computed before any are consumed.
		int ret = 0;
		int readpos = 0;
		int buflen = 0;
		int received = 0;
		boolean getrblobkey = false;
		boolean useownbuf = false;
		boolean success = true;
		boolean done = false;
		s_Dbc dbc = rb_stmt.getDbc();
		s_Rpc rpc = dbc.getRpc();

		try
		{
			///////////////////////////////////////////////////////////////////////
			//
			// Only sequential access is supported.
			//
			if(offset > 0 && offset != rb_bytesread)
			{
				// Offsets other than 0 or the current position are rejected; for example, after
				// 100 bytes have been read, only offset 100 or a restart at 0 is accepted.
				throw new SsaException("HY090");
			}

			///////////////////////////////////////////////////////////////////////
			//
			// Detect new scan.
			//
			if(offset == 0 && rb_bytesread != 0)
			{
				// A read at offset 0 after earlier progress restarts the scan: reset releases the
				// server-side blob and zeroes the counters, so the key is sent again below.
				reset();
			}

			//////////////////////////////////////////////////////////////////////
			//
			//
			//	handle local buffer stuff
			//		a) check if local buffer is filled
			//		b) get data from local buffer
			//		c) in the case we dont got the hole buffer at once,
			//			we have to set up new rpc
			//		d) when required data exceeds buffer size the new rpc
			//			receives the rest directly into the given buffer
			if(rb_bytesread == 0 && rb_bytesinbuf == 0)
			{
				// Nothing consumed and nothing buffered means this is the first fetch, which must
				// identify the blob by its key rather than by rb_id.
				getrblobkey = true;
			}
			else
			{
				ret = rb_size - rb_bytesread;
				//copy whatever we can from our small buffer
				if((buflen = rb_bytesinbuf - rb_bufreadpos) > len)
					buflen = len;
				if(buflen > 0)
					System.arraycopy(rb_buffer, rb_bufreadpos, buffer, readpos, buflen);
				//update read cursors
				rb_bufreadpos += buflen;
				rb_bytesread += buflen;
				len -= buflen;
				readpos += buflen;
				// local buffer was completely consumed
				if(rb_bufreadpos == rb_bytesinbuf)
				{
					// Once the buffer is drained, both cursors go back to 0; the first-fetch test
					// above relies on this together with rb_bytesread.
					rb_bufreadpos = 0;
					rb_bytesinbuf = 0;
				}
				//all data were read or all required data were written
				//to the given buffer, we can quit here
				if(rb_bytesread == rb_size || len == 0)
					done = true;
			}

			if(!done)
			{
				//////////////////////////////////////////////////////////////////////
				//
				//
				//	set up new rpc to work on
				//
				synchronized(rpc)
				{
					rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_STATEMENT_RBLOB);
					dbc.s_write_connectinfo(rpc);
					rpc.s_write_int(rb_stmtid);
					rpc.s_write_bool(getrblobkey);
					// Example: len 100 asks the server for 8168 bytes into rb_buffer, hands 100 of
					// them to the caller and keeps the rest; len 20000 asks for exactly 20000
					// bytes, written straight into the caller's buffer after any bytes copied
					// locally.
					if(len < RBLOB_BUFSIZE)
					{
						useownbuf = true;
						buflen = RBLOB_BUFSIZE;
						if(rb_buffer == null)
							rb_buffer = new byte[RBLOB_BUFSIZE];
					}
					else
					{
						buflen = len;
					}

					rpc.s_write_int(buflen);
					if(getrblobkey)
					{
						rb_aval.writerblobkey(rpc);
					}
					else
					{
						rpc.s_write_int(rb_id);
					}
					rpc.s_write_end();

					rpc.s_read_begin();
					dbc.s_read_connectinfo();
					rpc.s_read_int(); // stmtid
					if(dbc.s_read_rc() == 0)
					{
						byte tmpbuf[];
						int writepos;
						if(useownbuf)
						{
							tmpbuf = rb_buffer;
							writepos = 0;
						}
						else
						{
							tmpbuf = buffer;
							writepos = readpos;
						}

						// The reply carries the blob id and then the total size, which is stored
						// on the first fetch and skipped otherwise.
						rb_id = rpc.s_read_int();
						if(!getrblobkey)
						{
							rpc.s_read_int();
						}
						else
						{
							ret = rb_size = rpc.s_read_int();
						}

						int i = 0;
						// Data arrives in chunks, each preceded by its byte count, until a count
						// of 0; all chunks are written one after another into the chosen target.
						while((i = rpc.s_read_int()) != 0)
						{
							rpc.s_read_buf(tmpbuf, writepos, i);
							received += i;
							writepos += i;
						}
						rpc.s_read_end();
					}
					else
					{
						success = false;
					}
				}

				if(!success)
					throw new SsaException("08S01");

				if(useownbuf)
					rb_bytesinbuf = received;

				// Only as many bytes as the caller asked for count as read; when reading into
				// rb_buffer, the remainder stays there starting at rb_bufreadpos.
				if(len < received)
					buflen = len;
				else
					buflen = received;

				if(useownbuf)
				{
					System.arraycopy(rb_buffer, 0, buffer, readpos, buflen);
					rb_bufreadpos = buflen;
				}

				rb_bytesread += buflen;
			}
		}
		catch(IOException exc)
		{
			dbc.TraceOut("RBlob:getdata:IOException:" + exc);
			success = false;
		}

		if(!success)
			throw new SsaException("08S01");

		return ret;
	}

	//////////////////////////////////////////////////////////////////////
	//
	//
	//	getbytedata
	//
	//////////////////////////////////////////////////////////////////////
	int getbytedata(int offset, byte buffer[], int len)
		throws SsaException
	{
		return rblob_getdata(offset, buffer, len, false);
	}

	//////////////////////////////////////////////////////////////////////
	//
	//
	//	getUNICODEdata
	//
	//////////////////////////////////////////////////////////////////////
	String getUNICODEdata(int offset, int len)
		throws SsaException
	{
		// use internal storage, so we wont trash our blob buffer
		byte buffer[] = new byte[len*2];
		String retstr = "";

		// Offset and length are counted in characters and each character is two bytes on the wire,
		// so both are doubled.
		offset *= 2;
		int ret = rblob_getdata(offset, buffer, len*2, true);

		if(ret == 0)
			return retstr;
		// The returned value is a blob size, not a count of copied bytes, so it is capped at the
		// buffer length before decoding; for example, len 10 with ret 8 decodes 4 characters.
		if(ret > buffer.length)
			ret = buffer.length;
		ByteArrayInputStream byte_in = new ByteArrayInputStream(buffer);
		DataInputStream data_in = new DataInputStream(byte_in);
		char data_buffer[] = new char[ret/2];

		try
		{
			// readChar consumes two bytes per character, high byte first.
			for(int i=0; i<ret/2; i++)
				data_buffer[i] = data_in.readChar();
		}
		catch(IOException e)
		{
			throw new SsaException(-1,"Internal unicode error");
		}

		retstr = new String(data_buffer);

		return retstr;
	}

	void cancel()
		throws SsaException
	{
		// Cancelling releases the server-side blob and the local buffer the same way done does.
		done();
	}
}
