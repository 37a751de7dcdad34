package app.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

/**
 * Stand-in for androidx's DocumentFile (androidx.documentfile.provider.DocumentFile), which is not
 * served here: a document of a DocumentsProvider, reached through DocumentsContract, with only the
 * members that this app calls.
 */
public class DocumentFile {
    private final Context context;
    private final Uri uri;

    private DocumentFile(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** The document that a tree URI (from ACTION_OPEN_DOCUMENT_TREE) points at. */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        String id = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri) : DocumentsContract.getTreeDocumentId(treeUri);
        return new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, id));
    }

    /**
     * Unlike androidx, where createFile on a document from fromSingleUri throws
     * UnsupportedOperationException, this stub makes one plain DocumentFile, so createFile only
     * tries DocumentsContract and gives null on failure.
     */
    public static DocumentFile fromSingleUri(Context context, Uri uri) {
        return new DocumentFile(context, uri);
    }

    public Uri getUri() {
        return uri;
    }

    /** Creates a document in this directory; null when it can't be made. */
    public DocumentFile createFile(String mimeType, String displayName) {
        try {
            Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, displayName);
            return created == null ? null : new DocumentFile(context, created);
        } catch (Exception e) {
            return null;
        }
    }

    /** The child of this directory with that name, or null. */
    public DocumentFile findFile(String displayName) {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        try (Cursor c = context.getContentResolver().query(children,
                new String[] { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME }, null, null, null)) {
            while (c != null && c.moveToNext()) {
                if (displayName.equals(c.getString(1)))
                    return new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0)));
            }
        } catch (Exception e) {
        }
        return null;
    }

    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    /** The size in bytes, 0 when unknown. */
    public long length() {
        return queryLong(Document.COLUMN_SIZE);
    }

    /** The last change in ms since 1970, 0 when unknown. */
    public long lastModified() {
        return queryLong(Document.COLUMN_LAST_MODIFIED);
    }

    private long queryLong(String column) {
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(uri, new String[] { column }, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0))
                return c.getLong(0);
        } catch (Exception e) {
        }
        return 0;
    }
}
