/*
 * Holds the driver version numbers and name strings that SolidDriver reports and SolidError puts
 * into every message header.
 */
package solid.jdbc;

/**
 * SolidDv contains the static literals settings of the current
 * JDBC SOLID driver version.
 *
 */
final class SolidDv {
		final static int DRIVER_MAJOR_VERSION   =  6;		// driver major version
		final static int DRIVER_MINOR_VERSION   =  0;    	//Driver minor version
		final static String DRIVER_NAME         =  "SOLID Server JDBC driver 06.00.1054";
		final static String DRIVER_VERSION      =  "06.00.1054";
}
