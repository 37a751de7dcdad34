/*
 * Keeps a most-recent-first list of bookmarks, held to about 50 entries, that is loaded lazily on
 * the first lookup and written back on demand. Loading reads a data file in the app's files
 * directory. When that file is absent or unreadable, loading falls back to a serialized list kept
 * in preferences under a fixed key. addBookmark inserts or moves an entry to the front and counts
 * the change; saveIfChanged writes the whole list to the file only when that count is above zero.
 */
package app.cache;

import android.content.Context;

import com.wxyz.radio.mgr.RadioSvc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;

public class BookmarkStore
{
    private static final String TAG = "ely";

    /**
     * Null until the first findBookmark triggers loadBookmarks; addBookmark uses it directly, so a
     * lookup has to happen before the first add.
     */
    private LinkedList<Bookmark> bookmarks = null;
    /**
     * Counts additions since the last save; only whether it is above zero matters.
     */
    private int changeCount = 0;
    private PrefStore prefs;

    public BookmarkStore(PrefStore prefs) {
        this.prefs = prefs;
    }

    public Bookmark findBookmark(String entryId) {
        if (bookmarks == null)
            loadBookmarks();

        for (Bookmark b : bookmarks) {
            String trackId= b.getId();
            if (trackId.equals(entryId))
            {
                return b;
            }
        }
        return null;
    }

    public void addBookmark(Bookmark bookmark) {
        // Any existing entry with the same id is removed first, so a re-added bookmark moves to
        // the front instead of appearing twice.
        Iterator<Bookmark> itr= bookmarks.iterator();

        while (itr.hasNext()) {
            String id= itr.next().getId();
            if (id.equals(bookmark.getId()))
            {
                itr.remove();
                break;
            }
        }

        bookmarks.addFirst(bookmark);
        changeCount++;

        // remove tail items, this isnt a huge list
        int maxRecordCount= 50;
        // If the list held 50 before this add, it now has 51: i=50 < 51 removes the oldest entry,
        // the size drops to 50, and the loop ends.
        for (int i = maxRecordCount; i < bookmarks.size(); i++)
            bookmarks.removeLast();
    }

    private void logBookmarks() {
        for (Bookmark b : bookmarks) {
            DebugLog.d(TAG, b.toString());
        }
    }

    public void saveIfChanged() {
        if (changeCount > 0) {
            // The counter is cleared before writing, so a write that fails is not attempted again
            // on the next call unless another bookmark is added.
            changeCount = 0;
            saveBookmarks();
        }
    }

    private void loadBookmarks() {
        DebugLog.d(TAG, "doLoadBookmarks 1");
        bookmarks= readFromFile();

        // readFromFile returns null both when no file exists and when parsing fails; the
        // preferences fallback then always leaves a non-null list, possibly empty.
        if (bookmarks == null)
        {
            DebugLog.d(TAG,"doLoadBookmarks 2");
            loadFromPrefs();
        }

        logBookmarks();
    }

    private void loadFromPrefs() {
        bookmarks= new LinkedList<>();
        String pname = "bookmark3310_1";
        String blob = prefs.getString(pname, null);

        // If parsing fails partway, the list keeps the records read so far, because it was created
        // before the try.
        if (blob != null) {
            try {
                DataList bs = (DataList) DataParser.parse(new ByteArrayInputStream(blob.getBytes()));

                for (int i = 0; i < bs.size(); i++) {
                    DataRecord b = (DataRecord) bs.get(i);
                    Bookmark bmb = new Bookmark();
                    bmb.fromRecord(b);
                    bookmarks.add(bmb);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveBookmarks() {
        writeToFile(bookmarks);
    }

    private File getStorageFile() {
        Context context = RadioSvc.getAnyContext();
        // Creates the app's internal files directory if it is missing, before the data file path
        // is built on it.
        File dir = new File(context.getFilesDir().getAbsolutePath());

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, "bookmarks.dat");
    }

    private LinkedList<Bookmark> readFromFile() {
        DebugLog.d(TAG, "store_load");

        File f = getStorageFile();

        if (!f.exists())
            return null;

        try (FileInputStream fileInputStream = new FileInputStream(f)) {

            LinkedList<Bookmark> items= new LinkedList<>();

            DataList bs = (DataList) DataParser.parse(fileInputStream);

            for (int i = 0; i < bs.size(); i++) {
                DataRecord b = (DataRecord) bs.get(i);
                Bookmark bmb = new Bookmark();
                bmb.fromRecord(b);
                items.add(bmb);
            }

            return items;
        } catch(Exception e)
        {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }

        return null;
    }

    private void writeToFile(LinkedList<Bookmark> items)
    {
        DebugLog.d(TAG, "store_save");

        try
        {

            // The whole list is serialized into memory before the file is opened. An exception
            // while building records therefore leaves the existing file untouched, since only
            // opening the FileOutputStream truncates it.
            DataList bs = new DataList();

            for (Bookmark i : items) {
                bs.add(i.toRecord());
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            PrintStream out = new PrintStream(bos);
            bs.write(out);
            out.flush();

            File f = getStorageFile();
            FileOutputStream destinationFile = new FileOutputStream(f);

            byte[] data = bos.toByteArray();

            try {
                destinationFile.write(data);
            } finally {
                destinationFile.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
    }
}
