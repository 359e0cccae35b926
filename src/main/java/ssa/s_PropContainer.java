/*
 * Holds typed connection properties in a Hashtable keyed by boxed Integer ids, where the numeric
 * range an id falls in decides the value's type. The typed put methods drop any old entry for the
 * id and store the boxed value, and the getters cast it back. write sends every entry through an
 * s_Rpc as the id followed by a value encoded for its type, and ends the list with a zero id. read
 * parses that format but accepts only integer, string and boolean entries. make_copy builds an
 * independent container, and all three rely on s_getType to pick the encoding.
 */
package ssa;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/* **	Property container
 */
public
final class s_PropContainer extends Hashtable {
	// types
	static final int SU_PROPTYPE_INTEGER     = 0;
	static final int SU_PROPTYPE_STRING      = 1;
	static final int SU_PROPTYPE_BOOL        = 2;
	static final int SU_PROPTYPE_INTEGERARR  = 3;
	static final int SU_PROPTYPE_STRINGARR   = 4;
	static final int SU_PROPTYPE_BOOLARR     = 5;
	static final int SU_PROPTYPE_BINARY      = 6;
	static final int SU_PROPTYPE_INT8        = 7;
	static final int SU_PROPTYPE_PROLI       = 8;

	/**
	 * Zero lies outside every range, so s_getType throws for it; it serves as the end-of-list
	 * marker on the wire and as getKey's result once the enumeration is exhausted.
	 */
	static final int SU_PROPID_NULL				= 0;
	// Integer
	static final int SU_PROPID_INTEGERBEGIN		= 1;
	/**
	 * Range bounds are inclusive in s_getType, so every id from 1 through 2000 is treated as an
	 * integer, including the begin and end markers themselves.
	 */
	static final int SU_PROPID_TRXISOLATION		= 2;
	static final int SU_PROPID_CHCOLLATION		= 3;
	static final int SU_PROPID_RPCMODE			= 4;
	static final int SU_PROPID_CODEBASEVERSION	= 5;
	static final int SU_PROPID_COMPRESS			= 6;
	static final int SU_PROPID_TF_LEVEL			= 7;
	static final int SU_PROPID_TF_HSB_STATE		= 8;
	static final int SU_PROPID_ROWSPERMESSAGE	= 9;
    static final int SU_PROPID_TC_LEVEL		    = 10;
    static final int SU_PROPID_TC_WORKLOAD_SPOKEID = 11;
	static final int SU_PROPID_STMTSYNCTYPE		= 100;
	/**
	 * These public ids fall inside the 1 to 2000 range, so their values must be stored with
	 * s_putLong as Integer.
	 */
	public static final int SU_PROPID_ISOLATION_LEVEL = 1113;
	public static final int SU_PROPID_TC_READONLY	= 1118;
	public static final int SU_PROPID_PAGESIZE	    = 1120;
	static final int SU_PROPID_INTEGEREND		= 2000;
	// String
	static final int SU_PROPID_STRINGBEGIN		= 2001;
	static final int SU_PROPID_MACHINENAME		= 2002;
	static final int SU_PROPID_SERVERNAME		= 2003;
	static final int SU_PROPID_SERVERVERSION	= 2004;
	static final int SU_PROPID_APPINFO			= 2005;
	static final int SU_PROPID_CATALOG			= 2006;
	static final int SU_PROPID_SCHEMA			= 2007;
	static final int SU_PROPID_CLIENT_TYPE_STR	= 2008;
    static final int SU_PROPID_TC_PRIMARY		= 2011;
    static final int SU_PROPID_TC_SECONDARY     = 2012;
	static final int SU_PROPID_STRINGEND		= 4000;
	// Logical
	static final int SU_PROPID_BOOLBEGIN		= 4001;
	static final int SU_PROPID_AUTOCOMMIT		= 4002;
	static final int SU_PROPID_READONLY			= 4003;
	static final int SU_PROPID_UNICODE_SQL		= 4004;
	static final int SU_PROPID_UNICODE_DATA		= 4005;
	static final int SU_PROPID_MIXEDCASEQUOTEDID = 4006;
	static final int SU_PROPID_SUPP_CANCEL		= 4007;
	static final int SU_PROPID_ADMIN_ONLY		= 4008;
	static final int SU_PROPID_EXEC_BATCH		= 4009;
	static final int SU_PROPID_CHARPADDING		= 4010;
	static final int SU_PROPID_CURSORCLOSEATENDTRAN = 4011;
	static final int SU_PROPID_ISSCROLLSENSITIVE = 4012;
	static final int SU_PROPID_RELAXEDCURSORSYNC = 4013;
    static final int SU_PROPID_TC_LOADBALANCE = 4500;
	static final int SU_PROPID_BOOLEND		    = 6000;
	// Integer array
	static final int SU_PROPID_INTEGERARRBEGIN	= 6001;
	static final int SU_PROPID_CANCONVERT		= 6002;
	static final int SU_PROPID_INTEGERARREND	= 8000;
	// String array
	public static final int SU_PROPID_STRINGARRBEGIN = 8001;
	public static final int SU_PROPID_TC_CONNECTSTRINGS = 8002;
	static final int SU_PROPID_STRINGARREND		= 10000;
	// Logical array
	static final int SU_PROPID_BOOLARRBEGIN		= 10001;
	static final int SU_PROPID_BOOLARREND		= 12000;
	// BigInt (int8)
	static final int SU_PROPID_INT8BEGIN		= 14001;
	public static final int SU_PROPID_TC_READ_LEVEL = 14002;
	static final int SU_PROPID_INT8END			= 15000;
	// Proli
	static final int SU_PROPID_PROLIBEGIN		= 15001;
	public static final int SU_PROPID_CONPROP	= 15002;
	/**
	 * Ids above 15100 are also outside every range and are rejected by s_getType.
	 */
	static final int SU_PROPID_PROLIEND			= 15100;


	static final int SU_PROPVAL_STMTSYNC_NO			= 0;
	static final int SU_PROPVAL_STMTSYNC_YES		= 1;
	static final int SU_PROPVAL_STMTSYNC_CLEARBUF	= 2;

	public s_PropContainer() {
		// Initial table capacity is 32 buckets.
		super(32);
	}

	/**
	 * Tests the ranges in ascending order. For example, id 4002 fails the integer and string tests
	 * and then matches the boolean range, giving SU_PROPTYPE_BOOL. Zero, negative ids and ids in
	 * the gaps throw IOException.
	 */
	public static final int s_getType(int id) throws IOException {
        if (id >= SU_PROPID_INTEGERBEGIN && id <= SU_PROPID_INTEGEREND) {
			return SU_PROPTYPE_INTEGER;
        } else if (id >= SU_PROPID_STRINGBEGIN && id <= SU_PROPID_STRINGEND) {
			return SU_PROPTYPE_STRING;
        } else if (id >= SU_PROPID_BOOLBEGIN && id <= SU_PROPID_BOOLEND) {
			return SU_PROPTYPE_BOOL;
        } else if (id >= SU_PROPID_INTEGERARRBEGIN && id <= SU_PROPID_INTEGERARREND) {
			return SU_PROPTYPE_INTEGERARR;
        } else if (id >= SU_PROPID_STRINGARRBEGIN && id <= SU_PROPID_STRINGARREND) {
			return SU_PROPTYPE_STRINGARR;
        } else if (id >= SU_PROPID_BOOLARRBEGIN && id <= SU_PROPID_BOOLARREND) {
			return SU_PROPTYPE_BOOLARR;
        } else if (id >= SU_PROPID_INT8BEGIN && id <= SU_PROPID_INT8END) {
			return SU_PROPTYPE_INT8;
        } else if (id >= SU_PROPID_PROLIBEGIN && id <= SU_PROPID_PROLIEND) {
			return SU_PROPTYPE_PROLI;
        } else {
			throw new IOException("Unknown property type "+id);
        }
	}

	private Object s_removeValue(int id) {
		// Boxes the id once so that the removal and the caller's following put use the same key
		// object.
		final Integer key = id;
		remove(key);
		return key;
	}
	// Integer
	final void s_putLong(int id, int value) {
		// None of the put methods check the id's range, so a value stored under an id of another
		// type only fails later, when write or make_copy casts it.
		put(s_removeValue(id), value);
	}
	public final int s_getLong(int id) {
		// An absent id makes the cast yield null, and intValue then throws NullPointerException.
		return ((Integer)get(id)).intValue();
	}
	public final Integer s_getLong_as_Integer(int id) {
		// Unlike s_getLong, this returns null for an absent id instead of throwing.
		return ((Integer)get(id));
	}
	// Logical
	final void s_putBoolean(int id, boolean value) {
		put(s_removeValue(id), value);
	}
	private final boolean s_getBoolean(int id) {
		return ((Boolean)get(id)).booleanValue();
	}
	// String
	final void s_putString(int id, String value) {
		put(s_removeValue(id), value);
	}
	private final String s_getString(int id) {
		return ((String)get(id));
	}
	// Integer array
	final void s_putLongArray(int id, int[] values) {
		put(s_removeValue(id), values);
	}
	private final int[] s_getLongArray(int id) {
		return ((int[])get(id));
	}
	// String array
	final void s_putStringArray(int id, String[] values) {
		put(s_removeValue(id), values);
	}
	private final String[] s_getStringArray(int id) {
		return ((String[])get(id));
	}
	// Logical array
	final void s_putBooleanArray(int id, boolean[] values) {
		put(s_removeValue(id), values);
	}
	private final boolean[] s_getBooleanArray(int id) {
		return ((boolean[])get(id));
	}
	// Integer (int8)
	public final void s_putBigInteger(int id, long value) {
        // The long is boxed to Long, which is the type s_getBigInteger casts to.
        put(s_removeValue(id), value);
	}
	public final long s_getBigInteger(int id) {
        return ((Long)get(id)).longValue();
    }
	// Property list
	public final void s_putProli(int id, s_PropContainer value) {
		// Hashtable.clone makes a new table that shares the same keys and values, so later
		// additions to or removals from the caller's container do not change the stored list.
		final s_PropContainer propList = (s_PropContainer)value.clone();
        put(s_removeValue(id), propList);
	}
	public final s_PropContainer s_getProli(int id) {
        return ((s_PropContainer)get(id));
	}

	final Enumeration
	getKeyEnumeration() {
		return keys();
	}

	final int
	getKey(Enumeration e) {
		// Returns SU_PROPID_NULL when the enumeration has no more keys, so callers can loop until
		// they get zero.
		int key = SU_PROPID_NULL;
        if (e.hasMoreElements()) {
			key = ((Integer)e.nextElement()).intValue();
        }
		return key;
	}

	final void // packet write
	write_empty(s_Rpc rpc) throws IOException {
		// Writes only the terminator, which is the same bytes write produces for an empty
		// container.
		rpc.s_write_int(SU_PROPID_NULL);
	}

	final void // packet write
	write(s_Rpc rpc) throws IOException {
		// Entries are sent in Hashtable enumeration order, not in id order. read stores each entry
		// by its id, so it does not depend on the order.
		final Enumeration e = keys();
		while (e.hasMoreElements()) {
			final int key = ((Integer)e.nextElement()).intValue();
			rpc.s_write_int(key);
			// For example, key 2003 maps to SU_PROPTYPE_STRING and its value goes out through
			// s_write_str.
			switch(s_getType(key)) {
			case SU_PROPTYPE_INTEGER:
				rpc.s_write_long(s_getLong(key));
				break;
			case SU_PROPTYPE_STRING:
				rpc.s_write_str(s_getString(key));
				break;
			case SU_PROPTYPE_BOOL:
				rpc.s_write_bool(s_getBoolean(key));
				break;
			case SU_PROPTYPE_INTEGERARR:
				{
					final int[] values = s_getLongArray(key);
					// Each array is preceded by its element count so the reader knows how many
					// items follow.
					rpc.s_write_int(values.length);
					for (int i = 0; i < values.length; i++) {
						rpc.s_write_long(values[i]);
					}
				}
				break;
			case SU_PROPTYPE_STRINGARR:
				{
					final String[] values = s_getStringArray(key);
					rpc.s_write_int(values.length);
					for (int i = 0; i < values.length; i++) {
						rpc.s_write_str(values[i]);
					}
				}
				break;
			case SU_PROPTYPE_BOOLARR:
				{
					final boolean[] values = s_getBooleanArray(key);
					rpc.s_write_int(values.length);
					for (int i = 0; i < values.length; i++) {
						rpc.s_write_bool(values[i]);
					}
				}
				break;
			case SU_PROPTYPE_INT8:
				{
                    // The 64-bit value is sent as two ints, high half first. For example,
                    // 4294967298 is sent as 1 and then 2.
                    final long l64 = s_getBigInteger(key);
                    final int  l32 = (int)l64;
					rpc.s_write_long((int)(l64 >> 32));
					rpc.s_write_long(l32);
				}
				break;
			case SU_PROPTYPE_PROLI:
				// The nested list writes its own entries and its own zero terminator, which marks
				// where it ends inside the outer list.
				s_getProli(key).write(rpc);
				break;
			default:
				throw new IOException("Unknown property type "+s_getType(key));
			}
		}
		// The zero id tells read to stop.
		rpc.s_write_int(SU_PROPID_NULL);
	}

	static final s_PropContainer // packet read
	read(s_Rpc rpc) throws IOException {
		final s_PropContainer sesPC = new s_PropContainer();
		int	key = rpc.s_read_int();
		// Each entry is an id followed by its value, and a zero id ends the loop.
		while (key != SU_PROPID_NULL) {
			switch(s_getType(key)) {
			case SU_PROPTYPE_INTEGER:
				sesPC.s_putLong(key, rpc.s_read_long());
				break;
			case SU_PROPTYPE_STRING:
				sesPC.s_putString(key, rpc.s_read_str());
				break;
			case SU_PROPTYPE_BOOL:
				sesPC.s_putBoolean(key, rpc.s_read_bool());
				break;
			// Array, int8 and nested-list ids end the read here with IOException, even though
			// write can emit them.
			default:
				throw new IOException("Unknown property type in s_PropContainer.read "+s_getType(key));
			}
			key = rpc.s_read_int();
		}
		return sesPC;
	}

	final s_PropContainer // just copy
	make_copy() throws IOException {
		// Builds a new container that shares no arrays or nested containers with this one.
		final s_PropContainer sesPC = new s_PropContainer();
		final Enumeration	e = keys();

		while (e.hasMoreElements()) {
			final int key = ((Integer)e.nextElement()).intValue();
			switch(s_getType(key)) {
			case SU_PROPTYPE_INTEGER:
				sesPC.s_putLong(key, s_getLong(key));
				break;
			case SU_PROPTYPE_STRING:
				sesPC.s_putString(key, s_getString(key));
				break;
			case SU_PROPTYPE_BOOL:
				sesPC.s_putBoolean(key, s_getBoolean(key));
				break;
			case SU_PROPTYPE_INTEGERARR:
				{
					final int[] values = s_getLongArray(key);
					final int   size = values.length;
					// The array is copied element by element so that changes to either container's
					// array do not affect the other.
					final int[] newValues = new int[size];
					for (int i = 0; i < size; i++) {
						newValues[i] = values[i];
					}
					sesPC.s_putLongArray(key, newValues);
				}
				break;
			case SU_PROPTYPE_STRINGARR:
				{
					final String[] values = s_getStringArray(key);
					final int   size = values.length;
					final String[] newValues = new String[size];
					for (int i = 0; i < size; i++) {
						// new String copies each element, and a null element would throw
						// NullPointerException here.
						newValues[i] = new String(values[i]);
					}
					sesPC.s_putStringArray(key, newValues);
				}
				break;
			case SU_PROPTYPE_BOOLARR:
				{
					final boolean[] values = s_getBooleanArray(key);
					final int   size = values.length;
					final boolean[] newValues = new boolean[size];
					for (int i = 0; i < size; i++) {
						newValues[i] = values[i];
					}
					sesPC.s_putBooleanArray(key, newValues);
				}
				break;
			case SU_PROPTYPE_INT8:
				sesPC.s_putBigInteger(key, s_getBigInteger(key));
				break;
			case SU_PROPTYPE_PROLI:
				// The nested list is copied recursively, and s_putProli then clones that copy once
				// more before storing it.
				sesPC.s_putProli(key, s_getProli(key).make_copy());
				break;
			default:
			}
		}

		return sesPC;
	}

} // end of s_PropContainer

// ============= end of s_PropContainer.java
