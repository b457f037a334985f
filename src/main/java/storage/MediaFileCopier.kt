/*
 * Copies files between a local path and a document in the user-granted storage tree whose uri is
 * saved in PreferencesStore. Both copy methods first resolve the document through findDocumentUri,
 * which builds the CardInBox/folder/file path under the tree. They then stream bytes through a 1
 * KB buffer and report the outcome to a ResultListener. copyFromUri reads the document into a
 * local file, and copyToUri writes a local file into the document.
 */
package storage

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream

class MediaFileCopier {
    companion object CopyHelper {

        // Finds (creating it where missing) <tree>/CardInBox/<folder>/<fileName> and returns its uri
        private fun findDocumentUri(context: Context, folder: String, fileName : String) : Uri?
        {
            val uriTree = Uri.parse(
                PreferencesStore.readString(
                    StorageConfig.getTreeFolder(),
                    context
                ) ?: return null
            )
            // With no tree saved, or (as every later step uses ?.) a null tree or folder, this returns
            // null instead of throwing.
            val pickedDir: DocumentFile? =
                DocumentFile.fromTreeUri(
                    context,
                    uriTree
                )

            // Each level is looked up, created if absent, then looked up again, so the next step
            // gets the directory whether it already existed or was just made.
            if (pickedDir?.findFile(
                    StorageConfig.getCardInBoxName()
                ) == null
            )
                pickedDir?.createDirectory(StorageConfig.getCardInBoxName())

            val cardInBox =
                pickedDir?.findFile(StorageConfig.getCardInBoxName())

            if (cardInBox?.findFile(folder) == null)
                cardInBox?.createDirectory(folder)
            val destFolder = cardInBox?.findFile(folder)

            if (destFolder?.findFile(fileName) == null)
                destFolder?.createFile("", fileName)

            return destFolder?.findFile(fileName)?.uri
        }

        /**
         * Reports desPath on success, and null when no document uri is found or any step throws; a
         * partly written destination file is left where it is.
         */
        fun copyFromUri(context: Context, fromFolder : String, fromFileName:String, desPath:String, listener: ResultListener<String>)
        {
            try {
                val uri = findDocumentUri(context, fromFolder, fromFileName)
                uri?.also { documentUri ->
                    BufferedInputStream(context.contentResolver.openInputStream(documentUri)).use { source ->
                        BufferedOutputStream(FileOutputStream(desPath)).use { destination ->
                            val buf = ByteArray(1024)

                            // read returns up to 1024 bytes per call and -1 at end of stream, and
                            // only the num bytes read are written. For example, a 2500-byte file
                            // may arrive as 1024, 1024 and 452 bytes.
                            while (true) {
                                val num = source.read(buf)
                                if (num < 0) {
                                    break
                                } else {
                                    destination.write(buf, 0, num)
                                }
                            }

                            destination.flush()
                        }
                    }
                }
                // With no document uri found there is no copy, so null is reported.
                listener.onResult(uri?.let { desPath })
            }
            catch (e : Exception)
            {
                listener.onResult(null)
            }
        }

        /**
         * Reports the document uri, or null when none is found. There is no try/catch here, so a
         * failing open, read or write throws to the caller and the listener is not called.
         */
        fun copyToUri(context: Context, fromPath: String, desFolder : String, desFileName:String, listener: ResultListener<Uri>)
        {
            val uri = findDocumentUri(context, desFolder, desFileName)
            uri?.also { documentUri ->
                BufferedInputStream(FileInputStream(fromPath)).use { source ->
                    BufferedOutputStream(context.contentResolver.openOutputStream(documentUri)).use { destination ->
                        val buf = ByteArray(1024)

                        while (true) {
                            val num = source.read(buf)
                            if (num < 0) {
                                break
                            } else {
                                destination.write(buf, 0, num)
                            }
                        }

                        destination.flush()
                    }
                }
            }
            listener.onResult(uri)
        }
    }

}
