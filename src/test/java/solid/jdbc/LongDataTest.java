/*
 * Checks long column values larger than the connection's blobsize, written through stream, string
 * and byte setters and read back as strings, bytes, streams, Blob and Clob. One shared connection
 * and one table L_T serve all tests; the table has a long character, a long binary and a wide long
 * character column, and each test uses its own row IDs. Helpers build N characters or bytes of
 * test data, drain streams into arrays, and fetch one row positioned on its record. The last test
 * checks that IO errors from input sources or from the server link reach the caller as
 * SQLExceptions.
 */
package solid.jdbc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssa.SSA_STMT;
import standin.StandinServer;

public class LongDataTest {
  /**
   * 300000 is above blobsize, as the first test asserts, so the values are stored as long data.
   */
  private static final int N = 300000;
  private static StandinServer srv;
  private static Connection con;

  @BeforeClass
  public static void start() throws Exception {
    srv = StandinServer.start(0, "user", "pass");
    con = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + srv.getPort() + "/user/pass");
    con.createStatement().executeUpdate(
        "CREATE TABLE L_T (ID INTEGER, LV LONG VARCHAR, LVB LONG VARBINARY, W WLONG VARCHAR)");
  }

  @AfterClass
  public static void stop() throws Exception {
    con.close();
    srv.close();
  }

  static String text(int n) {
    StringBuilder sb = new StringBuilder(n);
    for (int i = 0; i < n; i++)
      sb.append((char) ('a' + i % 26));
    return sb.toString();
  }

  static byte[] bytes(int n) {
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++)
      b[i] = (byte) (i * 7);
    return b;
  }

  static byte[] readAll(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[5000];
    // Stops at -1 or 0; with a 5000-byte buffer, 300000 bytes take at least 60 reads.
    for (int n; (n = in.read(buf)) > 0; )
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  static String readAll(Reader in) throws Exception {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[5000];
    for (int n; (n = in.read(buf)) > 0; )
      sb.append(buf, 0, n);
    return sb.toString();
  }

  static ResultSet row(int id) throws Exception {
    // Fails the test if no row has that ID, and leaves the result set on that row.
    ResultSet rs = con.createStatement().executeQuery("SELECT * FROM L_T WHERE ID = " + id);
    assertTrue(rs.next());
    return rs;
  }

  @Test
  public void longValuesStoredAndReadWhole() throws Exception {
    String s = text(N);
    byte[] b = bytes(N);
    assertTrue(N > ((SolidConnection) con).blobsize);
    PreparedStatement ps = con.prepareStatement("INSERT INTO L_T VALUES (?, ?, ?, ?)");
    ps.setInt(1, 1);
    ps.setCharacterStream(2, new StringReader(s), N);
    ps.setBinaryStream(3, new ByteArrayInputStream(b), N);
    // This reader hands out at most 1000 chars per read, so the driver must keep reading until it
    // has all N.
    ps.setCharacterStream(4, new java.io.FilterReader(new StringReader(s)) {
      public int read(char[] buf, int off, int len) throws java.io.IOException {
        return super.read(buf, off, Math.min(len, 1000));
      }
    }, N);
    ps.executeUpdate();
    ps.setInt(1, 2);
    ps.setAsciiStream(2, new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1)), N);
    ps.setBytes(3, b);
    // setUnicodeStream takes its length in bytes, 2 per UTF-16BE char, so 2 * N.
    ps.setUnicodeStream(4, new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_16BE)), 2 * N);
    ps.executeUpdate();
    ps.setInt(1, 3);
    ps.setUnicodeStream(2, new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_16BE)), 2 * N);
    // Row 3 leaves the binary column null so that getBytes can be checked to return null.
    ps.setNull(3, java.sql.Types.LONGVARBINARY);
    ps.setString(4, s);
    ps.executeUpdate();

    ResultSet rs = row(1);
    assertEquals(s, rs.getString("LV"));
    assertArrayEquals(b, rs.getBytes("LVB"));
    assertEquals(s, rs.getString("W"));
    // A fresh copy of row 1 reads the same columns back as streams this time.
    rs = row(1);
    assertEquals(s, readAll(rs.getCharacterStream("LV")));
    assertArrayEquals(b, readAll(rs.getBinaryStream("LVB")));
    assertEquals(s, readAll(rs.getCharacterStream("W")));
    rs = row(2);
    assertArrayEquals(s.getBytes(StandardCharsets.ISO_8859_1), readAll(rs.getAsciiStream("LV")));
    // Blob and Clob positions start at 1.
    assertArrayEquals(b, rs.getBlob("LVB").getBytes(1, N));
    assertEquals(s, rs.getClob("W").getSubString(1, N));
    rs = row(3);
    assertEquals(s, rs.getClob("LV").getSubString(1, N));
    assertNull(rs.getBytes("LVB"));
    assertEquals(s, rs.getString("W"));
  }

  /** Gives the bytes in two parts; available() and each read stop at the end of the first part. */
  static InputStream halves(byte[] b) {
    // The split at b.length / 2 puts an odd byte in the second part: 7 bytes split 3 + 4.
    return new SequenceInputStream(new ByteArrayInputStream(b, 0, b.length / 2),
        new ByteArrayInputStream(b, b.length / 2, b.length - b.length / 2));
  }

  @Test
  public void streamsReadWholeAndLongStringsConvertedAsShortOnes() throws Exception {
    String s = text(N);
    byte[] a = s.getBytes(StandardCharsets.ISO_8859_1);
    byte[] b = bytes(N);
    PreparedStatement ps = con.prepareStatement("INSERT INTO L_T (ID, LV, LVB, W) VALUES (?, ?, ?, ?)");
    ps.setInt(1, 4);
    // The driver has to read past the first part to collect all N bytes.
    ps.setAsciiStream(2, halves(a), N);
    ps.setBinaryStream(3, halves(b), N);
    ps.setAsciiStream(4, halves(a), N);
    ps.executeUpdate();
    // Longer than blobsize and full of é and €, so its byte count differs from its char count; a
    // string set into the binary column is checked against the default-charset bytes of getBytes.
    String u = text(((SolidConnection) con).blobsize + 100).replace('a', '\u00e9').replace('b', '\u20ac');
    ps.setInt(1, 5);
    // Empty strings go into both character columns for this row.
    ps.setString(2, "");
    ps.setString(3, u);
    ps.setString(4, "");
    ps.executeUpdate();

    ResultSet rs = row(4);
    assertEquals(s, rs.getString("LV"));
    assertArrayEquals(b, rs.getBytes("LVB"));
    assertEquals(s, rs.getString("W"));
    rs = row(5);
    assertArrayEquals(u.getBytes(), rs.getBytes("LVB"));
    // getString on the binary column decodes the stored bytes with the default charset, giving
    // back u.
    assertEquals(new String(u.getBytes()), row(5).getString("LVB"));
  }

  @Test
  public void readErrorsReachTheCaller() throws Exception {
    PreparedStatement ps = con.prepareStatement("INSERT INTO L_T (ID, LV, LVB) VALUES (6, ?, ?)");
    ps.setString(1, "");
    ps.setBinaryStream(2, new InputStream() {
      public int read() throws IOException {
        throw new IOException("stream broken");
      }
    }, 100);
    // The message of the IOException is carried into the SQLException.
    assertTrue(assertThrows(SQLException.class, ps::executeUpdate).getMessage().contains("stream broken"));
    ps.setCharacterStream(1, new Reader() {
      public int read(char[] buf, int off, int len) throws IOException {
        throw new IOException("reader broken");
      }
      public void close() {
      }
    }, 100);
    // Column 2 gets an empty array, so only the reader can fail.
    ps.setBytes(2, new byte[0]);
    assertTrue(assertThrows(SQLException.class, ps::executeUpdate).getMessage().contains("reader broken"));

    ps = con.prepareStatement("INSERT INTO L_T (ID, LVB) VALUES (7, ?)");
    ps.setBytes(1, bytes(N));
    ps.executeUpdate();
    ResultSet rs = row(7);
    rs.getBinaryStream("LVB");
    SolidTA lvb = ((SolidResultSet) rs).s_columns[3];
    SSA_STMT real = lvb.stmtHandler_;
    // The proxy passes every call through to the real handle, except GetBinaryData with a fourth
    // argument above zero, which throws "link broken".
    lvb.stmtHandler_ = (SSA_STMT) Proxy.newProxyInstance(SSA_STMT.class.getClassLoader(),
        new Class<?>[] { SSA_STMT.class }, (p, m, args) -> {
          if (m.getName().equals("GetBinaryData") && (Integer) args[3] > 0)
            throw new IOException("link broken");
          return m.invoke(real, args);
        });
    // Reading the binary column as a string goes through the wrapped handle, and the failure
    // surfaces as an SQLException carrying the message.
    assertTrue(assertThrows(SQLException.class, () -> rs.getString("LVB")).getMessage().contains("link broken"));
  }
}
