/*
 * Holds a character or binary column value as a byte array plus a length, and handles long data
 * through blob helpers. read_value fills the array from rpc. GetBinaryData copies from that array,
 * or, when the server flagged the value as a blob, reads pieces through an s_Rblob that is created
 * on the first call. PutLong calls append chunks to an s_Wblob, and EndPutLongParamData finishes
 * it: if everything fit in one buffer it becomes an ordinary value, otherwise the blob is closed.
 * s_clear cancels any open write blob.
 */
package ssa;

import java.io.IOException;

// Binary or character value  column

class s_AttrValBin extends s_AttrVal 
{
  s_AttrValBin(s_AttrType ati)
  {
    super(ati);
    value = null;
    wblob = null;
    rblob = null;
  }

  void read_value(s_Rpc rpc) throws IOException
  {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue) {
      s_isBlob = rpc.s_read_bool();
      value_len = rpc.s_read_int();
      if (value_len < 0) {
	value_len = 0;
	throw new IOException("Invalid value length");
      }
      // The array is reused across rows and only ever grows, so it can be longer than value_len;
      // readers must go by value_len.
      if (value == null || 
	  value.length < value_len)
      {
	value = new byte[value_len];
      }

      rpc.s_read_buf(value, 0, value_len);
    }
  }

  boolean hasOpenBlob()
  {
    return (wblob != null) || (rblob != null);
  }

  void  write_value(s_Rpc rpc) throws IOException
  {
    // While a write blob is open, a one-byte placeholder holding 1 is sent instead of the data.
    if (wblob != null) {
      value = new byte[1];
      value[0] = 1;
      value_len = value.length;
    }
    rpc.s_write_bool(s_nullvalue);
    if (!s_nullvalue) {
      rpc.s_write_bool(false);
      rpc.s_write_int(value_len);
      rpc.s_write_buf(value, value_len);
    }
  }

  void s_clear() 
  {
    valueUnSet();
    value = null;
    value_len = 0;
    if (wblob != null) {
      wblob.cancel();
      wblob = null;
    }
  }

  int Get8BitStringData(s_Stmt stmt, int column, int off_lower, byte []buffer, int buflen) throws SsaException {
    return GetBinaryData(stmt, column, off_lower, buffer, buflen);
  }

  int GetBinaryData(s_Stmt stmt, int column, int off_lower, byte[] buffer, int buflen) throws SsaException 
  {
    /* SQL_NULL_DATA */
    chkIfNull();

    switch (atype.s_ci_sqltype) 
    {
    case 1 :
    case 12 :
    case -1 :
    case -3 :
    case -2 :
    case -4 :
    break;
    default:
	    throw new SsaException("HY003"); /* Invalid Application Buffer Type */
    }

    if (s_isBlob) {
      int ret_length;
      if (rblob == null) {
	rblob = new s_Rblob(stmt, column, this, atype);
      }
      ret_length = rblob.getbytedata(off_lower, buffer, buflen);
      return ret_length;
    }
    else {
      // An offset equal to value_len is allowed and copies nothing. With value_len 10, off_lower 4
      // and buflen 3, this copies 3 bytes and returns 6, the bytes left from the offset, not the
      // count copied.
      if (off_lower != 0 && off_lower > value_len) {
	throw new SsaException ("HY003");
      }
      int remaining_len = value_len - off_lower;
      int copylen = 0;

      if (buflen > remaining_len)
	copylen = remaining_len;
      else
	copylen = buflen;

      System.arraycopy(value, off_lower, buffer, 0, copylen);	

      return remaining_len;
    }
  }

  void Set8BitStringParam(byte []valueBuffer, int valueLen) throws SsaException 
  {
    SetBinaryParam(valueBuffer, valueLen);
  }

  void SetBinaryParam(byte []valueBuffer, int valueLen) throws SsaException 
  {
    value = new byte[valueBuffer.length];
    System.arraycopy(valueBuffer, 0, value, 0, value.length);
    value_len = valueLen;
    valueSet();
  }

  void SetDecimalParam(String decstr) throws SsaException
  { s_InvCnv(); }

  void PutLongBinaryParam(s_Stmt stmt, int pcbindx, byte[] data) throws SsaException 
  {
    put_long_bytedata(stmt, pcbindx, data, data.length, true); 
  }

  void PutLong8BitStringParam(s_Stmt stmt, int pcbindx, byte[]data,int datalen) throws SsaException
  {
    put_long_bytedata(stmt, pcbindx, data, datalen, false);
  }

  void EndPutLongParamData() throws SsaException
  {
    if (wblob == null) {
      throw new SsaException("HY010"); /* Function Sequence Error */
    }

    int bytes_in_buf = wblob.BytesInBuf();

    // When the count written equals the count still buffered, nothing has been flushed, so the
    // bytes are stored as a plain value instead.
    if (wblob.BytesWritten() == bytes_in_buf) {
      /* all lob data fit into one wblob buf so lob data is just normal one chunk data */

      byte[] b1 = wblob.GetBuf();
      byte[] b2 = new byte[bytes_in_buf];
      System.arraycopy(b1, 0, b2, 0, bytes_in_buf);
      SetBinaryParam(b2, bytes_in_buf);
    }
    else {
      wblob.close();
      valueSet();
    }
    wblob = null;  
}

  public String toString() 
  {
    return new String(value);
  }

  private void put_long_bytedata(s_Stmt stmt, int pcbindx, byte[]data, int datalen, boolean binary) throws SsaException
  {
    int max_len = Integer.MAX_VALUE;

    // The cases fall through on purpose. Codes -3 and -2 cap the total at the column length and
    // fall into -4, which accepts only binary puts. Codes 1 and 12 cap the same way and fall into
    // -1, which accepts only 8-bit string puts. Every other code, or a mismatched put, ends in
    // s_InvCnv.
    switch (atype.s_ci_sqltype) 
    {
    case -3 :
    case -2 :
	    max_len = atype.s_ci_len;
    case -4 :
	    if (binary)
		    break;
    default:
	    s_InvCnv();
	    break;
    case 1 :
    case 12 :
	    max_len = atype.s_ci_len;
    case -1 :
	    if (binary)
		    s_InvCnv();
	    break;
    }
    if (wblob == null) {
      wblob = new s_Wblob(stmt, pcbindx);
    }
    int num_bytes_written = wblob.BytesWritten();
    // Data past max_len is cut off: with max_len 100 and 90 bytes already written, a 20-byte put
    // writes only 10, and once the limit is reached further puts return without writing.
    if ((num_bytes_written + datalen) > max_len) {
      datalen = max_len - num_bytes_written;
      if (datalen == 0)
	return;
    }
    wblob.PutByteData(data, datalen);
}

  boolean writerblobkey(s_Rpc rpc) throws SsaException 
  {
    boolean isOK = true;
    try {
      switch (atype.s_ci_sqltype) {
      case -10 :
      case -9 :
      case -8 :
      case -4 :
      case -3 :
      case -2 :
      case -1 :
      case 1 :
      case 12 :
	     break;
      default:
	     isOK = false;
      }

      if (isOK) {
	/* must be char or bin type */
	if (s_nullvalue) { /* must be null value */
	  isOK = false;
	}
	else if (!hasOpenBlob()) { /* must be blob */
	  isOK = false;
	}
	else {
	  // The length is sent with its top bit set, so a length of 5 becomes 0x80000005, followed by
	  // the bytes.
	  int blobkeylen = value_len | 0x80000000;
	  /* must not be compressed */
	  rpc.s_write_bool(false);
	  rpc.s_write_int(blobkeylen);
	  rpc.s_write_buf(value, value_len);
	}
      }
    }
    catch (IOException e) {
      // Stream failures become SQL state 08S01; a failed type, null or blob check ends in the
      // internal blobkey error below.
      throw new SsaException("08S01");
    }
    if (!isOK) {
      throw new SsaException (-1, "Internal blobkey error");
    }
    return isOK;
  }

  protected int value_len;

  protected byte[] value;
  private s_Wblob wblob; // for long add data
  private s_Rblob rblob; // for long get data

};
