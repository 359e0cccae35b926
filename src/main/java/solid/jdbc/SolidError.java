/*
 * Builds SQLException and SQLWarning objects from an SQL state code. The state is looked up,
 * ignoring case, in a fixed table that pairs each state with a native error code and a message.
 * The message, prefixed with a header carrying the driver version, goes into the exception
 * together with the native code. An unknown state still yields an exception, with a generic
 * message and native code 0.
 */
package solid.jdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;

public final class SolidError {

		/**
		 * Built once from DRIVER_VERSION; every message created here starts with it.
		 */
		private static final String msghdr = "[Solid JDBC "+SolidDv.DRIVER_VERSION+"] ";
							 
		/**
		 * Each row is {state, native code as a decimal string, message}; the middle column must
		 * parse as an int, or GetNativeError throws NumberFormatException. A "0" means the state
		 * has no native code.
		 */
		private static final String[][] cli_err_table = {
				// sql state, native error code, error message
		  //Disconnect Error (warning)
		  {"01002", "0"	,"Disconnect Error (warning)"},
		  //Restricted data type attribute violation
		  {"07006", "0", "Restricted data type attribute violation"},
		  //Wrong number of descriptors, i.e., bound columns or parameters
		  {"07008", "0", "Wrong number of descriptors, i.e., bound columns or parameters"},
		  //Unable to connect to data source
		  {"08001", "21306", "Unable to connect to data source"},
		  //Connection not open
		  {"08003", "25214", "Connection not open"},
		  //Statement not open
		  {"D8002", "25213","Statement not open"},
		  //Data source rejected establishment of connection
		  {"08004", "14506", "Data source rejected establishment of connection"},
		  //Connection switch, some session context may be lost
		  {"08005", "14506", "Connection switch, some session context may be lost"},
		  //Communication link failure
		  {"08S01", "14518", "Communication link failure"},
		  //Numeric value out of range
		  {"22003", "13072","Numeric value out of range"},
		  //Error in assignment
		  {"22005", "13039","Error in assignment"},
		  //Datetime field overflow
		  {"22008", "0","Datetime field overflow"},
		  //Division by zero
		  {"22012", "13009","Division by zero"},
		  //Integrity Constraint Violation
		  {"23000", "13058","Integrity Constraint Violation"},
		  //Invalid cursor state
			{"D24000","0","Invalid cursor state"},
		  //Invalid authorization specification
		  {"28000", "14505", "Invalid authorization specification"},
		  //Driver does not support this function
		  {"IM001",	"0", "Driver does not support this function"},
		  //Base table or view already exists
		  {"S0001", "13013", "Base table or view already exists"},
		  //Base table not found
		  {"S0002",	"13011", "Base table not found"},
		  //Index already exists
		  {"S0011", "13057", "Index already exists"},
		  //Index not found
		  {"S0012",	"13014", "Index not found"},
			//Column already exists
		  {"S0021", "13078", "Column already exists"},
		  //Column not found
		  {"D0022",	"13015", "Column not found"},
		  //General error
		  {"S1000",	"14501", "General error"},
			//Invalid column number
			{"D1002", "23502","Invalid column number"},
			//Invalid argument value
			{"D1009", "14526", "Invalid argument value"},
		  //SQL CLI function sequence error
		  {"S1010", "0",	"SQL CLI function sequence error"},
		  //Invalid parameter number
		  {"S1093", "0",	"Invalid parameter number"},
		  //Invalid scale value
		  {"S1094", "0",	"Invalid scale value"},
		  //Null value
		  {"D1095", "0", "Null value"},
			//Not on insert row
			{"D1096", "0", "Not on Insert Row"},
			//Not supported
			{"D1097", "0", "Not Supported"},
			//No update values set
			{"D1098", "0", "No Update Values set"},
			//ResultSet is readonly
			{"D1099", "0", "ResultSet is ReadOnly"},
			//ResultSet type is TYPE_FORWARD_ONLY
			{"D1100", "0", "ResultSet type is TYPE_FORWARD_ONLY"},
			//Statement is closed
			{"D1101", "0", "Statement is closed"},
			//Generated Row count instead of ResultSet
			{"D1102", "0", "Generated row count instead of ResultSet"},
			//Generated ResultSet instead of row count
			{"D1103", "0", "Generated ResultSet instead of row count"},
			//Invalid FetchDirection value
			{"D1104", "0", "Invalid FetchDirection value"},
			//Parameters are not set
			{"D1105", "0", "Parameters are not set"},
			//DBMS does not support this functionality
			{"D1106", "0", "DBMS does not support this function"},
			//No insert values set
			{"D1107", "0", "No insert values set"}
		};

		private static String GetMsg(String errstr) {
		  // Linear scan where the first match wins, so a later row repeating a state would never
		  // be used; "s1000" finds "S1000".
		  for (int i=0; i<cli_err_table.length; i++) {
			    if (errstr.equalsIgnoreCase(cli_err_table[i][0]))
						  return cli_err_table[i][2];
		  }
		  return "Sorry, cannot find explanation for this error";  // unknown sql state
		}

		/**
		 * For example, "08001" gives 21306. An unknown state also gives 0, like rows whose code is
		 * "0", so 0 alone does not tell the two cases apart.
		 */
		private static int GetNativeError(String errstr) {
		  for (int i=0; i<cli_err_table.length; i++) {
			    if (errstr.equalsIgnoreCase(cli_err_table[i][0]))
				  		return Integer.parseInt(cli_err_table[i][1]);
		  }
		  return 0;  // unknown sql state
		}

		static SQLException s_Create(String errstr) {
		  	// The table is scanned twice, once for the message and once for the code; for "08003"
		  	// the result is the header plus "Connection not open", state "08003" and code 25214.
		  	String errmsg = GetMsg(errstr);
		  	int    nativeerror = GetNativeError(errstr);
		  	String def_msgout = msghdr + 
						errmsg;
		  	return new SQLException(def_msgout, errstr, nativeerror);
		}
		
		static SQLWarning s_CreateWarning(String errstr) {
		  	String errmsg = GetMsg(errstr);
		  	String def_msgout = msghdr + 
						errmsg;
		  	// Warnings always carry vendor code 0, whatever the table says.
		  	return new SQLWarning(def_msgout, errstr, 0);
		}
}
