/*
 * Answers numbered property queries for one s_Dbc object, split by value type into integer, string
 * and boolean getters, a few setters, and count/element pairs for integer and string arrays. Each
 * method is a switch on the property id: many ids return fixed constants, while others read or
 * write dbc at call time, so those answers follow its current settings. For arrays a caller first
 * asks the count, then fetches elements by position, and a position outside the range is rejected
 * with SsaException(-104). Ids a method does not list throw SsaException(-102); the index argument
 * matters only for the cursor-attribute and convert-info lookups.
 */
package ssa;

/**
 * This class implements all properties for the s_Dbc class.
 */
final class s_PropDbc extends s_Prop
{
  /**
   * The only state held; every non-constant answer is read from, or written to, this object when
   * the call is made rather than cached here.
   */
  private s_Dbc dbc;

  public s_PropDbc(s_Dbc dbc)
  {
	this.dbc = dbc;
  }

  /**
   * index is ignored; ids 5, 6, 7, 154, 157, 253 and 405 read live values from dbc, 216 depends on
   * dbc, every other listed id returns a fixed number, and any unlisted id throws
   * SsaException(-102).
   */
  public int GetIntegerProperty(int property, int index) throws SsaException
  {
		int val = 0;

		switch (property) {

			case 5:
		  	val = dbc.getTransactionIsolation();
				break;

			case 6:
				val = dbc.getConnectTimeoutMs();
				break;

			case 7:
				val = dbc.getExecTimeoutMs();
				break;

			case 154:
				val = dbc.getDBMSCodeBaseInt();
				break;

			case 157:
				val = dbc.getDefaultTransactionIsolation();
				break;

			case 182:
	            val = 0x0;
	            break;

			case 215:
			case 217:
				val = 16384;
				break;

			case 216:
				// The only integer answer that switches between two constants: 254 when
				// dbc.supp_catalog() is true, 0 otherwise.
				val = dbc.supp_catalog()? 254: 0;
				break;

			case 218:
				val = 254;
				break;

			case 219:
			case 220:
			case 221:
			case 222:
			case 223:
				val = 1000;
				break;

			case 224:
			case 235:
				val = 1000;
				break;

			case 226:
				val = 10000;
				break;

			case 228:
				val = 2500;
				break;

			case 233:
			    val = 65500;
			    break;

			case 253:
				val = dbc.get_mixedcasequoteid();
				break;

			case 405:
				val = dbc.getPageSize();
				break;

			default:
				throw new SsaException (-102);
	  }

	return val;
  }

  /**
   * Only ids 5, 6 and 7 are writable, and they are read back by GetIntegerProperty through the
   * matching dbc getters; read-only ids such as 154 or 405 throw -102 here.
   */
  public void SetIntegerProperty(int property, int index, int val) throws SsaException
  {
		switch (property) {
			case 5:
			  dbc.setTransactionIsolation(val);
				break;

			case 6:
			  dbc.setConnectTimeoutMs(val);
				break;

			case 7:
			  dbc.setExecTimeoutMs(val);
				break;

			default:
				throw new SsaException (-102);
	  }
  }

  /**
   * index is ignored; ids 134, 152, 153 and 350 are read from dbc, while 183, 251, 255, 345 and
   * 353 return fixed text.
   */
  public String GetStringProperty(int property, int index) throws SsaException
  {
		String val = null;

		switch (property) {
			// Listed by name but rejected with the same -102 code as an unknown id.
			case 8:
			case 266:
				throw new SsaException (-102);

			case 134:
				val = dbc.get_current_catalog();
				break;

			case 152:
			    val = dbc.getProductname();
				break;

			case 153:
				val = dbc.getProductversion();
				break;

			case 183:
				val = "\"";
				break;

			case 251:
				val = "PROCEDURE";
				break;

			case 255:
				val = "SCHEMA";
				break;

			case 345:
				val = "TABLE";
				break;

			case 350:
				val = dbc.getUsername();
				break;

			case 353:
				val = "ISO 8859-1";
				break;

			default:
				throw new SsaException (-102);
	  }
	
	return val;
  }

  /////////////////////////// session cursor attributes ///////////////////////////////////
  //SESSION DYNAMIC
  private boolean get_dynamic_cursor_attributes(int id) throws SsaException {
    // Lookup table for attribute ids 0 to 34: true only for 0, 2, 11, 12, 13 and 20, false for
    // every other id in range, and any id outside 0..34 throws SsaException(-103), a different
    // code from the -102 used for unknown properties.
    boolean ret = false;
    switch (id) {
    case 1:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
      ret = false;
      break;
    case 0:
      ret = true;
      break;
    case 2:
      ret = true;
      break;
    case 11:
      ret = true;
      break;
    case 12:
      ret = true;
      break;
    case 13:
      ret = true;
      break;
    case 20:
      ret = true;
      break;
    default:
      throw new SsaException (-103);
    }
    return ret;
  }

  //SESSION FORWARD ONLY
  private boolean get_fwdonly_cursor_attributes(int id) throws SsaException {
    // Covers the same 0..34 range and raises the same -103 outside it, but returns true for 0, 11,
    // 12, 13, 18 and 20; the two tables differ only at id 2 (true only for dynamic) and id 18
    // (true only for forward-only).
    boolean ret = false;
    switch (id) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 14:
    case 15:
    case 16:
    case 17:
    case 19:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
      ret = false;
      break;
    case 0:
      ret = true;
      break;
    case 11:
      ret = true;
      break;
    case 12:
      ret = true;
      break;
    case 13:
      ret = true;
      break;
    case 18:
      ret = true;
      break;
    case 20:
      ret = true;
      break;
    default:
      throw new SsaException (-103);
    }
    return ret;
  }

  /**
   * Most ids give a fixed true or false; live values come from dbc for 9, 10, 129, 130, 351, 355
   * and 393, and index is used only by 175 and 177, where it selects a cursor attribute.
   */
  public boolean GetBooleanProperty(int property, int index) throws SsaException
  {
	boolean val = false;

	switch (property) {
		case 9:
			val = dbc.getAutoCommit();
			break;

		case 10:
			val = dbc.getReadOnly();
			break;

		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			val = true;
			break;

		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			val = true;
			break;

		case 36:
		case 37:
			val = false;
			break;

		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
			val = true;
			break;

		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
			val = false;
			break;

		case 54:
		case 55:
			val = false;
			break;

		case 56:
			val = true;
			break;

		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
			val = false;
			break;

		case 62:
			val = true;
			break;

		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
			val = false;
			break;

		case 70:
		case 71:
			val = false;
			break;

		case 72:
		case 73:
		case 74:
			val = false;
			break;

		case 75:
		case 76:
			val = false;
			break;

		case 77:
		case 78:
			val = true;
			break;

		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
			val = false;
			break;

		case 85:
		case 86:
		case 87:
		case 88:
			val = true;
			break;

		case 89:
		case 90:
		case 91:
		case 92:
		case 93:
		case 94:
		case 95:
		case 96:
		case 97:
		case 98:
		case 99:
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
			val = false;
			break;

		case 110:
		case 111:
			val = true;
			break;

		case 112:
		case 113:
		case 114:
		case 115:
		case 116:
			val = false;
			break;

		case 117:
			val = true;
			break;

		case 118:
		case 119:
		case 120:
		case 121:
		case 122:
		case 123:
		case 124:
			val = false;
			break;

		case 125:
		case 126:
		case 127:
		case 128:
			val = true;
			break;

		case 129:
		case 130:
			// Both ids report the same dbc flag.
			val = dbc.getCursorCloseAtEndTran();
			break;

		case 131:
			val = true;
			break;

		case 132:
		case 133:
			val = true;
			break;

		case 136:
			val = true;
			break;

		case 137:
		case 138:
		case 139:
		case 140:
		case 141:
		case 142:
		case 143:
		case 144:
		case 145:
		case 146:
		case 147:
		case 148:
		case 149:
		case 150:
		case 151:
			val = false;
			break;

		case 155:
		case 156:
			val = true;
			break;

		case 158:
		case 159:
		case 160:
		case 161:
		case 162:
		case 163:
		case 164:
		case 165:
		case 166:
		case 167:
			val = false;
			break;

		case 168:
			val = true;
			break;

		case 169:
			val = false;
			break;

		case 170:
			val = true;
			break;

		case 171:
			val = false;
			break;

		case 172:
			val = true;
			break;

		case 173:
			val = false;
			break;

		case 174:
			val = true;
			break;

		case 175:
			// Returns at once instead of going through val, passing index as the attribute id; for
			// example index 2 gives true here but false under property 177.
			return get_dynamic_cursor_attributes( index );

		case 176:
			val = true;
			break;

		case 177:
			// Same pattern with the forward-only table; index 18 gives true here but false under
			// 175.
			return get_fwdonly_cursor_attributes( index );

		case 178:
			val = true;
			break;

		case 179:
			val = false;
			break;

		case 180:
			val = true;
			break;

		case 181:
			val = false;
			break;

		case 184:
		case 185:
			val = true;
			break;

		case 186:
		case 187:
		case 188:
		case 189:
		case 190:
		case 191:
		case 192:
		case 193:
		case 194:
		case 195:
		case 196:
		case 197:
		case 198:
		case 199:
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
			val = false;
			break;

		case 209:
		case 210:
		case 211:
			val = true;
			break;

		case 212:
			val = true;
			break;

		case 213:
			val = false;
			break;

		case 214:
			val = true;
			break;

		case 231:
			val = false;
			break;

		case 237:
			val = false;
			break;

		case 238:
			val = true;
			break;

		case 239:
			val = false;
			break;

		case 240:
			val = true;
			break;

		case 241:
		case 242:
			val = true;
			break;

		case 243:
		case 244:
		case 245:
		case 246:
		case 247:
		case 248:
		case 249:
			val = true;
			break;

		case 250:
			val = false;
			break;

		case 252:
			val = true;
			break;

		case 254:
			val = false;
			break;

		case 256:
		case 257:
		case 258:
		case 259:
		case 260:
			val = true;
			break;

		case 261:
			val = true;
			break;

		case 262:
		case 263:
			val = false;
			break;

		case 264:
			val = true;
			break;

		case 265:
			val = false;
			break;

		case 267:
			val = true;
			break;

		case 268:
		case 269:
		case 270:
			val = false;
			break;

		case 271:
			val = false;
			break;

		case 272:
			val = true;
			break;

		case 273:
		case 274:
			val = false;
			break;

		case 275:
			val = false;
			break;

		case 276:
			val = true;
			break;

		case 277:
		case 278:
			val = false;
			break;

		case 279:
			val = true;
			break;

		case 280:
			val = false;
			break;

		case 281:
		case 282:
		case 283:
		case 284:
		case 285:
		case 286:
			val = true;
			break;

		case 287:
		case 288:
		case 289:
		case 290:
			val = false;
			break;

		case 291:
			val = true;
			break;

		case 292:
		case 293:
		case 294:
		case 295:
		case 296:
		case 297:
		case 298:
			val = true;
			break;

		case 299:
		case 300:
		case 301:
		case 302:
		case 303:
		case 304:
			val = false;
			break;

		case 305:
			val = true;
			break;

		case 306:
		case 307:
		case 308:
		case 309:
		case 310:
		case 311:
		case 312:
		case 313:
		case 314:
		case 315:
			val = true;
			break;

		case 316:
			val = false;
			break;

		case 317:
			val = true;
			break;

		case 318:
		case 319:
			val = false;
			break;

		case 320:
		case 321:
		case 322:
			val = true;
			break;

		case 323:
			val = false;
			break;

		case 324:
		case 325:
		case 326:
			val = true;
			break;

		case 327:
		case 328:
		case 329:
		case 330:
			val = false;
			break;

		case 331:
		case 332:
			val = true;
			break;

		case 333:
		case 334:
			val = false;
			break;

		case 335:
		case 336:
		case 337:
		case 338:
			val = true;
			break;

		case 339:
			val = false;
			break;

		case 340:
		case 341:
		case 342:
		case 343:
		case 344:
			val = true;
			break;

		case 346:
		case 347:
			val = true;
			break;

		case 348:
		case 349:
			val = true;
			break;

		case 351:
			val = dbc.supp_catalog();
			break;

		case 355:
			val = dbc.s_isOpen();
			break;

		case 391:
			// Raises -106 rather than the -102 used by the default branch, so this id is reported
			// differently from an unknown one.
			throw new SsaException(-106);

		case 393:
			val = dbc.getCharPadding();
			break;

		default:
			throw new SsaException (-102);
	}

	return val;
  }

  /**
   * Each case writes straight through to dbc; 354 is writable here but has no case in
   * GetBooleanProperty, so reading it throws -102.
   */
  public void SetBooleanProperty(int property, int index, boolean val) throws SsaException
  {
		switch (property) {
			case 9:
			  dbc.setAutoCommit(val);
				break;

			case 10:
			  dbc.setReadOnly(val);
				break;
				
			case 354:
				dbc.set_admin_only(val);
				break;

			default:
				throw new SsaException (-102);
	  }
  }

  /**
   * Gives how many elements GetIntegerPropArrayElem will accept: for 11 the count comes from dbc
   * for the given index, for 12 it is fixed at 3.
   */
  public int GetIntegerPropArrayElemCount(int property, int index) throws SsaException
  {
	int count = 0;

	switch (property) {
		case 11:
			count = dbc.getConvertInfoCount(index);
			break;
		case 12:
			count = 3;
			break;
		default:
			throw new SsaException (-102);
	}

	return count;
  }

  public int GetIntegerPropArrayElem(int property, int index, int elem_index) throws SsaException
  {
		int val = 0;

		switch (property) {
			case 11:
				try {
					// Any exception thrown by dbc is replaced by SsaException(-104), so callers
					// see only SsaException and the original exception is not passed on.
					val = dbc.getConvertInfoElement(index, elem_index);
				} catch (Exception e) {
					throw new SsaException (-104);
				}
				break;

			case 12:
				// Elements are numbered from 1 and each returns its own position: elem_index 1, 2
				// or 3 yields 1, 2 or 3, while 0 or 4 throws -104.
				if (elem_index == 1) val = 1;
				else if (elem_index == 2) val = 2;
				else if (elem_index == 3) val = 3;
				else throw new SsaException (-104);
				break;

			default:
				throw new SsaException (-102);
		}

		return val;
  }
  
  /**
   * Fixed word lists served as string-array properties 17 and 20000 to 20003; each list's length
   * is the count reported for it and positions start at 0, so reserved_words holds 23 entries at 0
   * to 22.
   */
  static final String reserved_words[] = {
      "ADMIN", "BINARY", "COMMITTED", "CURRENT", "EVENT", "EXPLAIN", 
      "IDENTIFIED", "LOCK", "LONG", "MAINMEMORY", "OPTIMISTIC", "PESSIMISTIC",
      "PLAN", "POST", "REGISTER", "RENAME", "REPEATABLE", "SERIALIZABLE",
      "START", "TIMEOUT", "TINYINT", "UNREGISTER", "VARBINARY"
  };
  
  static final String numeric_funcs[] = {
      "ABS","ACOS","ASIN","ATAN","ATAN2","CEILING","COS","COT","DEGREES",
      "EXP","FLOOR","LOG","LOG10","MOD","PI","POWER","RADIANS","ROUND","SIGN",
      "SQRT","TAN","TRUNCATE"
  };
  
  /**
   * Two entries keep an FN prefix and are returned with it; for example position 3 gives FN
   * INSERT.
   */
  static final String string_funcs[] = {
      "ASCII","CHAR","CONCAT","FN INSERT","LCASE","FN LEFT","LENGTH","LOCATE",
      "LTRIM","REPEAT","REPLACE","RIGHT","RTRIM","SPACE","SUBSTRING","UCASE"
  };
  
  static final String system_funcs[] = {
    "IFNULL","USER"  
  };
  
  static final String timedate_funcs[] = {
      "CURDATE","CURTIME","DAYNAME","DAYOFMONTH","DAYOFWEEK","DAYOFYEAR",
      "HOUR","MINUTE","MONTH","MONTHNAME","NOW","QUARTER","SECOND",
      "TIMESTAMPADD","TIMESTAMPDIFF",
      "WEEK","YEAR"
  };
  
  /**
   * index is unused; 13 to 16 report a count of 0, and the other listed ids report the length of
   * their array, e.g. 20000 gives 22 and 20002 gives 2.
   */
  public int GetStringPropArrayElemCount(int property, int index) throws SsaException
  {
	int count = 0;
	
	switch (property) {

		case 13:
		case 14:
		case 15:
		case 16:
			break;
			
		case 17:
			count = reserved_words.length;
			break;

		case 20000:
			count = numeric_funcs.length;
			break;

		case 20001:
			count = string_funcs.length;
			break;
			
		case 20002:
			count = system_funcs.length;
			break;

		case 20003:
			count = timedate_funcs.length;
			break;
			
		default:
			throw new SsaException (-102);
	}
	
	return count;
  }

  public String GetStringPropArrayElem(int property, int index, int elem_index) throws SsaException
  {
	String elem = null;

	switch (property) {

		case 13:
			throw new SsaException(-1, "Sorry, property not implemented yet.");
			
		case 14:
			throw new SsaException(-1, "Sorry, property not implemented yet.");
			
		case 15:
			throw new SsaException(-1, "Sorry, property not implemented yet.");
			
		case 16:
			throw new SsaException(-1, "Sorry, property not implemented yet.");			
			
		case 17:
			// The range check runs before the array access so a bad position raises
			// SsaException(-104) instead of an ArrayIndexOutOfBoundsException; elem_index 23 fails
			// because the last word, VARBINARY, is at 22.
			if (elem_index < 0 || elem_index>=reserved_words.length)
				throw new SsaException (-104);
			elem = reserved_words[elem_index];
			break;
			
		case 20000:
			if (elem_index < 0 || elem_index>=numeric_funcs.length)
				throw new SsaException (-104);
			elem = numeric_funcs[elem_index];
			break;

		case 20001:
			if (elem_index < 0 || elem_index>=string_funcs.length)
				throw new SsaException (-104);
			elem = string_funcs[elem_index];
			break;

		case 20003:
			if (elem_index < 0 || elem_index>=timedate_funcs.length)
				throw new SsaException (-104);
			elem = timedate_funcs[elem_index];
			break;
			
		case 20002:
			if (elem_index < 0 || elem_index>=system_funcs.length)
				throw new SsaException (-104);
			elem = system_funcs[elem_index];
			break;
			
		default:
			throw new SsaException (-102);
	}

	return elem;
  }
  
}
