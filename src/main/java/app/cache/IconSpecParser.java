/*
 * Turns spec text into an IconSpec. Each line that is not blank and does not start with '#' is a
 * key followed by space-separated values. Unknown keys are ignored, a key with no value throws,
 * and any failure is rethrown wrapped with the offending line. Keys without the "2" suffix set
 * primaryText and keys with it set secondaryText; bg, str and str2 take the rest of the line, so
 * they may contain spaces.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.cache.Font.FontStyle;

public class IconSpecParser {

	public static IconSpec parse(InputStream istream) throws Exception {
		IconSpec zspec = new IconSpec();
		BufferedReader br = new BufferedReader(new InputStreamReader(istream));
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				parseLine(line, zspec);
			}
		} catch (Exception err) {
			// The loop stops at the failing line, so line still holds it for the message.
			throw new Exception("line=" + line, err);
		} finally {
			// Closing the reader also closes the caller's stream.
			br.close();
		}

		return zspec;
	}

	private static void parseLine(String line, IconSpec zspec) throws IOException {
		line = line.trim();
		if (line.length() == 0 || line.charAt(0) == '#')
			return;
		// The split is on a single space, so "strSize  12" gives ["strSize", "", "12"] and parsing
		// "" throws.
		String[] zarr = line.split(" ");
		if (zarr == null)
			return;

		if (zarr.length == 1) {
			throw new IOException("Invalid line: '" + line + "'");
		}

		String znam = zarr[0];
		if (znam.equals("bg")) {
			// Everything after the key, trimmed: "str Hello World" sets the text "Hello World".
			zspec.background = line.substring(znam.length()).trim();
		} else if (znam.equals("str")) {
			zspec.primaryText.text = line.substring(znam.length()).trim();
		} else if (znam.equals("strSize")) {
			zspec.primaryText.size = Integer.parseInt(zarr[1]);
		} else if (znam.equals("strClr")) {
			zspec.primaryText.color = parseColor(zarr[1]);
		} else if (znam.equals("strJustify")) {
			zspec.primaryText.justify = zarr[1].charAt(0);
		} else if (znam.equals("strRect")) {
			// Order is left, top, right, bottom; TextRenderer reads them as percentages of the
			// bitmap. Fewer than four values throws an index exception.
			zspec.primaryText.rect.left = Float.parseFloat(zarr[1]);
			zspec.primaryText.rect.top = Float.parseFloat(zarr[2]);
			zspec.primaryText.rect.right = Float.parseFloat(zarr[3]);
			zspec.primaryText.rect.bottom = Float.parseFloat(zarr[4]);
		} else if (znam.equals("strFace")) {
			zspec.primaryText.face = parseFace(zarr[1]);
		} else if (znam.equals("strStyle")) {
			zspec.primaryText.style = parseStyle(zarr[1]);

		} else if (znam.equals("strFace2")) {
			zspec.secondaryText.face = parseFace(zarr[1]);
		} else if (znam.equals("strStyle2")) {
			zspec.secondaryText.style = parseStyle(zarr[1]);
		}
		
		else if (znam.equals("str2")) {
			zspec.secondaryText.text = line.substring(znam.length()).trim();
		} else if (znam.equals("strSize2")) {
			zspec.secondaryText.size = Integer.parseInt(zarr[1]);
		} else if (znam.equals("strClr2")) {
			zspec.secondaryText.color = parseColor(zarr[1]);
		} else if (znam.equals("strJustify2")) {
			zspec.secondaryText.justify = zarr[1].charAt(0);
		} else if (znam.equals("strRect2")) {
			zspec.secondaryText.rect.left = Float.parseFloat(zarr[1]);
			zspec.secondaryText.rect.top = Float.parseFloat(zarr[2]);
			zspec.secondaryText.rect.right = Float.parseFloat(zarr[3]);
			zspec.secondaryText.rect.bottom = Float.parseFloat(zarr[4]);
		}
	}

	/**
	 * Keeps the last 8 hex digits or left-pads to 8, then reads AARRGGBB; "ff0000" becomes
	 * "00ff0000" with alpha 0, while "80ff0000" gives 0x80ff0000.
	 */
	private static int parseColor(String znum) {
		int n = znum.length();
		if (n > 8) {
			znum = znum.substring(n - 8);
		} else {
			while (n < 8) {
				znum = "0" + znum;
				n++;
			}
		}
		int alpha = Integer.parseInt(znum.substring(0, 2), 16);
		int red = Integer.parseInt(znum.substring(2, 4), 16);
		int green = Integer.parseInt(znum.substring(4, 6), 16);
		int blue = Integer.parseInt(znum.substring(6, 8), 16);
		return (alpha << 24) | (red << 16) | (green << 8) | blue;

	}

	/**
	 * Any code other than n, b, i or bi falls back to NORMAL.
	 */
	private static FontStyle parseStyle(String s) {
		if (s.equals("n"))
			return FontStyle.NORMAL;
		if (s.equals("b"))
			return FontStyle.BOLD;
		if (s.equals("i"))
			return FontStyle.ITALIC;
		if (s.equals("bi"))
			return FontStyle.BOLD_ITALIC;
		return FontStyle.NORMAL;
	}

	/**
	 * Both "d" and "db" map to "default", as does any unknown code.
	 */
	private static String parseFace(String s) {
		if (s.equals("d"))
			return "default";
		if (s.equals("db"))
			return "default";

		if (s.equals("m"))
			return "monospace";
		if (s.equals("ss"))
			return "sans-serif";
		if (s.equals("s"))
			return "serif";
		return "default";
	}

}
