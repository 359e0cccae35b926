/*
 * Holds one Unicode string column value, sent inline as a string or streamed through a blob writer
 * and read back through a blob reader. PutLongUNICODEParam appends pieces to the cached string
 * until it reaches 12000 characters, after which pieces go to an s_Wblob that EndPutLongParamData
 * closes. read_value stores either an inline string or a blob key, GetUNICODEData slices whichever
 * is present, and writerblobkey sends the key back.
 */
package ssa;

/*
** s_AttrValUcode : Unicode-sträng
*/
final class s_AttrValUcode extends s_AttrVal {
  /*
  ** PRIVATA DATA
  ** ============
  */
  private String value;
  private s_Wblob wblob;
  private s_Rblob rblob;
  /*
  ** STRING ==> BLOB
  ** Används vid skrivning, dvs PutData
  ** Flaggar om datat är cachat som själva strängen
  ** (s.k implicit dax), eller om det har skrivits
  ** till en blob (explicit dax)
  */
  private boolean needdax = false;
  /*
  ** BLOB ==> STRING
  ** Läser med blobkey som referens, ej sträng i rpc-paket
  */
  private byte[] blobkey = null;
  private int blobkey_len = 0;
  /*
  ** Om nästa PutData ska ersätta värdet i stället för att lägga till
  */
  private boolean clearvalue = true;

  private int totalsize = 0;

  /*
  ** KONSTRUKTORER
  ** =============
  */
  s_AttrValUcode (s_AttrType atype)
  {
    super(atype);
    value = null;
    wblob = null;
    rblob = null;
    needdax = false;
    blobkey = null; 
    blobkey_len = 0;
    clearvalue = true;
  }

  boolean hasOpenBlob()
  {
    return ((wblob != null) || (rblob != null));
  }

  /*
  ** LÄSARE & SKRIVARE (DATA ==> RPC OCH VICE VERSA)
  ** ===============================================
  */
  void read_value (s_Rpc rpc) throws java.io.IOException {
    s_nullvalue = rpc.s_read_bool();
    // Reset first so that a blob value never keeps a string from an earlier read.
    value = null;
    if (!s_nullvalue) {
      s_isBlob = rpc.s_read_bool();
      if (s_isBlob) {
        blobkey_len = rpc.s_read_int();
        blobkey = new byte[blobkey_len];
        rpc.s_read_buf(blobkey,0,blobkey_len);
      } else
        value = rpc.s_read_Wstr();
    }
  }
  void write_value (s_Rpc rpc) throws java.io.IOException {
    // Data already written to a blob is not resent; only an empty string goes inline, and
    // clearvalue makes the next put start fresh.
    if (needdax) value = "";
    rpc.s_write_bool(s_nullvalue);
    if (!s_nullvalue) {
      rpc.s_write_bool(false);
      rpc.s_write_Wstr(value);
    }
    clearvalue = true;
  }

  void s_clear() {
    valueUnSet();
    value = null;
    needdax = false;
    wblob = null;
    rblob = null;
  }

  /*
  ** GET DATA
  ** ========
  */
  String GetUNICODEData (s_Stmt stmt, 
                         int colno, 
                         int offset, 
                         int length) throws SsaException {
    if (s_nullvalue)
      throw new SsaException("HY000");    
    switch (atype.s_ci_sqltype) {
      case -10:
      case -8:
      case -9:
           break;
      default:
           throw new SsaException("HY003");
    }      

    String ret;
    if (s_isBlob) {
       // Created on the first read and kept, so later offsets continue on the same reader.
       if (rblob == null) 
         rblob = new s_Rblob(stmt, colno, this, atype);
       ret = rblob.getUNICODEdata (offset, length);
     } else {
       int length_of_value = value.length();
       // Offset 0 is always accepted; another offset may equal the length, giving an empty string,
       // but may not exceed it.
       if ((offset != 0) && (offset > length_of_value))
         throw new SsaException("HY003");
       // For "abcdef", offset 2 and length 10 give "cdef"; offset 0 with length 6 or more returns
       // the stored string itself.
       int remaining_len = length_of_value - offset;
       int copylen;
       if (length > remaining_len) 
         copylen = remaining_len;
       else
         copylen = length;
       if ((offset == 0) && (copylen == length_of_value))
           ret = value;
       else 
           ret = value.substring(offset, offset + copylen);
      }
      return ret;
  }

  /*
  ** SET DATA
  ** ========
  */
  void SetUNICODEParam (String data) throws SsaException {
    needdax = false;
    value = data;
    valueSet();
  }

  /*
  ** PUT DATA [Long parameter]
  ** ============================
  */

  /*
  ** Vi vill spara maximalt 12000 chars (24000 bytes)
  */
  private static final int MAXSAVE = 12000;
  void PutLongUNICODEParam (s_Stmt stmt, int colno, String data) 
                                                            throws SsaException
  {
     int maxlen = Integer.MAX_VALUE;
     int datalen = data.length ();
     totalsize += datalen;
     // Type -10 has no cap, while -8 and -9 are capped at s_ci_len characters.
     switch (atype.s_ci_sqltype) {
       case -10:
            break;
       case -8:
       case -9:
            maxlen = atype.s_ci_len;
            break;
       default:
            s_InvCnv();
     }

    if (clearvalue || value == null) {
       value = data;
       clearvalue = false;
    } else
       value = value + data;

    int numchars = value.length ();
    /*
    ** Explicit dax (blob)
    */
    if (needdax || numchars >= MAXSAVE /* 12000 chars är max 24000 byte */) {

        if (wblob == null)
          wblob = new s_Wblob(stmt, colno);
        /*
        ** Skär av vid kolumnens maxlängd
        */
        int charswritten = wblob.BytesWritten() / 2;
        if ((charswritten + numchars) > maxlen) {
          numchars = maxlen - charswritten;
          if (numchars == 0)
          	return;
        }
        /* Packa dessa UCODE-bytes in i blobben */
        wblob.PutUNICODEData (value, numchars);
        // Once needdax is set, every later piece goes here; value is nulled so the next call
        // starts from its own piece.
        needdax = true;
        value = null;

     } else {
       /* Implicit dax */
       valueSet();
     }
  }

  void EndPutLongParamData () throws SsaException {

    // Without needdax the whole value is already held in value, so there is nothing to close.
    if (!needdax)
       return;

    if (wblob == null)
       throw new SsaException("HY010");

    int bytes_in_buf = wblob.BytesInBuf();
    int bytes_written = wblob.BytesWritten();
    // Equal written and buffered counts are treated as an internal error rather than closed.
    if (bytes_written == bytes_in_buf) {
      throw new SsaException(-1, "Internal unicode param error");
    }
    /*
    ** Stäng blobben
    */
    wblob.close();
    valueSet();
    // Dropping the writer lets a later put open a new one.
    wblob = null;
  }

  public String toString()
  { 
    return value;
  }

  /**
   * Returns true or throws: any failed check ends in the same internal error.
   */
  boolean writerblobkey (s_Rpc rpc) throws SsaException {

    boolean isOK = true;
    try {
      /*
      ** Kolla om det är en unicode-kolumn
      ** Ej tillåtet med null, utan öppen blob eller utan blobnyckel
      */
      switch (atype.s_ci_sqltype) {
         case -10:
         case -8:
         case -9:
              break;
         default:
              isOK = false;
      }
      if (isOK) {
        if (s_nullvalue)
          isOK = false;
        else if (!hasOpenBlob())
          isOK = false;
        else if (blobkey_len == 0)
          isOK = false;
        else {
          // The length goes out with its top bit set, so 16 is sent as 0x80000010.
          int blobkey_leni = blobkey_len | 0x80000000;
          rpc.s_write_bool(false);
          rpc.s_write_int(blobkey_leni);
          rpc.s_write_buf(blobkey,blobkey_len);
        }
      }
    } 
    catch (java.io.IOException e) {
       throw new SsaException("08S01");
    }
    if (!isOK) {
      throw new SsaException(-1, "Internal blobkey error");
    }
    return isOK;
  }

}
