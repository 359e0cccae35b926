/*
 * Gathers the constants shared across the package: option bits for the rpc mode, sync states, size
 * limits, client and request codes for rpc calls, transaction isolation bits and option codes,
 * server reply codes, several error-number groups and SQLSTATE strings. Nothing here runs; the
 * class only supplies named values. Each group is read in its own context, so values may repeat
 * across groups.
 */
package ssa;

final class s_Const {

    static final boolean IS_SRVRPC_RPCMODE_EXTSYNC = true;

    /**
     * The mode values are distinct powers of two, so a mode word combines them with OR and tests
     * one with AND; EXTSYNC with RPCSEQNO is 4 | 8 = 12, and 12 & 16 is 0, so BLOBCRC is off in
     * that word.
     */
    static final int SRVRPC_RPCMODE_TVALASVTPL = 1;
    static final int SRVRPC_RPCMODE_CLOSECUR   = 2;
    static final int SRVRPC_RPCMODE_EXTSYNC    = 4;
    static final int SRVRPC_RPCMODE_RPCSEQNO   = 8; 
    static final int SRVRPC_RPCMODE_BLOBCRC    = 16;
    static final int SRVRPC_RPCMODE_UNICODEDATA = 32;
    static final int SRVRPC_RPCMODE_UNICODESQL  = 64;
    static final int SRVRPC_RPCMODE_SRVSIDE    = 128; 
    static final int SRVRPC_RPCMODE_EXTREPLY   = 256;

    /**
     * Three sync states numbered 0 to 2, used as plain values rather than bits.
     */
    static final int SC_SYNCST_NONE     = 0;
    static final int SC_SYNCST_MUSTSYNC = 1;
    static final int SC_SYNCST_SYNCDONE = 2;

    static final int SRVRPC_MAXDATALEN     = 65520;
    static final int CLI_ID_LENGTH = 254 ;
    static final int MIN_BYTE     = - 127 ;
    static final int MAX_BYTE     = 255 ;
    static final int MIN_SHORT    = -32768 ;
    static final int MAX_SHORT    = 32768 ;
    static final long MIN_INT     = -2147483648 ;
    static final long MAX_INT     = 2147483647 ;

    static final String S7         =  new Character((char)47).toString() ;
    /**
     * The class codes and the call codes that follow overlap in value (1 is SRVRPC_JAVA_VERSION,
     * SRVRPC_SQL_CLASS and SRVRPC_SQL_DISCONNECT), so they cannot be told apart by value alone.
     */
    static final short SRVRPC_JAVA_CLIENT  =    6 ;
    static final short SRVRPC_JAVA_VERSION =    1 ;
    static final short SRVRPC_SQL_CLASS    =    1 ;
    static final short SRVRPC_JAVA_CLASS   =    9 ;
    /**
     * Several calls have a WITHPROLI counterpart under another number: connect 0 and 13, control 7
     * and 14, statement init 2 and 15, execute 4 and 16, fetch 5 and 21, transopt 6 and 22.
     */
    static final short SRVRPC_JAVA_CONNECT = 0 ;
    static final short SRVRPC_SQL_DISCONNECT = 1 ;
    static final short SRVRPC_SQL_STATEMENT_INIT = 2 ;
    static final short SRVRPC_SQL_STATEMENT_DONE = 3 ;
    static final short SRVRPC_SQL_STATEMENT_EXECUTE = 4   ;
    static final short SRVRPC_SQL_STATEMENT_FETCH   = 5   ;
    static final short SRVRPC_SQL_TRANSOPT = 6   ;
    static final short SRVRPC_SQL_CONTROL  = 7   ;
    /**
     * The DAX and RBLOB calls each have a CANCEL code one higher: 8 and 9, 10 and 11.
     */
    static final short SRVRPC_SQL_STATEMENT_DAX  = 8   ;
    static final short SRVRPC_SQL_STATEMENT_DAXCANCEL  = 9   ;
    static final short SRVRPC_SQL_STATEMENT_RBLOB = 10;
    static final short SRVRPC_SQL_STATEMENT_RBLOBCANCEL = 11;
    static final short SRVRPC_SQL_CONNECTWITHPROLI = 13;
    static final short SRVRPC_SQL_CONTROLWITHPROLI = 14;
    static final short SRVRPC_SQL_STATEMENT_INITWITHPROLI = 15;
    static final short SRVRPC_SQL_STATEMENT_EXECWITHPROLI = 16;
    static final short SRVRPC_SQL_STATEMENT_CANCEL = 17   ;
    static final short SRVRPC_SQL_STATEMENT_EXECBATCHWITHPROLI = 19   ;
    static final short SRVRPC_SQL_STATEMENT_FETCHWITHPROLI = 21   ;
    static final short SRVRPC_SQL_TRANSOPTWITHPROLI = 22;

    /**
     * Isolation levels are separate bits from 0x01 to 0x10 with NONE as 0, so they can be ORed
     * into a set; READ_COMMITTED with SERIALIZABLE gives 0x0A.
     */
    static final int SQLSRV_TRXISO_NONE             =  0x00;
    static final int SQLSRV_TRXISO_READ_UNCOMMITTED=  0x01;
    static final int SQLSRV_TRXISO_READ_COMMITTED   =  0x02;
    static final int SQLSRV_TRXISO_REPEATABLE_READ  =  0x04;
    static final int SQLSRV_TRXISO_SERIALIZABLE     =  0x08;
    static final int SQLSRV_TRXISO_VERSIONING       =  0x10;

    /**
     * Transaction options, by contrast, are consecutive codes 0 to 9 and are used one at a time,
     * not as bits.
     */
    static final short SQLSRV_TRANSOPT_CHECKREADSET = 0 ;
    static final short SQLSRV_TRANSOPT_CHECKWRITESET  = 1 ;
    static final short SQLSRV_TRANSOPT_AUTOCOMMIT_ON  = 2 ;
    static final short SQLSRV_TRANSOPT_AUTOCOMMIT_OFF = 3 ;
    static final short SQLSRV_TRANSOPT_READONLY       = 4 ;
    static final short SQLSRV_TRANSOPT_READWRITE      = 5 ;
    static final short SQLSRV_TRANSOPT_COMMIT         = 6 ;
    static final short SQLSRV_TRANSOPT_ROLLBACK       = 7 ;
    static final short SQLSRV_TRANSOPT_NOP            = 8 ;
    static final short SQLSRV_TRANSOPT_NONREPEATABLEREAD = 9 ;

    static final int SU_SUCCESS = 0 ;
    
	        /* server rc :  returkoder i SrvReply header */

    static final int SRV_RC_MORE              = 14001 ;
    static final int SRV_RC_END               = 14002 ;
    static final int SRV_RC_EXTCONNECT1       = 14004 ;
    static final int SRV_RC_EXTREPLY          = 14005 ;
    static final int SRV_RC_EXTREPLY_FLUSHCACHE = 14006 ;


	/* assorterat */

    static final int COM_ERRORBEGIN = 21000 ;
    static final int COM_ERROREND   = 21999 ;


	/* dbe fel */

    static final int DBE_ERR_UNIQUE         = 10005 ;
    static final int DBE_ERR_LOSTUPDATE     = 10006 ;
    static final int DBE_ERR_NOTSERIALIZABLE= 10007 ;
    static final int DBE_ERR_BACKUPACT      = 10019 ;
    static final int DBE_ERR_DEADLOCK       = 10031 ;
    static final int DBE_ERR_PRIMUNIQUE     = 10033 ;

	        /* server errors */

    static final int SRV_ERR_FAILED          = 14501 ;
    static final int SRV_ERR_COMERROR        = 14503 ;
    static final int SRV_ERR_ILLUSERORPASS   = 14505 ;
    static final int SRV_ERR_CLOSED          = 14506 ;
    static final int SRV_ERR_TOOMANYUSERS    = 14507 ;
    static final int SRV_ERR_VERSMISMATCH    = 14509 ;
    static final int SRV_ERR_BROKENCONN      = 14518 ;
    static final int SRV_ERR_THROWOUT        = 14519 ;
    static final int SRV_ERR_OPERTIMEOUT     = 14529 ;  /* ERR Operation timeout */
    static final int SRV_ERR_CLINOUNICODESUPP= 14530;
    static final int SRV_ERR_STMTCANCEL      = 14533;
    static final int SRV_ERR_ADMINONLY       = 14534 ;
    static final int SRV_ERR_BACKUPSERVERMODE= 14552 ;

	/* sql errors */

    static final int E_RELNOTEXIST_S     = 13011 ;
    static final int E_RELEXIST_S        = 13013 ;
    static final int E_KEYNOTEXIST_S     = 13014 ;
    static final int E_KEYNAMEEXIST_S    = 13057 ;
    static final int E_ATTRNOTEXISTONREL_SS = 13015 ;
    static final int E_ILLCOLNAME_S      = 13051 ;
    static final int E_DIVBYZERO         = 13009 ; /* division by 0 */
    static final int E_NUMERICOVERFLOW   = 13070 ;
    static final int E_NUMERICUNDERFLOW  = 13071 ;
    static final int E_NUMERICOUTOFRANGE = 13072 ;
    static final int E_MATHERR           = 13073 ; /* mathematical function error */
    static final int E_ILLPSEUDOCOLDATA  = 13054 ;
    static final int E_ILLASSIGN_SS      = 13039 ;

    /*
       internal errors
	*/

    static final int INV_EXEC_STMTID = 1 ;
    static final int INV_FETCH_STMTID = 2 ;
    static final int INV_TIMEDATE_LENGTH = 3 ;
    static final int INV_COLCOUNT_READ = 4 ;
    static final int INV_READ_RESULTROW = 5 ;
    static final int INV_UID_READ = 6 ;
    static final int INV_BLOBSIZE = 7 ;
    static final int INV_TASK_EXP = 8 ;

	/* SQLSTATE */

    static final String ES_01002 = "01002" ; /* Disconnect error */
    static final String ES_07002 = "07002" ; /* Count field incorrect */
    static final String ES_07006 = "07006" ; /* Restricted data type attribute violation */
    static final String ES_07008 = "07008" ; /* Invalid descriptor field identifier */
    static final String ES_08001 = "08001" ; /* Unable to establish connection */
    static final String ES_08002 = "08002" ; /* Connection already in use */
    static final String ES_08003 = "08003" ; /* Connection does not exist */
    static final String ES_08004 = "08004" ; /* Application client rejected by data source */
    static final String ES_08S01 = "08S01" ; /* Communication link failure */
    static final String ES_22003 = "22003" ; /* Numeric value out of range */
    static final String ES_22005 = "22005" ; /* Error in assignment */
    static final String ES_22008 = "22008" ; /* Datetime field overflow */
    static final String ES_22012 = "22012" ; /* Division by zero */
    static final String ES_23000 = "23000" ; /* Integrity constraint violation */
    static final String ES_24000 = "24000" ; /* Invalid cursor state */
    static final String ES_28000 = "28000" ; /* Invalid authorization specification */
    static final String ES_IM001 = "IM001" ; /* Driver does not support this function */
    static final String ES_S0001 = "S0001" ; /* Base table or view already exists */
    static final String ES_S0002 = "S0002" ; /* Base table not found */
    static final String ES_S0011 = "S0011" ; /* Index already exists */
    static final String ES_S0012 = "S0012" ; /* Index not found */
    static final String ES_S0021 = "S0021" ; /* Column already exists */
    static final String ES_S0022 = "S0022" ; /* Column not found */
    static final String ES_S1000 = "S1000" ; /* General error */
    static final String ES_S1002 = "S1002" ; /* (DM) Invalid column number */
    static final String ES_S1009 = "S1009" ; /* (DM) Invalid argument value */
    static final String ES_S1010 = "S1010" ; /* Function sequence error */
    static final String ES_S1093 = "S1093" ; /* (DM) Invalid parameter number */
    static final String ES_S1094 = "S1094" ; /* Invalid scale value */
    static final String ES_HY000 = "HY000" ; /* General error */
    static final String ES_HY003 = "HY003" ; /* Invalid application buffer type */
    static final String ES_HY008 = "HY008" ; /* Operation cancelled */
    static final String ES_HY009 = "HY009" ; /* Invalid use of null pointer */
    static final String ES_HY010 = "HY010" ; /* Function sequence error */
    static final String ES_HY012 = "HY012" ; /* Invalid transaction operation code specified */
    static final String ES_HY090 = "HY090" ; /* Invalid string or buffer length */
    static final String ES_HY092 = "HY092" ; /* (DM) Invalid attribute/option identifier */
    static final String ES_HY109 = "HY109" ; /* Invalid cursor position */
    static final String ES_HYT00 = "HYT00" ; /* Timeout expired */
    static final String ES_HYT01 = "HYT01" ; /* Connection timeout expired */
    static final String ES_HYC00 = "HYC00" ; /* Optional feature not implemented */

}
