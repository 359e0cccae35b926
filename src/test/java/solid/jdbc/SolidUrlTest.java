package solid.jdbc;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

public class SolidUrlTest {

  @Test
  public void urlValuesWinOverArgumentsAndPropertiesAreCollected() throws Exception {
    Properties info = new Properties();
    SolidUrl u = new SolidUrl("jdbc:solid://db.example:1964/scott/ti/ger?solid_tf_level=1", "x", "y", info);
    assertEquals("db.example", u.host);
    assertEquals(1964, u.port);
    assertEquals("scott", u.uid);
    assertEquals("ti/ger", u.pwd);
    assertEquals("1", info.getProperty("solid_tf_level"));

    SolidUrl v = new SolidUrl("JDBC:SOLID://localserver", "x", "y", null);
    assertEquals("localserver", v.host);
    assertEquals(0, v.port);
    assertEquals("x", v.uid);
    assertEquals("y", v.pwd);
  }

  @Test
  public void equalUrlsNameTheSameServer() throws Exception {
    assertEquals(new SolidUrl("jdbc:solid://h:1/a/b", null, null, null),
                 new SolidUrl("jdbc:solid://H:1/c/d", null, null, null));
    assertNotEquals(new SolidUrl("jdbc:solid://h:1", null, null, null),
                    new SolidUrl("jdbc:solid://h:2", null, null, null));
  }

  @Test
  public void malformedUrlsAreRejected() {
    for (String bad : new String[] {"jdbc:other://h:1", "jdbc:solid:/h:1", "jdbc:solid://h:port"}) {
      try {
        new SolidUrl(bad, null, null, null);
        fail(bad);
      } catch (SQLException | NumberFormatException expected) {
      }
    }
  }
}
