/*
 * Rebuilds a data source from the naming Reference that SolidDataSource.getReference or
 * SolidConnectionPoolDataSource.getReference made, by reading the common properties back with
 * setCommonPropertesFromReference. Any other object gives null, so the naming service can try
 * other factories.
 */
package solid.jdbc;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class SolidDataSourceFactory implements ObjectFactory {

  // rebuild the data source named by the reference's class name
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
    if (obj instanceof Reference) {
      Reference ref = (Reference)obj;
      SolidDataSourceProperties result = null;
      if (SolidDataSource.class.getName().equals(ref.getClassName())) {
        result = new SolidDataSource();
      }
      else if (SolidConnectionPoolDataSource.class.getName().equals(ref.getClassName())) {
        result = new SolidConnectionPoolDataSource();
      }
      if (result != null) {
        result.setCommonPropertesFromReference(ref);
        return result;
      }
    }
    return null;
  }
}
