/*
 * Reads an INI-style text file into this Properties map when constructed. A "[name]" line sets the
 * current section, and each key=value line is stored under the upper-cased section joined directly
 * to the upper-cased key. The typed getters rebuild that combined key. A read error is printed,
 * and the lines read so far are kept.
 */
package solid.jdbc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

final class SolidIni extends Properties {

  /**
   * Null until the first header, so keys before any header are stored with the prefix "null".
   */
  String section;

  SolidIni(String fname) {
    BufferedReader  reader = null;
    try {
      FileReader      file   = new FileReader(fname);
      reader = new BufferedReader(file);
      String          line   = reader.readLine();
      while(line != null)
      {
        prepareline(line);
        line = reader.readLine();
      }
    }
    catch(IOException e) {
      System.out.println(e);
    }
    finally {
      try { if (reader != null) reader.close(); } catch(IOException e) { }
    }
  }

  private final void newsection(String line) {
    int vpos = line.indexOf("]", 1);
    // Needs at least one character before ']', so "[]" is ignored and the previous section stays.
    if(vpos > 1) {
      section = line.substring(1, vpos);
      section = section.trim();
      section = section.toUpperCase();
      System.out.println("found new section:" + section);
    }
  }
	
  private final void newvalue(String line) {
    int vpos = line.indexOf("=", 1);
    // A key must be at least two characters, so a line like "a=1" is dropped.
    if(vpos > 1) {
      String key = line.substring(0, vpos).trim().toUpperCase();
      System.out.println("found key:" + key);
      String value = line.substring(vpos + 1).trim();
      System.out.println("found value:" + value);
      this.put(section + key, value);
    }
  }
	
  void prepareline(String line) {
    String dbline = line.trim();
    // A ';' starts a comment anywhere in the line, even inside a value.
    int pos = dbline.indexOf(";", 0);
    if (pos >= 0)
      dbline = dbline.substring(0, pos);
    if (dbline.length() == 0)
      return;
    if (dbline.charAt(0) == '[')
    {
      newsection(dbline);
    }
    else
    {
      newvalue(dbline);
    }
  }
	
  String getString(String sect, String name)
  {
    // For example, ("com", "Listen") looks up "COMLISTEN"; a missing key returns "".
    String val = getProperty(sect.toUpperCase() + 
        name.toUpperCase());
    if (val == null)
    {
      System.out.println("null value");
      val = "";
    }
    return val;
  }
	
  int getInt(String sect, String name)
  {
    String val = getString(sect, name);
    // A missing key yields "", which makes parseInt throw NumberFormatException.
    return Integer.parseInt(val);
  }
	
  boolean getBoolean(String sect, String name)
  {
    String val = getString(sect, name);
    // Only "yes" or "y", ignoring case, count as true; a missing key is false.
    if(val.equalsIgnoreCase("yes")) 
    { 
      return true; 
    }
    else if(val.equalsIgnoreCase("y")) 
    { 
      return true; 
    }
    else 
    {
      return false;
    }
  }
}
