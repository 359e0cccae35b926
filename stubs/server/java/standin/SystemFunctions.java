// Part of the stand-in server (not of the driver): the functions the driver's catalog queries call,
// bound as H2 aliases in the _SYSTEM schema by system.sql.
package standin;

public class SystemFunctions
{
  public static String nullvalChar() { return null; }

  public static Integer nullvalInt() { return null; }

  public static short convertSmallint(int v) { return (short) v; }

  public static int convertInteger(int v) { return v; }
}
