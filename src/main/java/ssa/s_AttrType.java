package ssa;

/* Class which stores information  on a column */

public final class s_AttrType {

  // There are two aspects of this information:
  // s_ci_type: external type (needed for cbinding)
  // s_ci_sqltype: sqlflag or internal engine type
  //		Used to check type compatibility.
  //		This is what the server sends down to us.
  // The type related information are set only in the constructor

  s_AttrType(int cl_type, 
	int cl_sqltype, 
	int length, 
	int scale, 
	boolean nullable,
	String name)
  {
    //common stuff for COLUMNS and TABLES
    this.s_ci_type = cl_type;
    this.s_ci_sqltype = cl_sqltype;
    this.s_ci_len = length;
    this.s_ci_scale = scale;
    this.s_ci_nullable = nullable;
    this.s_ci_name = name;

    //columns stuff
    this.s_ci_basename = name; /*by default */
    this.s_ci_flags = 0;

    //tables stuff
    this.s_ci_tabname = ""; 
    this.s_ci_tabschema = ""; 
    this.s_ci_tabcatalog = ""; 
    this.s_ci_logical_tabname = ""; 
    this.s_ci_logical_tabschema = ""; 
    this.s_ci_logical_tabcatalog = ""; 
 
  }

  void setExtAttrs (String s_ci_tabname,
		    String s_ci_tabschema,
		    String s_ci_tabcatalog,
		    String s_ci_logical_tabname,
		    String s_ci_logical_tabschema,
		    String s_ci_logical_tabcatalog,
		    String s_ci_basename,
		    int s_ci_flags) 
  {
    this.s_ci_tabname = s_ci_tabname; 
    this.s_ci_tabschema = s_ci_tabschema; 
    this.s_ci_tabcatalog = s_ci_tabcatalog; 
    this.s_ci_logical_tabname = s_ci_logical_tabname; 
    this.s_ci_logical_tabschema = s_ci_logical_tabschema; 
    this.s_ci_logical_tabcatalog = s_ci_logical_tabcatalog;

    if ( s_ci_basename == null ) 
      this.s_ci_basename = s_ci_name; /* default. */
    else
    {
      this.s_ci_basename = s_ci_basename;
    }

    this.s_ci_flags |= s_ci_flags;
  }  

  public boolean s_chkattrflag(int flag) 
  {
    return (((s_ci_flags & flag) == flag ));
  }

  int getScale() {
    if (s_ci_sqltype == 11)
      return 9;
    else
      return s_ci_scale;
  }

  int getPrecision() {
    switch (s_ci_sqltype) {
    case -10:
    case -9:
    case -8:
    case -4:
    case -3:
    case -2:
    case -1:
    case 1:
    case 2:
    case 3:
    case 12:
      return s_ci_len;
    case -7:
      return 1;
    case -6:
      return 3;
    case -5:
      return 19;
    case 4:
      return 10;
    case 5:
      return 5;
    case 6:
      return 15;
    case 7:
      return 7;
    case 8:
      return 15;
    case 9:
      return 10;
    case 10:
      return 8;
    case 11:
      return 29;
    default:
      return s_ci_len;
    }
  }

  private int s_ci_type;	/* for bindings                     */
  int s_ci_sqltype;	/* actual data type                 */
  int s_ci_len;
  int s_ci_scale;
  boolean s_ci_nullable;
  String s_ci_name;

  /* for opentable set/get positioned cursor  and for TABLE stuff*/
  String s_ci_basename;
  String s_ci_tabname;
  String s_ci_tabschema;
  String s_ci_tabcatalog;
  String s_ci_logical_tabname;
  String s_ci_logical_tabschema;
  String s_ci_logical_tabcatalog;
  private int s_ci_flags;
};
