/*
 * Formats byte counts as KB or MB text, and durations in milliseconds as clock text.
 */
package app.cache;

public class FormatUtils {
	public static String formatBytes(long nBytes) {
		String ret = "";
		if (nBytes < 1000000) {
			// show in kb
			// round fractional values
			ret = (nBytes + 500) / 1000 + "KB";
		} else {
			// rounded to tenths first, so 1,960,000 carries into "2.0MB"
			long tenths = (nBytes + 50000) / 100000;
			String el0 = ((tenths / 10) + "");
			String el1 = (tenths % 10) + "";
			ret = el0 + "." + el1 + "MB";
		}
		return ret;
	}

	public static String formatDuration(long msecs) {
		// Each unit is truncated, not rounded. For example, 3,725,000 ms gives "01:02:05", and
		// 65,999 ms gives "01:05" because the hour field is left out when it is zero.
		long lhour = msecs / (1000 * 60 * 60);
		long lmod = msecs - lhour * (1000 * 60 * 60);
		long lmins = (lmod) / (1000 * 60);
		lmod = lmod - lmins * (1000 * 60);
		long lsec = lmod / 1000;

		String str = "";

		if (lhour > 0) {
			if (lhour < 10)
				str += "0";
			str += lhour + ":";
		}

		if (lmins < 10)
			str += "0";
		str += lmins + ":";

		if (lsec < 10)
			str += "0";
		str += lsec;

		return str;
	}
}
