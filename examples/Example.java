/*
 * Runs one fixed round trip against the database named by the first argument, or a default local
 * URL when none is given. It loads the driver class, and one plain Statement creates
 * EXAMPLE_CITIES and later drops it. A PreparedStatement inserts the three name and population
 * pairs with IDs 1 to 3, and the plain Statement reads them back, largest population first.
 * Try-with-resources closes the result set, statements and connection in reverse order of opening.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects through DriverManager, creates a table, inserts rows, then queries and prints them.
 * Usage: java -cp <driver classes> examples/Example.java jdbc:solid://host:port/user/password
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "jdbc:solid://127.0.0.1:1315/dba/dba";
        Class.forName("solid.jdbc.SolidDriver");
        try (Connection con = DriverManager.getConnection(url);
             Statement st = con.createStatement()) {
            st.executeUpdate("CREATE TABLE EXAMPLE_CITIES (ID INTEGER, NAME VARCHAR(30), POP BIGINT)");
            String[] names = {"Helsinki", "Espoo", "Tampere"};
            long[] pops = {674500, 314000, 255000};
            int n = 0;
            try (PreparedStatement ins = con.prepareStatement("INSERT INTO EXAMPLE_CITIES VALUES (?, ?, ?)")) {
                for (int i = 0; i < names.length; i++) {
                    ins.setInt(1, i + 1);
                    ins.setString(2, names[i]);
                    ins.setLong(3, pops[i]);
                    // executeUpdate returns the rows each INSERT touched, so three single-row
                    // inserts leave n at 3.
                    n += ins.executeUpdate();
                }
            }
            System.out.println("inserted " + n + " rows");

            try (ResultSet rs = st.executeQuery("SELECT ID, NAME, POP FROM EXAMPLE_CITIES ORDER BY POP DESC")) {
                while (rs.next())
                    System.out.println(rs.getInt("ID") + "  " + rs.getString("NAME") + "  " + rs.getLong("POP"));
            }
            st.executeUpdate("DROP TABLE EXAMPLE_CITIES");
        }
    }
}
