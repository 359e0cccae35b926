/*
 * Exposes one s_AttrType through numbered properties read at call time: 385 and 386 give its type
 * and length fields, 387 and 388 its precision and scale, 389 its nullable flag; index is ignored
 * and other ids throw SsaException(-102).
 */
package ssa;

public final class s_PropParam extends s_Prop {
	private s_AttrType atype;

	public s_PropParam(s_AttrType atype) {
		this.atype = atype;
	}

	public s_AttrType getAtype() {
		return atype;
	}
	public int GetIntegerProperty(int property, int index) throws SsaException
	{
		int val = 0;

		switch (property) {

		case 385:
			val = atype.s_ci_sqltype;
			break;
		case 386:
			val = atype.s_ci_len;
			break;
		case 387:
			val = atype.getPrecision();
			break;
		case 388:
			val = atype.getScale();
			break;

		default:
			throw new SsaException(-102);
		}

		return val;
	}

	public boolean GetBooleanProperty(int property, int index) throws SsaException {
		boolean val = false;

		switch (property) {
		case 389:
			val = atype.s_ci_nullable;
			break;
		default:
			throw new SsaException(-102);
		}   

		return val;

	}

}
