package app.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.wxyz.radio.mgr.RadioSvc;

import java.util.ArrayList;
import java.util.List;

/**
 * Files of a folder chosen through the storage access framework (a document tree URI).
 */
public class SafHelper {
    private static final String TAG = "saf";

    // 一覧の 1 件
    public static class SafEntry {
        public String name;
        public String uri;
        public long size;
        public long lastModified;
    }

    /** The documents directly in the tree's folder; empty when it can't be read. */
    public static SafEntry[] listFiles(Context ctx, String treeUri) {
        Uri tree = Uri.parse(treeUri);
        // Lists only the children of the tree's root document; nested folders are not entered.
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
        // The order of these columns fixes the indexes 0 to 3 read below.
        String[] columns = { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED };
        List<SafEntry> list = new ArrayList<>();
        // A null cursor gives an empty array. Any failure is logged, and the entries read before
        // it are still returned.
        try (Cursor c = ctx.getContentResolver().query(children, columns, null, null, null)) {
            while (c != null && c.moveToNext()) {
                SafEntry e = new SafEntry();
                // Each child URI is built under the tree, so the access granted to the tree also
                // covers the child.
                e.uri = DocumentsContract.buildDocumentUriUsingTree(tree, c.getString(0)).toString();
                e.name = c.getString(1);
                e.size = c.getLong(2);
                e.lastModified = c.getLong(3);
                list.add(e);
            }
        }
        catch (Exception ex) {
            Log2.e(TAG, "listFiles: " + ex);
        }
        return list.toArray(new SafEntry[0]);
    }

    /** Creates a document in the tree's folder; null when it can't be made. */
    public static Uri createFile(Uri dirUri, String name, String mimeType) {
        // A null from createFile means the provider did not make the document.
        DocumentFile file = DocumentFile.fromTreeUri(RadioSvc.getAppContext(), dirUri).createFile(mimeType, name);
        return file == null ? null : file.getUri();
    }

    public static void deleteFile(Uri dirUri, Uri file) {
        DocumentFile.fromSingleUri(RadioSvc.getAppContext(), file).delete();
    }
}
