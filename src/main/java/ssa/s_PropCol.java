/*
 * Reads column properties from the wrapped s_AttrType for integer, string and boolean property
 * codes. Each getter switches on propcode and returns the matching attribute field or flag. An
 * unknown code throws SsaException(-102), the same as the base class. Setters and array accessors
 * are not overridden, so they still throw -102.
 */
package ssa;

public final class s_PropCol extends s_Prop {
     /**
      * Taken as given by the constructor and never changed; every getter reads from it, so it must
      * be non-null before any property is read.
      */
     private s_AttrType atype;

    public s_PropCol(s_AttrType at) {
        atype = at;
    }

    public s_AttrType getAtype() {
        return atype;
    }

    /**
     * Codes 364 to 367 return sqltype, length, precision and scale; pos is not used.
     */
    public int GetIntegerProperty(int propcode, int pos) throws SsaException {
        int result = 0;

        switch (propcode) {
        case 364:
            result = atype.s_ci_sqltype;
            break;

        case 365:
            result = atype.s_ci_len;
            break;

        case 366:
            result = atype.getPrecision();
            break;

        case 367:
            result = atype.getScale();
            break;

        default:
            /* throw the invalid property error */
            throw new SsaException(-102);
        }
        return (result);
    }

    /**
     * Codes 368 to 375 return the string field as stored on atype, which gives the base, column,
     * table, schema and catalog names and their logical forms.
     */
    public String GetStringProperty(int propcode, int pos) throws SsaException {
        String result = null;

        switch (propcode) {

        case 368:
            result = atype.s_ci_basename;
            break;

        case 369:
            result = atype.s_ci_name;
            break;

        case 370:
            result = atype.s_ci_tabname;
            break;

        case 371:
            result = atype.s_ci_logical_tabname;
            break;

        case 372:
            result = atype.s_ci_tabschema;
            break;

        case 373:
            result = atype.s_ci_logical_tabschema;
            break;

        case 374:
            result = atype.s_ci_tabcatalog;
            break;

        case 375:
            result = atype.s_ci_logical_tabcatalog;
            break;

        default:
            /* throw the invalid property error */
            throw new SsaException(-102);
        }
        return (result);
    }

    /**
     * Code 376 returns s_ci_nullable. Codes 377 to 384 test the flag bits 1 to 128 in turn, so for
     * example 380 tests bit 8. Codes 395 to 397 test bits 256, 512 and 1024. Codes 385 to 394 fall
     * to the default and throw.
     */
    public boolean GetBooleanProperty(int propcode, int pos) throws SsaException {
        boolean result = false;

        switch (propcode) {
        case 376:
            result = atype.s_ci_nullable;
            break;

        case 377:
            result = atype.s_chkattrflag(1);
            break;

        case 378:
            result = atype.s_chkattrflag(2);
            break;

        case 379:
            result = atype.s_chkattrflag(4);
            break;

        case 380:
            result = atype.s_chkattrflag(8);
            break;

        case 381:
            result = atype.s_chkattrflag(16);
            break;

        case 382:
            result = atype.s_chkattrflag(32);
            break;

        case 383:
            result = atype.s_chkattrflag(64);
            break;

        case 384:
            result = atype.s_chkattrflag(128);
            break;

        case 395:
            result = atype.s_chkattrflag(256);
            break;

        case 396:
            result = atype.s_chkattrflag(512);
            break;

        case 397:
            result = atype.s_chkattrflag(1024);
            break;

        default:
            /* throw the invalid property error */
            throw new SsaException(-102);
        }
        return (result);
    }
}
