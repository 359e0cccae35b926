/*
 * Holds only int constants used by the SSA interfaces: column data type codes, handle kinds,
 * transaction end actions, statement free options, isolation levels, call return codes and
 * identifier case modes. Each group has its own numbering, and several groups reuse the small
 * values 0 to 3.
 */
package ssa;

/**
 * A class for SSA system definitions
 *
 */
public final class SSA
{
	// Data types
	public final static int RSSQLDT_WLONGVARCHAR	= -10;
	public final static int RSSQLDT_WVARCHAR 		= -9;
	public final static int RSSQLDT_WCHAR    		= -8;
	public final static int RSSQLDT_BIT				= -7;
	public final static int RSSQLDT_TINYINT		    = -6;
	public final static int RSSQLDT_BIGINT			= -5;
	public final static int RSSQLDT_LONGVARBINARY	= -4;
	public final static int RSSQLDT_VARBINARY		= -3;
	public final static int RSSQLDT_BINARY			= -2;
	public final static int RSSQLDT_LONGVARCHAR		= -1;
	/**
	 * No data type uses code 0: the types above take -1 down to -10, and the rest take 1 to 12.
	 */
	public final static int RSSQLDT_CHAR            =  1;
	public final static int RSSQLDT_NUMERIC			=  2;
	public final static int RSSQLDT_DECIMAL		    =  3;
	public final static int RSSQLDT_INTEGER			=  4;
	public final static int RSSQLDT_SMALLINT		=  5;
	public final static int RSSQLDT_FLOAT			=  6;
	public final static int RSSQLDT_REAL			=  7;
	public final static int RSSQLDT_DOUBLE			=  8;
	public final static int RSSQLDT_DATE			=  9;
	public final static int RSSQLDT_TIME			= 10;
	public final static int RSSQLDT_TIMESTAMP		= 11;
	public final static int RSSQLDT_VARCHAR			= 12;

	// Handle types
	public final static int SSA_HANDLE_ENV			= 1;
	public final static int SSA_HANDLE_DBC			= 2;
	public final static int SSA_HANDLE_STMT			= 3;
	// Transaction end values for SSA_DBC method EndTran()
	public final static int SSA_ENDTRAN_COMMIT		= 0;
	/**
	 * Commit and rollback share the values 0 and 1 with SSA_FREESTMT_CLOSE and
	 * SSA_FREESTMT_RESET_PARAMS, so the compiler cannot catch a constant passed to the wrong
	 * method.
	 */
	public final static int SSA_ENDTRAN_ROLLBACK	= 1;

	// Options for SSA_STMT.FreeStmt() command
	public final static int SSA_FREESTMT_CLOSE       = 0;
	public final static int SSA_FREESTMT_RESET_PARAMS= 1;
	public final static int SSA_FREESTMT_DROP        = 2;

	// Transaction isolation-levels for SSA_DBC.Connect()
	/** Holds the transaction isolation level constants*/
	public final static int SSA_TRXISO_READ_UNCOMMITTED	= 0;
	public final static int SSA_TRXISO_READ_COMMITTED		= 1;
	public final static int SSA_TRXISO_REPEATABLE_READ		= 2;
	/**
	 * The levels are numbered in order of strictness, so a larger value asks for stricter
	 * isolation.
	 */
	public final static int SSA_TRXISO_SERIALIZABLE		= 3;

	// Return codes
	public final static int SSA_SUCCESS 			    = 1000;
	/**
	 * The success and no-data codes are 999 and above, and the error codes are negative, so the
	 * sign of a result separates failures from the other outcomes.
	 */
	public final static int SSA_SUCCESS_WITH_INFO 		= 1001;
	public final static int SSA_NO_DATA 			    = 999;
	public final static int SSA_ERROR 			        = -11;
	public final static int SSA_INVALID_HANDLE 		    = -12;

	// Identifier case values
	public final static int SSA_IDCASE_UPPER			= 0;
	/**
	 * These are sequential values rather than bit flags, so exactly one mode applies at a time.
	 */
	public final static int SSA_IDCASE_LOWER			= 1;
	public final static int SSA_IDCASE_SENSITIVE		= 2;
	public final static int SSA_IDCASE_MIXED			= 3;

}
