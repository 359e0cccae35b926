// Part of the stand-in server (not of the driver): the functions the driver's catalog queries call,
// bound as H2 aliases in the _SYSTEM schema by system.sql.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SystemFunctions
{
  private static final Map<String, Integer> ids = new ConcurrentHashMap<String, Integer>();
  private static final AtomicInteger lastId = new AtomicInteger();

  /** The catalog id of an object: the same for the same kind, schema and name, unique otherwise. */
  public static int sysId(String kind, String schema, String name)
  {
    return ids.computeIfAbsent(kind + "\0" + schema + "\0" + name, k -> lastId.incrementAndGet());
  }

  public static String nullvalChar() { return null; }

  public static Integer nullvalInt() { return null; }

  public static short convertSmallint(int v) { return (short) v; }

  public static int convertInteger(int v) { return v; }
}
