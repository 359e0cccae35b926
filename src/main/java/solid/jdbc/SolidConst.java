/*
 * Driver-side constants, and the mapping from java.sql.Types codes to the server's type codes
 * (date, time and timestamp use 9, 10 and 11, wide characters -8, -9 and -10).
 */
package solid.jdbc;

import java.sql.Types;

final class SolidConst {
    static final String colon = ":";
    static final String S7 = "/";

    private SolidConst() {
    }

    static int jdbcType2SolidType(int jdbcType) {
        switch (jdbcType) {
            case Types.DATE:
                return 9;
            case Types.TIME:
                return 10;
            case Types.TIMESTAMP:
                return 11;
            case Types.NCHAR:
                return -8;
            case Types.LONGNVARCHAR:
                return -10;
            default:
                return jdbcType;
        }
    }
}
