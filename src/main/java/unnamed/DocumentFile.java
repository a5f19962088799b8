/*
 * Abstract node in a tree of documents addressed by content URIs, where each node keeps a link to
 * its parent. Subclasses supply listing, creating, renaming and naming. fromTreeUri builds a node
 * with a null parent, and findFile searches one level of children.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class DocumentFile {
    public final DocumentFile parent;

    public abstract DocumentFile child(String str);

    public abstract DocumentFile createFile(String str, String str2);

    public abstract boolean exists();

    public abstract String getName();

    public abstract Uri getUri();

    public abstract boolean isDirectory();

    public abstract DocumentFile[] listFiles();

    public abstract boolean renameTo(String str);

    public DocumentFile(DocumentFile documentFile) {
        this.parent = documentFile;
    }

    public static DocumentFile fromTreeUri(Context context, Uri uri) {
        // When the URI already names a document, that document's id is used instead of the tree's
        // root id.
        String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
        if (DocumentsContract.isDocumentUri(context, uri)) {
            treeDocumentId = DocumentsContract.getDocumentId(uri);
        }
        return new tt0(null, context, DocumentsContract.buildDocumentUriUsingTree(uri, treeDocumentId));
    }

    /**
     * Scans one level linearly by exact name and returns the first match, or null if none matches.
     * A null name throws NullPointerException.
     */
    public DocumentFile findFile(String str) {
        for (DocumentFile documentFile : listFiles()) {
            if (str.equals(documentFile.getName())) {
                return documentFile;
            }
        }
        return null;
    }
}
