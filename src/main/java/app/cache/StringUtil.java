package app.cache;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Text helpers of the resolvers: searching a page line by line and cutting text between markers.
 * The reader methods consume the lines they read, so a later search goes on after them.
 */
public class StringUtil
{
    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /** The next line that contains needle, or null at the end. */
    public static String findLine(BufferedReader r, String needle) throws IOException
    {
        String line;
        // Every line skipped is consumed and cannot be seen by a later search.
        while ((line = r.readLine()) != null)
        {
            if (line.contains(needle))
            {
                // The line comes back without its terminator, as readLine strips it.
                return line;
            }
        }
        return null;
    }

    /**
     * Same as findLine.
     */
    public static String seekLine(BufferedReader r, String needle) throws IOException
    {
        return findLine(r, needle);
    }

    /**
     * Same as findLine.
     */
    public static String readLineContaining(BufferedReader r, String needle) throws IOException
    {
        return findLine(r, needle);
    }

    public static boolean containsLine(BufferedReader r, String needle) throws IOException
    {
        // Consumes lines up to and including the matching one.
        return findLine(r, needle) != null;
    }

    /** The text after the first begin up to the next end, or up to the line's end without one. */
    public static String between(String s, String begin, String end)
    {
        if (s == null)
        {
            return null;
        }
        int start = s.indexOf(begin);
        if (start == -1)
        {
            return null;
        }
        start += begin.length();
        // end is searched for only after begin, so "a=1;b=2" with "b=" and ";" gives "2".
        int stop = s.indexOf(end, start);
        return stop == -1 ? s.substring(start) : s.substring(start, stop);
    }

    /** The text between begin and the next end, or null unless both are found. */
    public static String substringBetween(String s, String begin, String end)
    {
        // Unlike between, s must not be null, and a missing end gives null rather than the rest of
        // the line.
        int start = s.indexOf(begin);
        if (start == -1)
        {
            return null;
        }
        start += begin.length();
        int stop = s.indexOf(end, start);
        return stop == -1 ? null : s.substring(start, stop);
    }

    /** The text between begin and end on the first line that holds both in order. */
    public static String readBetween(BufferedReader r, String begin, String end) throws IOException
    {
        String line;
        while ((line = findLine(r, begin)) != null)
        {
            // A line that holds begin but no end after it is skipped, and the search goes on from
            // the next line.
            String found = substringBetween(line, begin, end);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** The rest of the first line after marker. */
    public static String readAfter(BufferedReader r, String marker) throws IOException
    {
        String line = findLine(r, marker);
        // Cuts at the first marker on the line: "x=a=b" after "a=" gives "b".
        return line == null ? null : line.substring(line.indexOf(marker) + marker.length());
    }
}
