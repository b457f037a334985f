package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import org.robolectric.Robolectric
import java.io.File

/**
 * Stand-in for the storage provider that serves the picked document tree on a device (another app's).
 * It serves a folder of this machine through the documents contract; a document id is a file's path.
 * It is a plain ContentProvider because Robolectric sends queries to the five-argument query, which
 * DocumentsProvider makes final.
 */
class FolderDocumentsProvider : ContentProvider() {
    companion object {
        const val AUTHORITY = "stubs.documents"

        /** Registers the provider and returns the tree uri that serves [folder]. */
        fun serve(folder: File): Uri {
            Robolectric.setupContentProvider(FolderDocumentsProvider::class.java, AUTHORITY)
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.absolutePath)
        }
    }

    override fun onCreate() = true

    // Answers a document, or its children when the uri ends in "children".
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): MatrixCursor {
        val file = File(DocumentsContract.getDocumentId(uri))
        val files = if (uri.lastPathSegment == "children") file.listFiles()!!.toList() else listOf(file)
        val columns = projection!!
        val cursor = MatrixCursor(columns)
        for (f in files)
            cursor.addRow(columns.map {
                when (it) {
                    Document.COLUMN_DOCUMENT_ID -> f.path
                    Document.COLUMN_DISPLAY_NAME -> f.name
                    else -> null
                }
            })
        return cursor
    }

    // "android:createDocument": makes the folder or empty file and answers its document uri.
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val parent = extras!!.getParcelable<Uri>("uri")!!
        val file = File(DocumentsContract.getDocumentId(parent), extras.getString(Document.COLUMN_DISPLAY_NAME)!!)
        if (extras.getString(Document.COLUMN_MIME_TYPE) == Document.MIME_TYPE_DIR) file.mkdir() else file.createNewFile()
        return Bundle().apply { putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, file.path)) }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
