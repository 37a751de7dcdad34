package app.cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stream and file helpers.
 */
public class StreamUtil
{
    public static void closeQuietly(Closeable c)
    {
        if (c != null)
        {
            // A failure to close is dropped without any report.
            try
            {
                c.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    public static void close(InputStream in)
    {
        closeQuietly(in);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        // Copies in 8 KiB chunks until read returns -1.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1)
        {
            out.write(buf, 0, n);
        }
        // Flushes the output but closes neither stream.
        out.flush();
    }

    /** Writes the whole stream to the file, replacing it; missing parent dirs are made. */
    public static void copyTo(InputStream in, File dest) throws IOException
    {
        // The result of mkdirs is not checked; if the folders can't be made, the open below
        // throws.
        dest.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(dest);
        try
        {
            copy(in, out);
        }
        finally
        {
            // Closed even when the copy fails; the input stream is left open for the caller.
            out.close();
        }
    }

    /** Names of the files in dir that start with prefix, sorted; none when dir can't be listed. */
    public static String[] listWithPrefix(File dir, String prefix)
    {
        List<String> names = new ArrayList<String>();
        // list returns null when dir is missing or is not a directory.
        String[] all = dir.list();
        if (all != null)
        {
            for (String name : all)
            {
                if (name.startsWith(prefix))
                {
                    names.add(name);
                }
            }
        }
        // Sorts in String order, so "a10" comes before "a9".
        Collections.sort(names);
        return names.toArray(new String[0]);
    }
}
