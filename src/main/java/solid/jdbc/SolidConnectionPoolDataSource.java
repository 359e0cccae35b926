/*
 * Hands out SolidPooledConnection objects, each holding one new physical connection built from
 * the URL, credentials, login timeout and info Properties held in the inherited property fields.
 * Like SolidDataSource it exports those properties into a naming Reference that
 * SolidDataSourceFactory turns back into this object.
 */
package solid.jdbc;

import java.sql.SQLException;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public final class SolidConnectionPoolDataSource extends SolidDataSourceProperties implements ConnectionPoolDataSource, Referenceable {

  // empty constructor
  public SolidConnectionPoolDataSource() {
    super();
  }

  // constructor
  public SolidConnectionPoolDataSource(String solid_url) {
    super(solid_url);
  }

  // return pooled connection to client
  public PooledConnection getPooledConnection(String username, String password) throws SQLException {
    synchronized (_conn_mutex) {
      return new SolidPooledConnection(username, password, _url, _login_timeout_sec, _info);
    }
  }

  // return pooled connection to client
  public PooledConnection getPooledConnection() throws SQLException {
    synchronized (_conn_mutex) {
      return new SolidPooledConnection(_username, _password, _url, _login_timeout_sec, _info);
    }
  }

  // return reference contents to client, so that this object can be registered to naming service
  public Reference getReference() throws NamingException {
    Reference  result = new Reference(SolidConnectionPoolDataSource.class.getName(), SolidDataSourceFactory.class.getName(), null);
    addCommonPropertesToReference(result);
    return result;
  }
}
