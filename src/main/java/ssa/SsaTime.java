package ssa;

/**
 * A time of day exchanged with SSA_STMT; fraction is in nanoseconds.
 */
public class SsaTime {
	public int hour;
	public int minute;
	public int second;
	public int fraction;

	public SsaTime() {
	}

	public SsaTime(int hour, int minute, int second, int fraction) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.fraction = fraction;
	}
}
