/*
 * Wraps a native statement handle: SQL is prepared and executed through native calls, parameters
 * are serialised into a byte stream, and fetched rows land in a Java byte buffer that typed
 * getters decode. Prepare must run first, because it reads the column properties and builds
 * fetch_buffer and the col_starts offset table that every fetch and Get method depends on.
 * Set*Param calls append records to b_os, which Execute sends and clears, or which addParameterSet
 * snapshots into param_sets_list for Execute_batch. Most native calls that touch the connection
 * run inside synchronized(dbc_mutex), a lock object shared through the owning n_Dbc.
 */
package ssa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.BatchUpdateException;
import java.util.LinkedList;
import java.util.ListIterator;

final class n_Stmt extends n_Base implements SSA_STMT
{
	/**
	 * Native statement handle; set to zero after a DROP free, which finalize checks before
	 * releasing anything.
	 */
	private long      c_SSAHSTMT_pointer = 0; /* -- Handle Instance -- */
	private n_Dbc     myDbc = null;
	/**
	 * Connection status object from myDbc, used as the lock around native calls so synchronized
	 * calls on the same connection are serialised.
	 */
	private n_ConnectionStatus dbc_mutex = null;
	/**
	 * True once FreeStmt dropped the handle; Prepare then allocates a fresh one.
	 */
	private boolean   dropped = false;
	/**
	 * Whether the last fetch left the cursor on a row; FetchRelative refuses to move without one.
	 */
	private boolean   stmt_isrow = false;
	/**
	 * Collects parameter records written through d_os until Execute or addParameterSet takes and
	 * resets them.
	 */
	private ByteArrayOutputStream b_os;
	/**
	 * b_is and d_is read back over fetch_buffer; reset() returns to offset 0 before each column
	 * lookup.
	 */
	private ByteArrayInputStream  b_is;
	private DataOutputStream      d_os;
	private DataInputStream       d_is;
	/**
	 * One row as filled by native fetches: per column a 12-byte header (type code, in-buffer data
	 * space, data length, all big-endian ints) followed by the data space.
	 */
	private byte fetch_buffer[];
	/**
	 * Byte offset of each column's header, indexed from 1; slot col_count+1 holds the buffer's
	 * total length.
	 */
	private int  col_starts[];
	private int  col_count;
	/**
	 * Per-column space requested for variable-length types, as passed to Prepare.
	 */
	private int  col_blocklen;
	/**
	 * Serialised parameter sets queued by addParameterSet and drained by Execute_batch.
	 */
	private LinkedList param_sets_list = null;
	private boolean parameter_count_set = false;
	/**
	 * Stays -1 until getParameterCount reads it; parameter_count_set marks that the value is
	 * cached.
	 */
	private int     parameter_count = -1;

    /* The constructor */
    public n_Stmt(n_Dbc myDbc, long c_SSAHSTMT_pointer)
	{
		this.myDbc = myDbc;
		dbc_mutex = this.myDbc.getConnectionStatusObj();
		this.c_SSAHSTMT_pointer = c_SSAHSTMT_pointer;
		dropped = false;
		b_os = new ByteArrayOutputStream();
		d_os = new DataOutputStream(b_os);
		param_sets_list = new LinkedList();
	}

	/**
	 * Releases the server-side handle through n_ServerHandleDeallocator only when it was not
	 * dropped, the connection is still up and the pointer is non-zero, since a dropped statement
	 * has already freed it.
	 */
	protected void finalize()
	{
		if (!dropped &&
			myDbc.isConnected() &&
			c_SSAHSTMT_pointer != 0) {
			n_ServerHandleDeallocator.deallocateStmtHandle(
				myDbc.getConnectionStatusObj(), c_SSAHSTMT_pointer);
		}
		myDbc = null;
	}

	protected n_Dbc getStmtConnection()
	{
		return myDbc;
	}

	protected static native void nativecall_SSAFreeStmt(long c_SSAHSTMT_pointer,
                                                        int option) throws SsaException;

    private native void nativecall_SSAPrepare(long c_SSAHSTMT_pointer,
		                                      String SQL) throws SsaException;

    private native int nativecall_SSAExecute(long c_SSAHSTMT_pointer,
                                             byte param_buffer[]) throws SsaException;

    private native void nativecall_SSAExecuteBatch(long c_SSAHSTMT_pointer,
                                             byte param_buffer[],
                                             int status_buffer[]) throws SsaException;

    private native boolean nativecall_SSAFetchNext(long c_SSAHSTMT_pointer,
                                                   byte output_buffer[]) throws SsaException;
    
    private native boolean nativecall_SSAFetchPrev(long c_SSAHSTMT_pointer,
                                                   byte output_buffer[]) throws SsaException;
    
    private native boolean nativecall_SSAFetchRelative(long c_SSAHSTMT_pointer,
                                                       int row_index, 
                                                       byte output_buffer[]) throws SsaException;

    private native void nativecall_SSALongDataCancel(long c_SSAHSTMT_pointer) throws SsaException;

    private native void nativecall_SSACancel(long c_SSAHSTMT_pointer) throws SsaException;

    private native ByteArrayRetVal nativecall_SSAGetBinaryData(long c_SSAHSTMT_pointer,
                                                               int col_num,
                                                               int offset,
                                                               int length) throws SsaException;
    
    private native String nativecall_SSAGetUNICODEData(long c_SSAHSTMT_pointer,
                                                               int col_num,
                                                               int offset,
                                                               int length) throws SsaException;
    
    private native ByteArrayRetVal nativecall_SSAGet8BitStringData(long c_SSAHSTMT_pointer,
                                                                   int col_num,
                                                                   int offset,
                                                                   int length) throws SsaException;

    private native long nativecall_SSAGetColPropertyList(long c_SSAHSTMT_pointer,
                                                         int col_num) throws SsaException;

    private native long nativecall_SSAGetParamPropertyList(long c_SSAHSTMT_pointer,
                                                           int param_num) throws SsaException;
    
    private native long nativecall_SSAGetStmtPropertyList(long c_SSAHSTMT_pointer) throws SsaException;


    public void dropAllParameterSets()
        throws SsaException
    {
    }

    /**
     * Prepares SQL on the handle and lays out fetch_buffer for its result columns. Example: an
     * INTEGER column then a DOUBLE column give col_starts 0, 16, 36 (12-byte header plus 4, then
     * 12 plus 8), a 36-byte buffer, and space fields of 4 and 8.
     */
    public void Prepare(String SQL, int col_blocklen)
        throws SsaException
	{
		this.col_blocklen = col_blocklen;
		myDbc.n_Chk();
		chkNull(SQL);
		stmt_isrow = false;
		// A dropped statement has no handle, so a new one is allocated from the connection before
		// preparing.
		if (dropped) {
			c_SSAHSTMT_pointer = myDbc.SSAAllocSSACStmt();
		}
		synchronized(dbc_mutex) {
			nativecall_SSAPrepare(c_SSAHSTMT_pointer, SQL);
		}			
		// Parameter sets queued for the previous SQL are discarded, and the parameter count will
		// be re-read on next demand.
		param_sets_list.clear();
		dropped = false;
		parameter_count_set = false;

		SSA_PROP sp = GetStmtPropertyList();
		
		// The 512-byte minimum applies to the layout computed here; the col_blocklen field keeps
		// the value passed in.
		if (col_blocklen < 512)
			col_blocklen = 512;
		int col_type;
		int byte_count = 0;
		int col;

		col_count = sp.GetIntegerProperty(356, 0);
		// Normalised type per column, index 0 unused.
		int tmp_col_types[] = new int[col_count + 1];
		col_starts = new int[col_count+2];

		/* Each column slot: type code, data space, data length (4 bytes each), then the data */
		for (col=1; col <= col_count; col++)  {
			// GetColPropertyList takes a 0-based index and adds one itself, so col-1 here reaches
			// native column col.
			sp = GetColPropertyList(col - 1);
			col_type = sp.GetIntegerProperty(364, 0);
			col_starts[col] = byte_count;
			byte_count += 12;
			// Small integer types are stored as INTEGER, floating types as DOUBLE and NUMERIC as
			// DECIMAL, so readers handle only the normalised codes; a type not listed gets just
			// the header, with zero data space.
			switch (col_type)  {
			case SSA.RSSQLDT_BIT:
			case SSA.RSSQLDT_TINYINT:
			case SSA.RSSQLDT_SMALLINT:
			case SSA.RSSQLDT_INTEGER:
				col_type = SSA.RSSQLDT_INTEGER;
				byte_count += 4;
				break;
			case SSA.RSSQLDT_REAL:
			case SSA.RSSQLDT_FLOAT:
			case SSA.RSSQLDT_DOUBLE:
				col_type = SSA.RSSQLDT_DOUBLE;
				byte_count += 8;
				break;
			case SSA.RSSQLDT_VARCHAR:
			case SSA.RSSQLDT_LONGVARCHAR:
			case SSA.RSSQLDT_CHAR:
			case SSA.RSSQLDT_WLONGVARCHAR:
			case SSA.RSSQLDT_WVARCHAR:
			case SSA.RSSQLDT_WCHAR:
			case SSA.RSSQLDT_LONGVARBINARY:
			case SSA.RSSQLDT_VARBINARY:
			case SSA.RSSQLDT_BINARY:
				// Character and binary columns hold up to col_blocklen bytes in the buffer; the
				// rest of a longer value is read natively by the Get*Data methods.
				byte_count += col_blocklen;
				break;
			case SSA.RSSQLDT_DATE:
				byte_count += 12;
				break;
			case SSA.RSSQLDT_TIME:
				byte_count += 16;
				break;
			case SSA.RSSQLDT_TIMESTAMP:
				byte_count += 28;
				break;
			case SSA.RSSQLDT_NUMERIC:
			case SSA.RSSQLDT_DECIMAL:
				col_type = SSA.RSSQLDT_DECIMAL;
				byte_count += col_blocklen;
				break;
			case SSA.RSSQLDT_BIGINT:
				byte_count += 8;
				break;
			default:
				break;
			}
			tmp_col_types[col] = col_type;
		}
		// After the loop col equals col_count+1, so this stores the end offset used to size the
		// last column.
		col_starts[col] = byte_count;
		
		fetch_buffer = new byte[byte_count];
		for (int c=1; c <= col_count; c++)  {
			col_type = tmp_col_types[c];
			
			int start = col_starts[c];
			// Type code is written big-endian so DataInputStream.readInt reads it back unchanged.
			fetch_buffer[start]   = (byte)((col_type >> 24) & 0xFF);
			fetch_buffer[start+1] = (byte)((col_type >> 16) & 0xFF);
			fetch_buffer[start+2] = (byte)((col_type >> 8) & 0xFF);
			fetch_buffer[start+3] = (byte)(col_type & 0xFF);
			// Data space is the distance to the next column's header minus this header's 12 bytes.
			int space = col_starts[c+1] - col_starts[c] - 12;
			
			fetch_buffer[start+4] = (byte)((space >> 24) & 0xFF);
			fetch_buffer[start+5] = (byte)((space >> 16) & 0xFF);
			fetch_buffer[start+6] = (byte)((space >> 8) & 0xFF);
			fetch_buffer[start+7] = (byte)(space & 0xFF);
		}
		// The readers wrap the new array; native fetches write into this same array, so each
		// fetched row is visible through them.
		b_is = new ByteArrayInputStream(fetch_buffer);
		d_is = new DataInputStream(b_is);

	}

	/**
	 * Sends every queued parameter set in one native call and returns the per-set status array the
	 * native side fills. Example: sets of 10 and 6 bytes pack into a 24-byte buffer, each preceded
	 * by its 4-byte big-endian length. With nothing queued the buffer stays null and the status
	 * array is empty.
	 */
	public int[] Execute_batch()
		throws BatchUpdateException,
	    SsaException
	{
		myDbc.n_Chk();
		
		synchronized(dbc_mutex) {	
			byte param_buffer[] = null;
			int  status_buffer[] = null;
			int  str_sizes[] = null;
			int  param_sets_count = param_sets_list.size();
			// First pass sums sizes; a null entry counts as zero length.
			if (param_sets_count > 0) {
				/* Pack the buffered parameter sets, each prefixed by its length */
				int total_buff_size = 0;
				int bs_index = 0;
				int idx = 0;
				str_sizes = new int[param_sets_count];
				ListIterator it = param_sets_list.listIterator(0);
				while (idx < param_sets_count) {
					byte []next_element = (byte [])it.next();
					if (next_element != null) {
						total_buff_size += next_element.length;
						str_sizes[idx] = next_element.length;
					} 
					else {
						str_sizes[idx] = 0;
					}	
					idx++;
				}
				param_buffer = new byte [total_buff_size + (4 * param_sets_count)];
				for (idx = 0; idx < param_sets_count; idx++) {
					param_buffer[bs_index + 0] = (byte)((str_sizes[idx] >> 24) & 0xFF);
					param_buffer[bs_index + 1] = (byte)((str_sizes[idx] >> 16) & 0xFF);
					param_buffer[bs_index + 2] = (byte)((str_sizes[idx] >> 8) & 0xFF);
					param_buffer[bs_index + 3] = (byte)(str_sizes[idx] & 0xFF);
					bs_index += 4;
					// removeFirst takes entries in the same order the first pass measured them, so
					// the queue is empty after packing.
					byte param_set_buffer[] = (byte [])param_sets_list.removeFirst();
					if (param_set_buffer != null)
						System.arraycopy(param_set_buffer, 0, param_buffer, 
							bs_index, str_sizes[idx]);
					param_set_buffer = null;
					bs_index += str_sizes[idx];
				}
			}
			try {
				// The status array exists before the native call so a failure can carry it into
				// the BatchUpdateException along with the error text, SQL state and code.
				status_buffer = new int[param_sets_count];
				nativecall_SSAExecuteBatch(c_SSAHSTMT_pointer, param_buffer, status_buffer);
			} catch (SsaException na) {
				throw new BatchUpdateException(na.errstr, na.sqlstate, na.errcode, status_buffer);
			}
			param_buffer = null; 
			return status_buffer;
		}
	}


    /**
     * Sends all parameter records written since the last execute and returns the native result;
     * b_os is cleared on success and on SsaException alike, so the next execution starts with an
     * empty parameter stream.
     */
    public int Execute()
        throws SsaException
	{
		myDbc.n_Chk();
		stmt_isrow = false;
		try {
			int rs;
			synchronized(dbc_mutex) {	
				rs = nativecall_SSAExecute(c_SSAHSTMT_pointer, b_os.toByteArray());
			}
			b_os.reset();
			return rs;
		} catch (SsaException na) {
			b_os.reset();
			throw na;
		}
	}

	public void ExecDirect(String SQL, int col_blocklen)
		throws SsaException
	{
		// The result of Execute is discarded here.
		Prepare(SQL, col_blocklen);
		Execute();
	}


	/**
	 * Frees or closes the native statement; once dropped, later calls return before any native
	 * call.
	 */
	public void FreeStmt(int option)
		throws SsaException
	{
		myDbc.n_Chk();
		parameter_count_set = false;

		if (dropped) {
			return;
		}
		
		// Only a DROP marks the statement dropped; other options keep the handle for reuse.
		dropped = (option == SSA.SSA_FREESTMT_DROP);

		synchronized(dbc_mutex) {
			nativecall_SSAFreeStmt(c_SSAHSTMT_pointer, option);
		}			
		param_sets_list.clear();
		
		if (option == SSA.SSA_FREESTMT_DROP) {
			stmt_isrow = false;
			// A zero pointer also stops finalize from releasing the handle again.
			c_SSAHSTMT_pointer = 0;
		}
		
		if (option == SSA.SSA_FREESTMT_CLOSE) {
			stmt_isrow = false;
		}
	}

	public boolean FetchNext()
		throws SsaException
	{
        myDbc.n_Chk();
		// Fills fetch_buffer with the next row and records whether a row is now current.
		stmt_isrow = nativecall_SSAFetchNext(c_SSAHSTMT_pointer, fetch_buffer);
		return stmt_isrow;
	}
	
	public boolean FetchPrev()
		throws SsaException
	{
        myDbc.n_Chk();
	    stmt_isrow = nativecall_SSAFetchPrev(c_SSAHSTMT_pointer, fetch_buffer);
		return stmt_isrow;
	}
    
	public boolean FetchRelative(int offset)
		throws SsaException
	{
        myDbc.n_Chk();
	    // Relative moves need a current row, otherwise HY010 is thrown.
	    if (!stmt_isrow) {
	        throw new SsaException("HY010");
	    }
	    stmt_isrow = nativecall_SSAFetchRelative(c_SSAHSTMT_pointer, offset, fetch_buffer);
		return stmt_isrow;
	}

    public void LongDataCancel()
    	throws SsaException
    {
        myDbc.n_Chk();

		synchronized(dbc_mutex) {	
			nativecall_SSALongDataCancel(c_SSAHSTMT_pointer);
		}			
    }
    
    public void Cancel()
        throws SsaException
    {
        myDbc.n_Chk();
        nativecall_SSACancel(c_SSAHSTMT_pointer);
    }

	/* ----------------- Methods for handling Fetch ---------------- */
	public boolean ColumnIsNULL(int col_num)
		throws SsaException, IOException
	{
		// Columns are numbered from 1 to col_count; anything else throws S1002.
		if (col_num < 1 || col_num > col_count)
			throw new SsaException("S1002");
		int p_offset = col_starts[col_num] + 8;
		b_is.reset();
		b_is.skip(p_offset);
		// The data-length field sits 8 bytes into the header; -1 there marks NULL.
		return d_is.readInt() == -1;
	}

	/**
	 * Copies column bytes from add_offset into buffer, first from the in-buffer part and then
	 * natively, and returns the length left from add_offset. Example: space 512, length 1000,
	 * add_offset 0, a 2000-byte buffer: 512 bytes are copied locally, native data from offset 512
	 * lands at buffer[512], and 1000 is returned.
	 */
	public int GetBinaryData(int col_num, int add_offset, byte[] buffer, int length) 
		throws SsaException, IOException  
	{
		int offset;
		int rs_offset;
		ByteArrayRetVal data;
		
		if (col_num < 1 || col_num > col_count)
			throw new SsaException("S1002");

		int p_offset = col_starts[col_num] + 4;
		b_is.reset();
		b_is.skip(p_offset);
		// rs_offset is the column's in-buffer space, mem_space its value length; a length of -1
		// means NULL and is rejected with HY000.
		rs_offset  = d_is.readInt();
		int mem_space  = d_is.readInt();
		if (mem_space == -1)  {
			throw new SsaException("HY000");
		}
		
		int total_mem_space = mem_space;
		mem_space = mem_space - add_offset;

		offset = 0;
		
		/* First copy the buffered data */
		if (add_offset < rs_offset)  {
			offset = rs_offset - add_offset;
			if (offset > buffer.length)
				offset = buffer.length;
			// The stream now sits at the data start, so skipping add_offset reaches the requested
			// position.
			d_is.skip(add_offset);
			d_is.read(buffer, 0, offset);
			if (offset == buffer.length)
				/* That was enough */
				return mem_space;
			// Native reads resume where the buffered data ends.
			add_offset = rs_offset;
		}
	
		// Nothing lies beyond the value's length, so no native call is made.
		if (add_offset >= total_mem_space)
			return mem_space;

		myDbc.n_Chk();
		chkNull(buffer);
		
		synchronized(dbc_mutex) {	
			data = 
				nativecall_SSAGetBinaryData(c_SSAHSTMT_pointer, col_num, add_offset, 
				                            length - offset);
		}
		// Native data is placed after the bytes copied locally.
		data.getReturnBufferData(buffer, offset);
		return mem_space;
	}

	/**
	 * Returns up to length characters from add_offset, decoding the buffered part locally and the
	 * rest natively. Buffered characters are two bytes each, low byte first, so rs_offset/2 fit.
	 * Example: space 512, length field 100, add_offset 0, length 50 gives d_len min(256, 100, 50)
	 * = 50 and returns 50 characters without a native call.
	 */
	public String GetUNICODEData(int col_num, int add_offset, int length) 
		throws SsaException, IOException
	{
		if (col_num < 1 || col_num > col_count)
			throw new SsaException("S1002");

		String result_string = "";

		int p_offset = col_starts[col_num] + 4;
		b_is.reset();
		b_is.skip(p_offset);
		int rs_offset  = d_is.readInt();
		int mem_space  = d_is.readInt();
		if (mem_space == -1)  {
			throw new SsaException("HY000");
		}
		if (mem_space == 0) {
			return "";
		}

		int lim_offset = add_offset + length;

		/* First copy the buffered data */
		if (add_offset < (rs_offset / 2))  {
			int d_len = (rs_offset / 2);
			if (d_len > mem_space)
				d_len = mem_space;
			if (d_len > lim_offset)
				d_len = lim_offset;
			char tmp_char;
			int byte_left;
			int byte_right;
			for (int idx = 0; idx < d_len; idx++) {
				byte_left = d_is.readByte() & 0xff;
				byte_right = d_is.readByte() & 0xff;
				tmp_char = (char)(byte_left | (byte_right << 8));
				result_string = result_string + tmp_char;
			}
			// Decoding starts at the data's beginning, so the first add_offset characters are
			// dropped afterwards.
			if (add_offset > 0)
				result_string = result_string.substring(add_offset);
			add_offset += result_string.length();
			if (result_string.length() == length)
				/* That was enough */
				return result_string;
			length -= result_string.length();
		}
	
		if (add_offset >= mem_space)
			return result_string;

		myDbc.n_Chk();
		
		synchronized(dbc_mutex) {	
			// Remaining characters are read natively and appended to the buffered ones.
			return result_string + 
				nativecall_SSAGetUNICODEData(c_SSAHSTMT_pointer, col_num, 
				                             add_offset, length);
		}
	}
	
	/**
	 * Same buffered-then-native copy as GetBinaryData, using the 8-bit string native read; returns
	 * the value length minus add_offset.
	 */
	public int Get8BitStringData(int col_num, int add_offset, byte[] buffer, int length) 
		throws SsaException, IOException 
	{
		int offset;
		int rs_offset;
		ByteArrayRetVal data;

		if (col_num < 1 || col_num > col_count)
			throw new SsaException("S1002");

		int p_offset = col_starts[col_num] + 4;
		b_is.reset();
		b_is.skip(p_offset);
		rs_offset  = d_is.readInt();
		int mem_space = d_is.readInt();
		if (mem_space == -1)  {
			throw new SsaException("HY000");
		}

		int total_mem_space = mem_space;
		mem_space = mem_space - add_offset;

		offset = 0;
		/* First copy the buffered data */
		if (add_offset < rs_offset)  {
			offset = rs_offset - add_offset;
			if (offset > buffer.length)
				offset = buffer.length;
			d_is.skip(add_offset);
			d_is.read(buffer, 0, offset);
				if (offset == buffer.length)
				/* That was enough */
				return mem_space;
			add_offset = rs_offset;
		}

		if (add_offset >= total_mem_space)
			return mem_space;

		myDbc.n_Chk();
		chkNull(buffer);
		
		synchronized(dbc_mutex) {	
			data = 
				nativecall_SSAGet8BitStringData(c_SSAHSTMT_pointer, col_num, 
				                                add_offset, length - offset);
		}
		data.getReturnBufferData(buffer, offset);
		return mem_space;

	}

	/**
	 * Range-checks col_num and positions d_is at the column's data, just past its 12-byte header.
	 */
	private void set_pos(int col_num)
		throws SsaException
	{
		if (col_num < 1 || col_num > col_count)
			throw new SsaException("S1002");

		int p_offset = col_starts[col_num] + 12;
		b_is.reset();
		b_is.skip(p_offset);
	}

	public int GetIntegerData(int col_num)
		throws SsaException, IOException 
	{
		set_pos(col_num);
        // Four bytes, which also covers BIT, TINYINT and SMALLINT since Prepare normalised them to
        // INTEGER.
        return d_is.readInt();
	}


	public double GetDoubleData(int col_num)
		throws SsaException, IOException
	{
		set_pos(col_num);
		return d_is.readDouble();
	}

	/**
	 * Reads the 12-byte date slot as year, month, day into the caller's dp and returns it.
	 */
	public SsaDate GetDateData(int col_num, SsaDate dp)
		throws SsaException, IOException
	{
		set_pos(col_num);

		dp.year = d_is.readInt();
		dp.month = d_is.readInt();
		dp.day = d_is.readInt();
		return dp;
	}

	/**
	 * Reads the 16-byte time slot as four ints into the caller's tp.
	 */
	public SsaTime GetTimeData(int col_num, SsaTime tp)
		throws SsaException, IOException
	{
		set_pos(col_num);

		tp.hour = d_is.readInt();
		tp.minute = d_is.readInt();
		tp.second = d_is.readInt();
		tp.fraction = d_is.readInt();
		return tp;
	}

	/**
	 * Reads the 28-byte timestamp slot as seven ints into the caller's tsp.
	 */
	public SsaTimestamp GetTimestampData(int col_num, SsaTimestamp tsp)
		throws SsaException, IOException 
	{
		set_pos(col_num);

		tsp.year = d_is.readInt();
		tsp.month = d_is.readInt();
		tsp.day = d_is.readInt();
		tsp.hour = d_is.readInt();
		tsp.minute = d_is.readInt();
		tsp.second = d_is.readInt();
		tsp.fraction = d_is.readInt();
		return tsp;
	}

	public long Get64BitIntegerData(int col_num)
		throws SsaException, IOException 
	{
		set_pos(col_num);
		return d_is.readLong();
	}
    
	/**
	 * Returns a DECIMAL or NUMERIC value as text, read as one line from a stream over exactly the
	 * data-length bytes after the header; a zero length makes readLine return null.
	 */
	public String GetDecimalData(int col_num)
		throws SsaException, IOException 
	{
		if (col_num < 1 || col_num > col_count)
			throw new SsaException("S1002");

		int p_offset = col_starts[col_num] + 8;
		b_is.reset();
		b_is.skip(p_offset);
		int mem_space = d_is.readInt();
		if (mem_space == -1)  {
			throw new SsaException("HY000");
		}
		// Data starts 4 bytes past the length field, that is 12 bytes into the column.
		DataInputStream is = new DataInputStream(
			new ByteArrayInputStream(fetch_buffer, p_offset + 4, mem_space));
		return is.readLine();
	}

	/* Parameters are written as: parameter number, type code, byte length, data */
	public void SetNullParam(int param_num)
		throws SsaException, IOException 
	{
		// A NULL is a header-only record: type code 0, length 0, no data.
		d_os.writeInt(param_num);
		d_os.writeInt(0);
		d_os.writeInt(0);
	}

	public void SetBinaryParam(int param_num, byte[] buffer)
		throws SsaException, IOException 
	{
		chkNull(buffer);
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_BINARY);
		d_os.writeInt(buffer.length);
		d_os.write(buffer, 0, buffer.length);
	}


	public void SetUNICODEParam(int param_num, String jstring)
		throws SsaException, IOException 
	{
		chkNull(jstring);
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_WVARCHAR);
		// Length is two bytes per char, matching writeChars, which writes each char as two bytes,
		// high byte first.
		int size = jstring.length() * 2;
		d_os.writeInt(size);
        d_os.writeChars(jstring);
	}
	
	/**
	 * Writes only the first width bytes; width larger than buffer.length makes the write throw
	 * IndexOutOfBoundsException.
	 */
	public void Set8BitStringParam(int param_num, byte[] buffer, int width) 
		throws SsaException, IOException
	{
        myDbc.n_Chk();
		chkNull(buffer);
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_VARCHAR);
		d_os.writeInt(width);
		d_os.write(buffer, 0, width);
	}

	public void SetIntegerParam(int param_num, int parm)
		throws SsaException, IOException 
	{
        myDbc.n_Chk();
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_INTEGER);
		d_os.writeInt(4);
		d_os.writeInt(parm);
	}

	public void SetDoubleParam(int param_num, double value)
		throws SsaException, IOException 
	{
        myDbc.n_Chk();
        // The value is checked by s_AttrValDouble before any byte of this record is written.
        s_AttrValDouble.s_ChkDouble(value);
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_DOUBLE);
		d_os.writeInt(8);
		d_os.writeDouble(value);
	}


	public void SetDateParam (int param_num, SsaDate date)
		throws SsaException, IOException 
	{
        myDbc.n_Chk();
		chkNull(date);
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_DATE);
		// Twelve bytes, matching the slot Prepare reserves for DATE.
		d_os.writeInt(12);
		d_os.writeInt(date.year);
		d_os.writeInt(date.month);
		d_os.writeInt(date.day);
	}

	public void SetTimeParam (int param_num, SsaTime time)
		throws SsaException, IOException
	{
        myDbc.n_Chk();
		chkNull(time);
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_TIME);
		d_os.writeInt(16);
		d_os.writeInt(time.hour);
		d_os.writeInt(time.minute);
		d_os.writeInt(time.second);
		d_os.writeInt(time.fraction);
	}

	public void SetTimestampParam(int param_num, SsaTimestamp timestamp)
		throws SsaException, IOException
	{
        myDbc.n_Chk();
		chkNull(timestamp);
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_TIMESTAMP);
		d_os.writeInt(28);
		d_os.writeInt(timestamp.year);
		d_os.writeInt(timestamp.month);
		d_os.writeInt(timestamp.day);
		d_os.writeInt(timestamp.hour);
		d_os.writeInt(timestamp.minute);
	 	d_os.writeInt(timestamp.second);
    	d_os.writeInt(timestamp.fraction);
	}

	public void Set64BitIntegerParam(int param_num, long parm)
		throws SsaException, IOException 
	{
        myDbc.n_Chk();
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_BIGINT);
		d_os.writeInt(8);
		d_os.writeLong(parm);
	}

	public void SetDecimalParam(int param_num, String decimal_value)
		throws SsaException, IOException 
	{
        myDbc.n_Chk();
		chkNull(decimal_value);
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_DECIMAL);
		// Decimal values travel as text, two bytes per char.
		int size = decimal_value.length() * 2;
		d_os.writeInt(size);
		d_os.writeChars(decimal_value);
	}


	/**
	 * Long parameters use the same record format as the Set methods, with the long type codes.
	 */
	public void PutLongBinaryParam(int param_num, byte[] buffer) 
		throws SsaException, IOException 
	{
        myDbc.n_Chk();
		chkNull(buffer);
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_LONGVARBINARY);
		d_os.writeInt(buffer.length);
		d_os.write(buffer, 0, buffer.length);
	}

	public void PutLongUNICODEParam(int param_num, String buffer) 
		throws SsaException, IOException 
	{
        myDbc.n_Chk();
		chkNull(buffer);
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_WLONGVARCHAR);
		int size = buffer.length() * 2;
		d_os.writeInt(size);
        d_os.writeChars(buffer);
	}
	
	public void PutLong8BitStringParam(int param_num, byte[] buffer, int width)
		throws SsaException, IOException
	{
        myDbc.n_Chk();
		chkNull(buffer);
		d_os.writeInt(param_num);
		d_os.writeInt(SSA.RSSQLDT_LONGVARCHAR);
		d_os.writeInt(width);
		d_os.write(buffer, 0, width);
	}

	/**
	 * Closes a long parameter with a header-only record carrying type code -17 and no data.
	 */
	public void EndPutLongParamData(int param_num)
		throws SsaException, IOException 
	{
        myDbc.n_Chk();
		d_os.writeInt(param_num);
		d_os.writeInt(-17);
		d_os.writeInt(0);
	}
    
	public SSA_PROP GetColPropertyList(int col_num)
		throws SsaException
	{
        myDbc.n_Chk();
        // Callers pass a 0-based index; the native call gets it plus one, and n_Prop wraps the
        // returned id.
        long prop_id = nativecall_SSAGetColPropertyList(c_SSAHSTMT_pointer, col_num + 1);
        return new n_Prop(this, prop_id);
	}

	public SSA_PROP GetParamPropertyList(int param_num)
		throws SsaException
	{
        myDbc.n_Chk();
        long prop_id = nativecall_SSAGetParamPropertyList(c_SSAHSTMT_pointer, param_num + 1);
        return new n_Prop(this, prop_id);
	}

	public SSA_PROP GetStmtPropertyList()
		throws SsaException
	{
        myDbc.n_Chk();
        long prop_id = nativecall_SSAGetStmtPropertyList(c_SSAHSTMT_pointer);
        return new n_Prop(this, prop_id);
	}
	
	/* ----------------------- */
	/* -- Local Methods ------ */

	public void set_primary_dbc(SSA_DBC dbc)
	{
	}

    public void set_dbc(SSA_DBC dbc)
    {
    }

	public boolean supp_exec_batch()
	{
		// Execute_batch implements batch execution, so support is reported.
		return true;
	}

	/**
	 * Snapshots the current parameter records into the batch queue and clears b_os so the next set
	 * starts empty; Execute_batch sends sets in the order they were added.
	 */
	public void addParameterSet()
		throws SsaException
	{
		synchronized(dbc_mutex) {	
			param_sets_list.add(b_os.toByteArray());
			b_os.reset();
		}			
	}

	public int getColCount()
	{
		return col_count;
	}

	public void needsReprepare(int flag)
	{		
	}

	public SSA_DBC getSsaDbc()
	{
		return myDbc;
	}

	/**
	 * Reads and caches the parameter count until the next Prepare or FreeStmt clears the flag. If
	 * the property list cannot be obtained, the last value (initially -1) is returned; if reading
	 * the count fails, 0 is returned; neither case is cached, so the next call retries.
	 */
	public int getParameterCount()
	{	
		if (!parameter_count_set) {
			SSA_PROP sp = null;
			try {
				sp = GetStmtPropertyList();
			} catch (SsaException spe) {
				// Do nothing
			}
			if (sp != null) {
				try {
					parameter_count = sp.GetIntegerProperty(357, 0);
					parameter_count_set = true;
				} catch (SsaException spe) {
					parameter_count = 0;
				}
			}
			sp = null;
		}	
		return parameter_count;
	}

	/**
	 * Re-read on every call, not cached; returns 0 when the property lookup throws.
	 */
	public int getRsetType()
	{
		SSA_PROP sp = null;
		int type = 0;
		try {
			sp = GetStmtPropertyList();
			type = sp.GetIntegerProperty(392, 0);	
		} catch (SsaException spe) {
			type = 0;
		}
		sp = null;
		return type;
	}
}
