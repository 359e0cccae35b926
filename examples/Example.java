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
        String url = args.length > 0 ? args[0] : "jdbc:solid://127.0.0.1:1315/user/pass";
        Class.forName("solid.jdbc.SolidDriver");
        try (Connection con = DriverManager.getConnection(url);
             Statement st = con.createStatement()) {
            st.executeUpdate("CREATE TABLE EXAMPLE_CITIES (ID INTEGER, NAME VARCHAR(30), POP BIGINT)");
            st.executeUpdate("INSERT INTO EXAMPLE_CITIES VALUES (1, 'Helsinki', 674500)");
            st.executeUpdate("INSERT INTO EXAMPLE_CITIES VALUES (2, 'Espoo', 314000)");
            int n = st.executeUpdate("INSERT INTO EXAMPLE_CITIES VALUES (3, 'Tampere', 255000)");
            System.out.println("inserted " + n + " row");

            try (ResultSet rs = st.executeQuery("SELECT ID, NAME, POP FROM EXAMPLE_CITIES ORDER BY POP DESC")) {
                while (rs.next())
                    System.out.println(rs.getInt("ID") + "  " + rs.getString("NAME") + "  " + rs.getLong("POP"));
            }
            st.executeUpdate("DROP TABLE EXAMPLE_CITIES");
        }
    }
}
