package ssa;

/**
 * A date exchanged with SSA_STMT: month 1..12, day 1..31.
 */
public class SsaDate {
	public int year;
	public int month;
	public int day;

	public SsaDate() {
	}

	public SsaDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
}
