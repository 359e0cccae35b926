package ssa;

/**
 * The error of the SSA layer: an SQLSTATE, a native error code and a message. SolidConnection
 * turns it into an SQLException. The SQLSTATE and the message are never null.
 */
public class SsaException extends Exception {
	public int errcode;
	public String errstr;
	public String sqlstate;

	/**
	 * Each row is {SQLSTATE, native code, message}; a state finds its code and message, and a
	 * code that a server reports finds its state.
	 */
	private static final Object[][] err_table = {
		{"07002", 0, "Count field incorrect"},
		{"07006", 0, "Restricted data type attribute violation"},
		{"08001", 21306, "Unable to connect to data source"},
		{"08002", 0, "Connection already in use"},
		{"08003", 25214, "Connection not open"},
		{"08004", 14506, "Data source rejected establishment of connection"},
		{"08S01", 14518, "Communication link failure"},
		{"22003", 13072, "Numeric value out of range"},
		{"22005", 13039, "Error in assignment"},
		{"22008", 0, "Datetime field overflow"},
		{"22012", 13009, "Division by zero"},
		{"23000", 13058, "Integrity constraint violation"},
		{"23000", 10005, "Integrity constraint violation"},
		{"23000", 10033, "Integrity constraint violation"},
		{"24000", 0, "Invalid cursor state"},
		{"28000", 14505, "Invalid authorization specification"},
		{"S0001", 13013, "Base table or view already exists"},
		{"S0002", 13011, "Base table not found"},
		{"S1002", 23502, "Invalid column number"},
		{"S1009", 14526, "Invalid argument value"},
		{"S1010", 0, "Function sequence error"},
		{"S1093", 0, "Invalid parameter number"},
		{"HY000", 0, "General error"},
		{"HY003", 0, "Invalid application buffer type"},
		{"HY009", 0, "Invalid use of null pointer"},
		{"HY010", 0, "Function sequence error"},
		{"HY008", 14533, "Operation canceled"},
		{"HY012", 0, "Invalid transaction operation code specified"},
		{"HY090", 0, "Invalid string or buffer length"},
		{"HYT00", 14529, "Timeout expired"}
	};

	/**
	 * A five-character key is taken as an SQLSTATE; any other text is kept as the message of a
	 * general error.
	 */
	public SsaException(String s) {
		super(s);
		Object[] row = s != null && s.length() == 5 ? byState(s) : null;
		if (row != null) {
			sqlstate = s;
			errcode = (Integer) row[1];
			errstr = (String) row[2];
		} else {
			sqlstate = "HY000";
			errstr = s != null ? s : "General error";
		}
	}

	public SsaException(int code) {
		this(code, null);
	}

	/**
	 * Without a message, the table's message for the code is taken.
	 */
	public SsaException(int code, String message) {
		super(message);
		errcode = code;
		errstr = message != null ? message : "SSA error " + code;
		sqlstate = "HY000";
		for (int i = 0; i < err_table.length; i++) {
			if (code != 0 && ((Integer) err_table[i][1]).intValue() == code) {
				sqlstate = (String) err_table[i][0];
				if (message == null)
					errstr = (String) err_table[i][2];
				break;
			}
		}
	}

	/**
	 * An error that the server reported in a reply, with its code and message.
	 */
	static SsaException s_Create(int errorcode, String message) {
		return new SsaException(errorcode, message);
	}

	private static Object[] byState(String state) {
		for (int i = 0; i < err_table.length; i++) {
			if (state.equalsIgnoreCase((String) err_table[i][0])) {
				return err_table[i];
			}
		}
		return null;
	}

	public String getMessage() {
		return errstr;
	}
}
