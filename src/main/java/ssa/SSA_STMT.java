package ssa;

import java.io.IOException;
import java.sql.BatchUpdateException;

/**
 * SSA_STMT-class is meant for
 * statements during connection.
 *
 * Statement can be freed or dropped (see
 * {@link #FreeStmt FreeStmt()}).
 *
 */
public interface SSA_STMT
{
		int RS_RSETCURTYPE_UNKNOWN			=0x00000000;/* Unknown type */
		int RS_RSETCURTYPE_SQL_QUERY		=0x00000001;/* SELECT and others which return result set */
		int RS_RSETCURTYPE_SQL_DML			=0x00000002;/* DML statements or rowcounts */
		int RS_RSETCURTYPE_SQL_DDL			=0x00000003;/* SQL DDL statements */
		int RS_RSETCURTYPE_SQL_TRX			=0x00000004;/* Commit/rollback, set transaction isolation */
		int RS_RSETCURTYPE_PROC_CALL		=0x00000005;/* Procedure calls */
		int RS_RSETCURTYPE_PROC_DDL			=0x00000006;/* Control procedure (create, drop procedure) */
		int RS_RSETCURTYPE_ADMINCMD			=0x00000007;/* Administrative comands execution, psm statements, disconnect */
		int RS_RSETCURTYPE_SYNCCMD			=0x00000008;/* Sync command */
		/* Column (or parameter) attribute flags */

		int RS_RSETATTRFLAG_AUTOINCREMENT	=0x00000001;
		int RS_RSETATTRFLAG_UNNAMED			=0x00000002;/* Set for anonymous columns (EXEC SQL) */
		int RS_RSETATTRFLAG_READONLY		=0x00000004;/* Not updatable */
		int RS_RSETATTRFLAG_DEFINITELYUPDATABLE		=0x0000008;/* Definitely updatable */
		int RS_RSETATTRFLAG_NOLIKESEARCH 	=0x00000010;/* Column does not allow LIKE search */
		int RS_RSETATTRFLAG_NOBASICSEARCH	=0x00000020;/* Inadmissible search type */
		int RS_RSETATTRFLAG_EQSEARCHONLY	=0x00000040;/* Equality search only */
		int RS_RSETATTRFLAG_PSEUDOCOL		=0x00000080;/* Pseudo column (rownum, rowid, seqnum etc) */
		int RS_RSETATTRFLAG_PROCPARAM_IN	=0x00000100;/* procedure input parameter */
		int RS_RSETATTRFLAG_PROCPARAM_OUT	=0x00000200;/* procedure output parameter */
		int RS_RSETATTRFLAG_PROCPARAM_DYNAMIC=0x00000400;/* dynamic result set */

		int RS_RSETCURFLAG_FORWARDONLY=0x00000001;/* prepared, forward only cursor */
		int RS_RSETCURFLAG_READONLY=0x00000002;/* prepared, read only cursor */
		int RS_RSETCURFLAG_TC_USE_PRIMARY=0x00000004;
		int RS_RSETCURFLAG_TC_NOT_ALLOWED=0x00000008;

		/**
         * Prepares a SQL statement for later execution.
         *
         * @param cmd The SQL command to be prepared
         * @param flags Cursor flags for the statement
         * @throws SsaException
         */
		public void Prepare(String cmd, int flags) throws SsaException;

		/**
         * Executes a previously prepared statement. If multiple
         * parameter sets are given, the statemen is executed with each set.
         * The SQL statement should be prepared first with one of the prepare functions.
         *
         * In order to fetch result set the result set must be opened using one of
         * the EXEC SQL FETCH functions.
         *
         * @return The number of rows affected or -1 if
         * the statement does not return a result set.
         * The rowcount is an approximation. The types of
         * SQL statements, which have an effect of the rowcount
         * are insert,update,delete but not those which
         * do not have such data.
         * @see addParameterSet()
         * @throws SsaException
         */
		public int Execute() throws SsaException;

        public int[] Execute_batch() throws BatchUpdateException, SsaException;

 		/**
         * Prepares and executes a statement immediately in one function call.
         * In order to fetch result set the result set must be opened using one of
         * the EXEC SQL FETCH functions.
         *
         * This function cannot be used to create parameterized statements.
         *
         * @param cmd The SQL command to be executed immediately.
         * @param type The type of the command to be executed.
		 * @throws SsaException
         */
		public void ExecDirect(String cmd,int type) throws SsaException;

		/**
         * Releases and frees all statement handle resources.
         * Does not invalidate result set or prepared statements.
         * If you want to free all statement handle resources after
         * statement is unprepared (i.e. from statement pool) use
         * this method with SSA_FREESTMT_RESET_PARAMS.
         *
         * @param what The statement handle resource to be freed.
                   SSA_FREESTMT_CLOSE does not free prepared statements.
                   SSA_FREESTMT_RESET_PARAMS does not free prepared statement, but closes cursors and
                   frees all allocated resources including parameter bindings.
                   SSA_FREESTMT_DROP drops the statement and all it's allocated resources.
         * @see SSA
		 * @throws SsaException
         */
		public void FreeStmt(int what) throws SsaException;

		/**
         * Fetches a next set of rows. If the cursors are rowset
         * cursors, the rows are packed in rowset.
         * You cannot fetch result sets from prepared statements
         * unless you have a prepared select. Don't simply
         * try the method at the end of Execute Now knowing it
         * returns false (no rows) because of Execute may return
         * false as a value when it actually does not know.
         *
         * @return true 	if fetching was succesful.<br>
         *		   false   if the cursor has no rows
         * @throws SsaException
         */
        public boolean FetchNext() throws SsaException;

		public boolean FetchPrev() throws SsaException;

		public boolean FetchRelative(int offset) throws SsaException;

        /**
         * Cancels the long parameter setting for the statement.
         * If there are several long parameters and the bytes
         * are sent with SetLongParam, several CancelLongParam methods
         * must be called - one for each parameter.
         *
         * @throws SsaException
         */


		public void LongDataCancel() throws SsaException;
		/**
         * Cancels the long result set cursor for the statement.
         *
 		 * Prepared SQL statements do not use parallel long data retrieval.
         *
         * @throws SsaException
         */

		public void Cancel() throws SsaException;

        /**
         * Checks whether the value of the column is NULL.
         *
         * @param   col The column whose data is to be passed.
         *          The order is from column[1] ... to column[N]
         * @return  <i>true</i> if the column is null. <i>false</i> if not
         * @throws IndexOutOfBoundsException    Specified column is out of range
         *                                      (specified col is 0 or less
         *                                      than the number of columns)
         * @throws SsaException
         * @throws IOException
         */
		public boolean ColumnIsNULL(int col) throws SsaException, IOException;

		public int GetBinaryData(int col, int offset,byte buff[], int maxlen) throws SsaException, IOException;

        public String GetUNICODEData(int col, int offset, int maxlen) throws SsaException, IOException;

		public int Get8BitStringData(int col, int offset,byte buff[],int maxlen) throws SsaException, IOException;

        /**
         * finds the integer-value of a column or when flag
         * RS_RSETFLAG_PREPEXEC is active (previous prepare and execute)
         * it finds the previous set value of a parameter.
 		 * In case of RS_RSETFLAG_PREPEXEC (prepared statement), the rownumber is ignored.
         *
         *  @param col 	is the column number is desired from row. Notice, the
         *	            first column number is 1
         *
         *  @return	integer is the wanted data field integer value.
         *	The value NULL is 0x80000000 (decimal -2147483648).
         */
		public int GetIntegerData(int col) throws SsaException, IOException;

        /**
         * finds the double value of the column from row
         *
         *  @param col 	is the column number is desired from row. Notice, the
         *	            first column number is 1
         *
         *  @return	double value is the wanted data field double value.
         */
		public double GetDoubleData(int col) throws SsaException, IOException;

		/**
         * Returns the date value of the column.
         *
         * @param   col The column whose data is to be passed.
         *          The order is from 0 to N
         * @return	Returns an SsaDate type instance of the data
         *			in current columnn.
         * @throws SsaException
         * @throws IOException
         */
		public SsaDate GetDateData(int col, SsaDate constobj) throws SsaException, IOException;

		/**
         * Returns the time value of the column.
         *
         * @param   col The column whose data is to be passed.
         *          The order is from 0 to N
         * @return	Returns the SsaTime instance of the data
         *			in current columnn.
         * @throws SsaException
         * @throws IOException
         * @see	    SsaTime
         */

		public SsaTime GetTimeData(int col, SsaTime constobj) throws SsaException, IOException;

		/**
         * Returns the timestamp value of the column.
         *
         * @param   col The column whose data is to be passed.
         *          The order is from 0 to N
         * @return	Returns the SsaTimestamp instance of the data
         *			in current columnn.
         * @throws SsaException
         * @throws IOException
         * @see	    SsaTimestamp
         */

		public SsaTimestamp GetTimestampData(int col, SsaTimestamp constobj)
				throws SsaException, IOException;

        /**
         * finds the integer value of a column or when flag
         * RS_RSETFLAG_PREPEXEC is active (previous prepare and execute)
         * it finds the previous set value of a parameter
         *
         *  @param  col 	is the column number is desired from row. Notice, the
         *	            first column number is 1
         *  @return 64 bit value of the data.
         *	        The value NULL is 0x80000000 00000000
         *          (decimal -9223372036854775808) if the field is NULL
         */
		public long Get64BitIntegerData(int col) throws SsaException, IOException;

        /**
         * finds the decimal value of a column
         *
         *  @param  col is the column number is desired from row.
         *              Notice, the first column number is 1
         *  @return the decimal data (up to 18 digits).
         *	        The value NULL is 0x80000000 00000000
         *          (decimal -9223372036854775808) if the field is NULL
         */
		public String GetDecimalData(int col) throws SsaException, IOException;
		/**
         * SetNullParam
         * Sets a parameter NULL. Parameters must be set from first place N
         * to last place N in order to execute the prepared statement.
         * Add empty parametersets with addParameterSet before setting the parameters.
         *
         * @param parno The sequence number of the parameters. First parameter has number 1.
         *            Take into account the possible return parameter when calling procedures.
         * @see addParameterSet()
         * @throws SsaException
         * @throws IOException
         */
		public void SetNullParam(int parno) throws SsaException, IOException;

		public void SetBinaryParam(int param,byte val[]) throws SsaException, IOException;
		public void SetUNICODEParam(int param, String val) throws SsaException, IOException;
		public void Set8BitStringParam(int param,byte buffer[], int alternate_codepage)
											throws SsaException, IOException;

		public void SetIntegerParam(int param,int val) throws SsaException, IOException;
		public void SetDoubleParam(int param,double val) throws SsaException, IOException;

		public void SetDateParam(int param, SsaDate val) throws SsaException, IOException;
		public void SetTimeParam(int param, SsaTime val) throws SsaException, IOException;
		public void SetTimestampParam(int param, SsaTimestamp val)
				throws SsaException, IOException;

		public void Set64BitIntegerParam(int param,long val) throws SsaException, IOException;

		public void SetDecimalParam(int param,String value) throws SsaException, IOException;

		/**
 	 	 * Marks that the next data bytes are sent length varchar fashion. First four bytes
         * tell the value of the length. If the method is
         * executed, remember first to test if function CanPutLongData
         * if the binding is ok try to put any long parameters. Several long data parameters
         * must be sent by multiple array writes
         * Otherwise it can cause errors when writing multiple
         * long parameter.
         *
         * Normal parameters must be put before putting long parameters.
         *
         * Add empty parametersets with addParameterSet before putting the parameters.
         *
         * @param param The sequence number of the parameters. First parameter has number 1.
         *            Take into account the possible return parameter when calling procedures.
         * @param buff The data block to be sent.
         * @see addParameterSet()
         * @throws SsaException
         * @throws IOException
         */
		public void PutLongBinaryParam(int param,byte[] buff) throws SsaException, IOException;
		public void PutLongUNICODEParam(int param, String buff) throws SsaException, IOException;
		public void PutLong8BitStringParam(int param,byte[] buff, int alt_codepage)
																throws SsaException, IOException;

		public void EndPutLongParamData(int param) throws SsaException, IOException;
		/**
         * @param col The column whose data is to be passed.
         *          Columns start from zero (0) and must be continuing, no holes are allowed.
         * @return  Returns the SSA_PROP instance of
         *          properties of current column.
         * @throws SsaException
         */
		public SSA_PROP GetColPropertyList(int col) throws SsaException;
		/**
         * @param param The parameter whose data is to be passed.
         *          Parameters start from 0 and must be continuing, no holes are allowed.
         * @return  Returns the SSA_PROP instance of
         *          properties of current parameter as the list.
         * @throws SsaException
         */
		public SSA_PROP GetParamPropertyList(int param) throws SsaException;
        public SSA_PROP GetStmtPropertyList() throws SsaException;
		/**
         * Returns the column count of current result set.
         */
		public int getColCount();

		/**
         * Returns the parameter count of dynamic sql statement.
         */
		public int getParameterCount();
		public int getRsetType();


        /**
         * Returns true if exec_batch function is supported for this stmt
         * Getter for feature supp_exec_batch
         */
        public boolean supp_exec_batch();

		/**
         * ADD PARAMETER SET TO A PREPARED SQL STATEMENT.
         * These parameters are bound to the statement one set at a time.
         *
         * If the statement is executed repeatedly, the parameters are freed after each execution of the statement.
         *
         * @throws SsaException
         */
	public void addParameterSet() throws SsaException;
	/**
         * DROPS PARAMETER SETS
         *
         * If the statement is executed repeatedly, the parameters must be freed after each execution of the statement.
         *
         * @throws SsaException
         */
	public void dropAllParameterSets() throws SsaException;

    public void set_primary_dbc(SSA_DBC dbc);
    public void set_dbc(SSA_DBC dbc);
    public void needsReprepare(int new_role);
    public SSA_DBC getSsaDbc();
}
