/*
 * Carries one TCP connection to the server and encodes the framing of requests and replies on it.
 * A request starts with an eleven-byte header whose two variable bytes hold the request class and
 * type. It continues with big-endian integers, booleans, strings and buffers, and is sent when
 * s_write_end flushes the buffered stream. A reply is opened with s_read_begin, which checks its
 * header for an error status, and its fields are then read in the order that the request kind
 * defines. Callers lock the instance around each request and reply pair, because the header array
 * and the streams are shared.
 */
package ssa;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.DriverManager;

/**
 * This is an internal class.
 **/
final class s_Rpc
{
	//////////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	private final static int	READ_BUF_SIZE		= 4096;
	private final static int	WRITE_BUF_SIZE		= 4096;

	//////////////////////////////////////////////////////////////////////
	//
	// Status constants
	//
	private final static int	RPC_NOSUP			= -4;
	/**
	 * A reply header whose bytes 3 and 5 both hold one of these values reports that the request
	 * was refused.
	 */
	private final static int	RPC_VERSMISMATCH	= -5;

	//////////////////////////////////////////////////////////////////////
	//
	// Members
	//
	private boolean			unicode_data			= true;
	/**
	 * When set, metadata strings travel as UTF-8 with a byte-length prefix; otherwise they use the
	 * platform charset, also with a byte-length prefix.
	 */
	private boolean			unicode_sql				= true;


	private Socket						s_socket = null;
	private DataOutputStream			s_os;
	private DataInputStream				s_is;
	/**
	 * Request header template reused for every request; only the class and type bytes change
	 * between requests.
	 */
	private byte						s_rpc_header[];
	private byte						s_readheader_buf[];

	private String						machinename;
	private int							s_timeout;

	//////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	s_Rpc()
	{
		try
		{
			// The local host name is looked up eagerly; if that fails, s_connect later falls back
			// to the name of the socket's local address.
			machinename = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			machinename = null;
		}
		s_socket = null;

		s_rpc_header = new byte[11];
		s_rpc_header[0] = 2;
		s_rpc_header[1] = 0; 
		s_rpc_header[2] = 0; 
		s_rpc_header[3] = 0; 
		s_rpc_header[4] = 0; 
		s_rpc_header[5] = 0; 
		s_rpc_header[6] = 0;
		s_rpc_header[7] = 1; 
		s_rpc_header[8] = 0; 
		s_rpc_header[9] = 0; 
		s_rpc_header[10] = 0; 

		s_readheader_buf = new byte[11];
	}

	final String getMachineName() { return machinename; }

	final void setTimeout(int ms_delay)
	{
		// The timeout applies only to an open socket, and s_timeout changes only when setting it
		// succeeds, so getTimeout reports the last value actually applied.
		if (s_socket != null)
		{
			try
			{
				s_socket.setSoTimeout(ms_delay);
				s_timeout = ms_delay;
			}
			catch (SocketException e)
			{
				DriverManager.println("setTimeout FAILED");
			}
		}
	}

	final int getTimeout() { return s_timeout; }

	final void useUnicodeData(boolean usinguni) { unicode_data = usinguni; }

	final void useUnicodeSql(boolean usinguni) { unicode_sql = usinguni; }
	//////////////////////////////////////////////////////////////////////
	//
	// s_connect
	//
	final void s_connect(String host, int port, int loginTimeout)
		throws InterruptedIOException,IOException
	{
		// A second call on a connected instance reuses the existing socket and only reapplies the
		// no-delay option.
		if(s_socket == null)
		{
			// The login timeout limits how long the socket may take to open; both streams are
			// buffered, so written data reaches the server only on flush.
			s_socket = SsaTimedSocket.getSocket(host,port,loginTimeout);
			s_os = new DataOutputStream(new BufferedOutputStream(s_socket.getOutputStream(), WRITE_BUF_SIZE));

			s_is = new DataInputStream(new BufferedInputStream(s_socket.getInputStream(), READ_BUF_SIZE));
            if(machinename==null)
            {
                machinename = s_socket.getLocalAddress().getHostName();
                if(machinename == null)
                    machinename = "";
            }
		}
		// Disables Nagle's algorithm, so each flushed request goes out at once instead of waiting
		// to be coalesced.
		s_socket.setTcpNoDelay(true);
    }

	//////////////////////////////////////////////////////////////////////
	//
	//
	// s_disconnect
	//
	final void s_disconnect()
		throws IOException
	{
		if(s_socket != null)
		{
			s_os.close();
			s_is.close();
			s_socket.close();
			s_socket = null;
		}
	}

	//////////////////////////////////////////////////////////////////////
	//
	//
	// s_break
	//
	final void s_break()
		throws IOException
	{
		if(s_socket != null)
		{
			// Input is shut down and the socket closed before the streams are, whereas
			// s_disconnect closes the streams first.
			s_socket.shutdownInput();
			s_socket.close();
			s_os.close();
			s_is.close();    
			s_socket = null;
		}
	}

	//////////////////////////////////////////////////////////////////////
	//
	//
	//	RPC_write_begin
	//
	final void s_write_begin(int rpcClass, int rpcType) throws IOException
	{
		// Only bytes 3 and 5 of the shared header change; the cast keeps the low eight bits of
		// each argument.
		s_rpc_header[3] = (byte)rpcClass;
		s_rpc_header[5] = (byte)rpcType;
		s_os.write(s_rpc_header, 0, 11);
	}

	final void s_write_end() throws IOException
	{
		s_os.flush();
	}


	final void s_write_long(int l) throws IOException
	{
		// Writes a four-byte big-endian int, exactly as s_write_int does.
		s_os.writeInt(l);
	}


	final void s_write_int(int i) throws IOException
	{
		s_os.writeInt(i);
	}

	final void s_write_bool(boolean b) throws IOException
	{
		s_os.writeBoolean(b);
	}

	final void s_write_buf(byte buf[], int len) throws IOException
	{
		if(len>0)
		{
			s_os.write(buf, 0, len);
		}
	}

	final void s_write_str(String s) throws IOException
	{
		byte buf[] = s.getBytes();
		int len = buf.length;
		// The prefix is the byte length of the platform-charset encoding, and all of it is sent.
		s_os.writeInt(len);
		if(len>0)
		{
			s_os.write(buf, 0, len);
		}
	}

	final void s_write_Wstr(String s) throws IOException
	{
		if(!unicode_data)
			throw new IOException("Unicode data not supported.");

		int len = s.length();
		// The length prefix is in bytes, two per character; writeChars then sends each char high
		// byte first.
		len *=2;				// in bytes !!!
		s_os.writeInt(len);
		if(len>0)
			s_os.writeChars(s);
	}

	final void s_write_Wchar(char ch) throws IOException
	{
		if(!unicode_data)
			throw new IOException("Unicode data not supported.");

		s_os.writeChar(ch);
	}

	final void s_write_metastr(String s) throws IOException
	{
		// metadata strings are sent as UTF-8 when unicode_sql is set
		int len = s.length();
		if(len>0)
		{
			if(unicode_sql)
			{
				// With UTF-8 the prefix is the encoded byte length, which exceeds the character
				// count for non-ASCII text; an empty string is sent as a bare zero length.
				byte utf8[] = s.getBytes("UTF-8");
				s_os.writeInt(utf8.length);
				s_os.write(utf8, 0, utf8.length);
			}
			else
			{
				byte buf[] = s.getBytes();
				s_os.writeInt(buf.length);
				s_os.write(buf, 0, buf.length);
			}
		}
		else
		{
			s_os.writeInt(0);
		}
	}

	final void s_write_double(double d) throws IOException
	{
		// A leading byte 8 gives the length of the value; s_read_double skips that byte.
		s_os.writeByte(8);
		s_os.writeDouble(d);
	}

	final void s_write_timedate(byte dt_wire[], int fracSec) throws IOException
	{
		// The prefix 11 counts the seven date-time bytes plus the four-byte fraction;
		// s_read_timedate rejects any other length.
		s_os.writeInt(11);
		s_os.write(dt_wire, 0, 7);
		s_os.writeInt(fracSec);
	}


	final void s_read_begin() throws IOException
	{
		int numread = 0;

		s_readheader_buf[3] = RPC_NOSUP;
		s_readheader_buf[5] = RPC_NOSUP;

		// One byte is read first only when nothing is already buffered, which blocks until the
		// reply starts; s_read_buf then fills the rest of the eleven-byte header.
		if(s_is.available()<1)
			numread = s_is.read(s_readheader_buf, 0, 1);

		if(numread < 0)
			throw new IOException("no data");
		s_read_buf(s_readheader_buf, numread, 11-numread);

		// An error reply repeats the same status, below -1, in bytes 3 and 5; any other header
		// passes.
		if((s_readheader_buf[3]<-1) && (s_readheader_buf[3]==s_readheader_buf[5]))
		{
			if(s_readheader_buf[3] == RPC_NOSUP)
				throw new IOException("Invalid RPC: NOSUP");
			else if(s_readheader_buf[3] == RPC_VERSMISMATCH)
				throw new IOException("Invalid RPC: VERSMISMATCH");
			else
				throw new IOException("Invalid RPC");
		}
	}


	final void s_read_end() throws IOException
	{
	}


	final int s_read_long() throws IOException
	{
		return s_is.readInt();
	}


	final int s_read_int() throws IOException
	{
		return s_is.readInt();
	}


	final boolean s_read_bool() throws IOException
	{
		return s_is.readBoolean();
	}


	final void s_read_buf(byte buf[], int start, int len) throws IOException
	{
		int totalReceived = 0;
		int numReceived;
		int received_nextPos = start;
		int numBytesToReceive = len;

		// read may return fewer bytes than asked for, so this loops until len bytes have arrived;
		// end of stream raises IOException instead of leaving a partial buffer.
		while(totalReceived < len)
		{
			numReceived = s_is.read(buf, received_nextPos, numBytesToReceive);
			if(numReceived < 0)
				throw new IOException("no data");
			totalReceived += numReceived;
			// get ready for the next read w/ updated values
			received_nextPos += numReceived;
			numBytesToReceive -= numReceived;
		}
	}


	final String s_read_str() throws IOException
	{

		int len = s_is.readInt();

		if(len > 0)
		{
			String str = null;
			byte buf[] = new byte[len];
			s_read_buf(buf, 0, len);

			try
			{
				str = new String(buf);	
			}
			catch(Exception e)
			{
				// The fallback uses the deprecated constructor that takes each byte as the low
				// half of a char whose high byte is 0.
				str = new String(buf,0);
			}
			return str;
		}
		else
		{
			return "";
		}
	}


	final String s_read_Wstr() throws IOException
	{
		if(!unicode_data)
			throw new IOException("Unicode data not supported.");

		int len = s_is.readInt();
		if(len > 0)
		{
			// The prefix counts bytes, so len 6 yields three characters, each read high byte
			// first.
			char str[] = new char[len/2];

			for(int i=0; i<(len/2); i++)
				str[i] = s_is.readChar();


			return new String(str);
		}
		else
		{
			return "";
		}
	}


	final String s_read_metastr() throws IOException
	{
		int len;
		String str = null;

		len = s_is.readInt();

		if(len>0)
		{
			byte buf[] = new byte[len];
			s_read_buf(buf, 0, len);

			if(unicode_sql)
			{
				str = new String(buf,"UTF-8");
			}
			else
			{
				try
				{
					str  = new String(buf);
				}
				catch(Exception e)
				{
					str  = new String(buf,0);
				}

			}

			return str;
		}
		else
		{
			return "";
		}
	}

	final double s_read_double() throws IOException
	{
		s_is.readByte();
		return s_is.readDouble();
	}

	final int s_read_timedate(byte dt_wire[]) throws IOException
	{
		int len = s_is.readInt();

		if(len != 11)
			throw new IOException("INV_TIMEDATE_LEN_READ");
		s_read_buf(dt_wire, 0, 7);
		return s_is.readInt();
	}

	/**
	 * closes the connection when the object gets collected
	 **/
	protected void finalize()
		throws Throwable
	{
		// Closes the socket if it is still open when the instance is collected.
		s_disconnect();
		s_os = null;
		s_is = null;
		super.finalize();
	}
}
