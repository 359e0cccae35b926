/*
 * JDBC Driver entry point: loading the class registers one instance with DriverManager, which then
 * calls acceptsURL and connect. connect accepts only URLs whose text up to the sub-protocol colon
 * equals "jdbc:solid", ignoring case. It takes the user, password and trace level from the
 * properties and opens a SolidConnection with the DriverManager login timeout. getPropertyInfo
 * merges the given properties with values parsed from the URL by SolidUrl so that tools can
 * display them. The static tracelevel that connect sets is shared by the whole class and gates
 * printlog.
 */
package solid.jdbc;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Properties;

/**
	 A JDBC Driver for SOLID database.

	 This class implements the java.sql.Driver interface, see
	 JDBC documentation for a complete description of each method.

	 The static initializer registers an instance of this class
	 with the DriverManager when the class is loaded.
*/
public class SolidDriver implements Driver {		
			
	  /**
	   * Used by the static initializer; the instance keeps no per-object connection state.
	   */
	  public SolidDriver() {
	  }

		/**
		 * These names are the property keys read by getPropertyInfo and, for the trace level, by
		 * connect.
		 */
		public final String USER_NAME = "user";
		public final String PASSWORD  = "password";
		public final String TRACE_LEVEL  = "tracelevel";
		public final String SOLID_DIRECTORY  = "soliddir";
		public final String ADMIN_ONLY  = "admin_user";
		public final String PACKAGE  = "jdbc:solid";
		static final boolean DTRACE_ENABLED = true;
		/**
		 * println(Exception, ...) prints only when its level is at most this value, so with 0 only
		 * level 0 or lower messages appear.
		 */
		static final int  DTRACE_LEVEL = 0; // enabled only if level<=DTRACE_LEVEL
		/**
		 * Static, so the last connect that passes a tracelevel property sets it for every
		 * connection and every printlog call.
		 */
		static int  tracelevel = 0;

	  /**
			Static Code section for the driver class.
			This section registers instance of this class to DriverManager
			of JDBC.

		*/
		static {
				SolidDriver INSTANCE = new SolidDriver();
				try {
						// A registration failure is swallowed; the "loaded" message below is
						// printed either way.
						java.sql.DriverManager.registerDriver(INSTANCE);
				}
				catch(Exception e) {
				}
		  	java.sql.DriverManager.println("'"
						+ SolidDv.DRIVER_NAME + "' loaded.");
		}

		/**
			 Attempts to make a database connection to the given URL.
			 The method should be used only through <code>java.sql.DriverManager</code>

			 @param url the URL of the database to which to connect
			 @param prop connection properties; user and password, if specified, override the ones in the URL.

			 @return   a Connection to the URL, or null if the URL is not accepted
			 @exception java.sql.SQLException  if a database-access error occurs.
		 */
		public java.sql.Connection connect(String url, Properties prop)
		  throws java.sql.SQLException {
				boolean accepted = acceptsURL(url) ;
				String password = null;
				String user = null;

				// Returning null for a foreign URL lets DriverManager go on to try other
				// registered drivers.
				if(!accepted){ 
						return null;
				}

				if (prop!=null) {
						// Literal keys equal to USER_NAME and PASSWORD; when prop is null, both
						// stay null.
						user = prop.getProperty("user");
						password = prop.getProperty("password");
				
						String tlev_str = prop.getProperty(TRACE_LEVEL );
						if (tlev_str != null) {
							try {
								// A trace level that does not parse resets the shared level to 0
								// and does not fail the connect.
								SolidDriver.tracelevel = Integer.parseInt(tlev_str);
							}
							catch (NumberFormatException ex) {
								SolidDriver.tracelevel = 0;
							}
						}
				}
				// A negative DriverManager timeout is treated as 0.
				int timeout = java.sql.DriverManager.getLoginTimeout();
				if (timeout < 0)
					timeout = 0;

				// The full prop object is passed on as well, so the connection can read further
				// settings from it.
				return new SolidConnection(user, password, url, prop, timeout);
		}

		/*
			Returns true if the driver thinks that it can open a
			connection to the given URL.  Typically the driver will
			return true if it understands the sub-protocol specified
			in the URL and false if it doesn't.

			@param url The URL of the database.
			@return true if it can use/accepts the url
			@exception java.sql.SQLException  if a database-access error occurs.
		*/
		public boolean acceptsURL(String url) throws java.sql.SQLException {
				int pos = url.length();
				// The URL must be longer than "jdbc:solid", that is, at least 11 characters.
				if (pos < (PACKAGE.length() + 1))
						return false;

				// find the colon that ends the sub-protocol
				pos = url.indexOf(SolidConst.colon, 8);
				// The search starts at index 8, past the "jdbc:" prefix; for "jdbc:solid:..." the
				// separator is found at index 10, leaving "jdbc:solid" as the prefix.
				if (pos == -1)
						return false;

				String back = url.substring(0, pos);
		  	// Case is ignored, so "JDBC:Solid" is accepted, but a longer name such as
		  	// "jdbc:solidx" fails because the whole prefix must match.
		  	return back.equalsIgnoreCase(PACKAGE);
		}

		/**
			Returns the driver's major version number.
		*/
		public int getMajorVersion() {
		  	return SolidDv.DRIVER_MAJOR_VERSION;
		}

		/**
			Returns the driver's minor version number.
		*/
		public int getMinorVersion() {
		  	return SolidDv.DRIVER_MINOR_VERSION;
		}

		/**
			The <code>getPropertyInfo</code> method is intended
			to allow a generic GUI tool to determine the properties for a 
			driver.  It returns an array of <code>DriverPropertyInfo</code> 
			objects with each entry giving information about a particular 
			connection property.

			@param url The URL of the database
			@param loginProp A proposed list of tag/value pairs that will be 
				sent as connection arguments.  Normally this will be 
				<code>null</code> for an initial query
			@return An array of java.sql.DriverPropertyInfo objects describing 
				possible properties.
			@exception java.sql.SQLException if a database-access error occurs.
		*/
		public DriverPropertyInfo[] getPropertyInfo(String url, Properties loginProp)
				throws java.sql.SQLException {

			String username = null;
			String password = null;
			String host = null;
		  String admuser = null;

			int    wanted_port = 0;
        
			try {
					// A null loginProp throws here, the exception is swallowed, and all three
					// values stay null.
					username = loginProp.getProperty(USER_NAME);
					password = loginProp.getProperty(PASSWORD  );
					admuser  = loginProp.getProperty(ADMIN_ONLY  );
			}
			catch (Exception ex) {
			}
        
			// Unlike connect, which returns null, an unaccepted URL raises an exception here.
			boolean accepted = acceptsURL(url);
			if(!accepted) {
					throw new java.sql.SQLException("Exception :Invalid URL");
			}

			try {
					SolidUrl urlobj;
					// Values parsed from the URL fill in those the properties lack;
					// if parsing fails, the property values are kept.
					urlobj = new SolidUrl(url, username, password, loginProp);
					if(urlobj.uid != null) username = urlobj.uid;
					if(urlobj.pwd != null) password = urlobj.pwd;
					if(urlobj.host != null) host = urlobj.host;
					if(urlobj.port != 0) wanted_port = urlobj.port;
			}
			catch (Exception ex) {
			}

			DriverPropertyInfo[] info =	new DriverPropertyInfo [5];

			info[0] = new DriverPropertyInfo(USER_NAME, username);
			// Marked required only when neither the properties nor the URL supplied a user name.
			info[0].required = username == null;
			info[0].description = "user name";

			info[1] = new DriverPropertyInfo(PASSWORD, password);
			info[1].required = password == null;
			info[1].description = "password";

			// Always reports "0", not the current static trace level.
			String tlevel = Integer.toString(0);
			info[2] = new DriverPropertyInfo(TRACE_LEVEL, tlevel);
			info[2].required = false;
		    info[2].description = "trace level";

			// No default is offered for the solid.ini directory.
			info[3] = new DriverPropertyInfo(SOLID_DIRECTORY, null);
			info[3].required = false;
		  info[3].description = "solid.ini path";

			info[4] = new DriverPropertyInfo(ADMIN_ONLY, admuser);
			info[4].required = false;
			info[4].description = "Admin Connection";

			return info;
		}
	
		/**
			Reports whether this driver is a genuine JDBC
			Compliant(TM) driver.

			@return  true
		*/
		public boolean jdbcCompliant() {
			  return true;
		}

		public String toString() {
		  	return SolidDv.DRIVER_NAME;
		}

		// tracing of plain messages is disabled
		static synchronized void println(String msg, int level) {
		}

		/**
		 * Only msg is printed; the exception argument is not used.
		 */
		static synchronized void println(Exception e, String msg, int level) {
				if(SolidDriver.DTRACE_ENABLED && level <= SolidDriver.DTRACE_LEVEL) { 
						DriverManager.println(msg);
				}
		}

		static void printlog(int level, String s) {
					// Prints messages whose level is at or below the shared tracelevel; for
					// example, tracelevel 2 prints levels 0 to 2.
					if (tracelevel >= level) {
						DriverManager.println(s);
					}
		}

		public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
				throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
		}
}
