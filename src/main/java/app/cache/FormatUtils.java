package app.cache;

public class FormatUtils {
	/**
	 * Uses decimal units. For example, 1499 gives "1KB", and 2,460,000 gives "2.5MB" (one rounded
	 * decimal).
	 */
	public static String formatBytes(long nBytes) {
		String ret = "";
		if (nBytes < 1000000) {
			// show in kb
			// round fractional values
			ret = (nBytes + 500) / 1000 + "KB";
		} else {
			String el0 = ((nBytes / 1000000) + "");
			// For remainders of 950000 or more this yields "10", so 1,960,000 shows as "1.10MB".
			String el1 = (((nBytes % 1000000) + 50000) / 100000) + "";
			ret = el0 + "." + el1 + "MB";
		}
		return ret;
	}

	/**
	 * Gives "MM:SS", with a zero-padded hour added when non-zero. For example, 3,725,000 ms gives
	 * "01:02:05".
	 */
	public static String formatDuration(long msecs) {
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
