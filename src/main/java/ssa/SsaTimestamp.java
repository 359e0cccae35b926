package ssa;

/**
 * A timestamp exchanged with SSA_STMT: the fields of SsaDate and SsaTime, fraction in
 * nanoseconds.
 */
public class SsaTimestamp {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int fraction;

	public SsaTimestamp() {
	}

	public SsaTimestamp(int year, int month, int day, int hour, int minute, int second, int fraction) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.fraction = fraction;
	}

	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d.%09d",
			year, month, day, hour, minute, second, fraction);
	}
}
