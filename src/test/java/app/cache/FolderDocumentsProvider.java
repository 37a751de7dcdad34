/*
 * Serves one folder through the DocumentsContract calls that the code under test makes, as a plain
 * ContentProvider that Robolectric can resolve. Document IDs are the root ID, or the root ID plus
 * a slash and a file name, and file() maps them back to paths under the static folder. query lists
 * either the folder's files or a single file, call creates, renames and deletes, and openFile
 * opens a descriptor; install must run first to set the folder and register the authority.
 */
package app.cache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Test helper: a documents provider over one folder, which the SAF tree URI that it gives points
 * at. A plain ContentProvider answering DocumentsContract's calls, as Robolectric's resolver
 * can't query a DocumentsProvider.
 */
public class FolderDocumentsProvider extends ContentProvider {
    static final String AUTHORITY = "test.documents", ROOT = "primary:Recordings";
    /**
     * Static, because install sets it and the provider instance Robolectric creates reads it; one
     * folder serves at a time.
     */
    static File folder;

    /** Registers the provider over dir and gives the tree URI that the picker would return. */
    static Uri install(File dir) {
        folder = dir;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT);
    }

    private static File file(Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        // Strips the root ID and its slash: "primary:Recordings/a.mka" becomes a.mka under the
        // folder.
        return id.equals(ROOT) ? folder : new File(folder, id.substring(ROOT.length() + 1));
    }

    private static Uri uriOf(String name) {
        return DocumentsContract.buildDocumentUriUsingTree(DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT), ROOT + "/" + name);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection);
        File f = file(uri);
        // Any URI whose path ends in /children lists the whole folder, whichever document it
        // names; each row gets only the columns present in the requested projection.
        File[] files = uri.getPath().endsWith("/children") ? folder.listFiles() : new File[] { f };
        for (File each : files) {
            MatrixCursor.RowBuilder row = c.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, ROOT + "/" + each.getName()).add(Document.COLUMN_DISPLAY_NAME, each.getName())
                    .add(Document.COLUMN_SIZE, each.length()).add(Document.COLUMN_LAST_MODIFIED, each.lastModified());
        }
        return c;
    }

    @Override
    public Bundle call(String method, String arg, Bundle in) {
        Uri uri = in.getParcelable(DocumentsContract.EXTRA_URI);
        Bundle out = new Bundle();
        File f = file(uri);
        // Null on a delete, but only used after the method check has passed, since && stops first.
        String name = in.getString(Document.COLUMN_DISPLAY_NAME);
        try {
            // A create on an existing name or a failed rename falls through the chain to the last
            // test and throws, as does any method other than the three; a successful delete
            // returns an empty bundle.
            if (method.equals("android:createDocument") && new File(folder, name).createNewFile())
                out.putParcelable(DocumentsContract.EXTRA_URI, uriOf(name));
            else if (method.equals("android:renameDocument") && f.renameTo(new File(folder, name)))
                out.putParcelable(DocumentsContract.EXTRA_URI, uriOf(name));
            else if (!(method.equals("android:deleteDocument") && f.delete()))
                throw new IllegalStateException(method + " failed");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = file(uri);
        // The folder itself is opened to read its volume's statistics: a file on it stands in.
        if (f.isDirectory()) f = new File(folder.getParentFile(), folder.getName() + ".volume");
        // MODE_CREATE lets a write open make a missing file, and creates the volume file on its
        // first open.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * DocumentsContract sends create, rename and delete through call, so these table methods
     * answer nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
