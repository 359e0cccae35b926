/*
 * Parses a connect URL of the form jdbc:solid://host:port[/uid/pwd]. Properties given after '?'
 * as name=value are copied into the Properties passed in. The user and password found in the URL
 * are taken where none is passed to the constructor; the port is 0 when the URL has none.
 */
package solid.jdbc;

import java.sql.SQLException;
import java.util.Properties;

final class SolidUrl {
    String url;
    String host;
    int port = 0;
    String uid;
    String pwd;
    Properties info;

    SolidUrl(String url, String uid, String pwd, Properties info) throws SQLException {
        this.url = url;
        this.uid = uid;
        this.pwd = pwd;
        this.info = info;

        // "jdbc:solid://" is 13 characters long
        if (url == null || url.length() < 13 || !url.substring(0, 13).equalsIgnoreCase("jdbc:solid://"))
            throw SolidError.s_Create("D1009");

        String rest = url.substring(13);
        int pos = rest.indexOf('?');
        if (pos >= 0) {
            String props = rest.substring(pos + 1);
            rest = rest.substring(0, pos);
            if (info != null) {
                String[] pairs = props.split("\\?");
                for (int i = 0; i < pairs.length; i++) {
                    int j = pairs[i].indexOf('=');
                    if (j > 0)
                        info.put(pairs[i].substring(0, j), pairs[i].substring(j + 1));
                }
            }
        }

        // host:port, then optionally /uid/pwd
        pos = rest.indexOf('/');
        String hostport = pos >= 0 ? rest.substring(0, pos) : rest;
        if (pos >= 0) {
            String userpart = rest.substring(pos + 1);
            int j = userpart.indexOf('/');
            String u = j >= 0 ? userpart.substring(0, j) : userpart;
            if (u.length() > 0 && this.uid == null)
                this.uid = u;
            if (j >= 0 && j + 1 < userpart.length() && this.pwd == null)
                this.pwd = userpart.substring(j + 1);
        }
        int colon = hostport.lastIndexOf(':');
        if (colon >= 0) {
            host = hostport.substring(0, colon);
            port = Integer.parseInt(hostport.substring(colon + 1));
        } else {
            host = hostport;
        }
    }

    // Two URLs name the same server when host and port match.
    public boolean equals(Object o) {
        if (!(o instanceof SolidUrl))
            return false;
        SolidUrl other = (SolidUrl) o;
        return port == other.port && host != null && host.equalsIgnoreCase(other.host);
    }

    public int hashCode() {
        return port;
    }
}
