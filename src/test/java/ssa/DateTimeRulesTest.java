/*
 * Tests date, time and timestamp checks in s_AttrValTimestamp. Values are built for a type code,
 * set through the Set*Param methods and read back. Refused values must raise SsaException with
 * SQLSTATE 22008, and reading a timestamp as a date must give 07006.
 */
package ssa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DateTimeRulesTest {

	private static s_AttrValTimestamp value(int sqltype) {
		// The same sqltype goes into both type arguments of s_AttrType; the tests pair 9 with
		// dates, 10 with times and 11 with timestamps.
		return new s_AttrValTimestamp(new s_AttrType(sqltype, sqltype, 16, 0, true, "C"));
	}

	private static void refused(SsaDate d) {
		try {
			value(9).SetDateParam(d);
			fail("accepted " + d.year + "-" + d.month + "-" + d.day);
		} catch (SsaException e) {
			assertEquals("22008", e.sqlstate);
		}
	}

	@Test
	public void leapDaysFollowTheGregorianRule() throws SsaException {
		s_AttrValTimestamp v = value(9);
		v.SetDateParam(new SsaDate(2000, 2, 29));
		SsaDate d = v.GetDateData(new SsaDate());
		assertEquals(2000, d.year);
		assertEquals(29, d.day);
		// a negative year keeps its place in the 400-year cycle: -1 is a leap year like 400
		value(9).SetDateParam(new SsaDate(-1, 2, 29));
		refused(new SsaDate(1900, 2, 29));
		// Year -2 is refused while -1 above is accepted.
		refused(new SsaDate(-2, 2, 29));
		// Year 0 and month 13 are both refused.
		refused(new SsaDate(0, 1, 1));
		refused(new SsaDate(2001, 13, 1));
	}

	@Test
	public void timeFieldsAreRangeChecked() throws SsaException {
		s_AttrValTimestamp v = value(11);
		v.SetTimestampParam(new SsaTimestamp(1999, 12, 31, 23, 59, 59, 999999999));
		SsaTimestamp t = v.GetTimestampData(new SsaTimestamp());
		assertEquals("1999-12-31 23:59:59.999999999", t.year + "-" + t.month + "-" + t.day + " " + t.hour + ":" + t.minute
				+ ":" + t.second + "." + t.fraction);
		try {
			value(10).SetTimeParam(new SsaTime(24, 0, 0, 0));
			fail("hour 24 accepted");
		} catch (SsaException e) {
			assertEquals("22008", e.sqlstate);
		}
		try {
			v.GetDateData(new SsaDate());
			fail("a timestamp read as a date");
		} catch (SsaException e) {
			assertEquals("07006", e.sqlstate);
		}
	}
}
