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
                )
            )
            // Every later step uses ?., so a null tree or folder makes this return null instead of
            // throwing.
            val pickedDir: DocumentFile? =
                DocumentFile.fromTreeUri(
                    context,
                    uriTree
                )

            // Each level is looked up again after creating it, so new and existing entries come
            // from the same findFile call.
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

            val desFile = destFolder?.findFile(fileName)

            return desFile?.uri
        }

        /**
         * Copies CardInBox/fromFolder/fromFileName into desPath. A missing source is created empty
         * first, so the copy is empty. Any exception reports null to the listener.
         */
        fun copyFromUri(context: Context, fromFolder : String, fromFileName:String, desPath:String, listener: ResultListener<String>)
        {
            try {
                val uri = findDocumentUri(context, fromFolder, fromFileName)
                uri?.also { documentUri ->
                    var source = BufferedInputStream(context.contentResolver.openInputStream(documentUri))
                    val destination = BufferedOutputStream(FileOutputStream(desPath))
                    // The copy goes in 1024-byte chunks. read returns -1 at end of stream, which
                    // ends the loop.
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
                    destination.close()
                    source.close()
                }
                // This is reached even when no document uri was found, so desPath is reported
                // without a copy.
                listener.onResult(desPath)
            }
            catch (e : Exception)
            {
                listener.onResult(null)
            }
        }

        /**
         * There is no try/catch here, so I/O errors reach the caller, not the listener. A null uri
         * is passed on as is.
         */
        fun copyToUri(context: Context, fromPath: String, desFolder : String, desFileName:String, listener: ResultListener<Uri>)
        {
            val uri = findDocumentUri(context, desFolder, desFileName)
            uri?.also { documentUri ->
                var source = BufferedInputStream(FileInputStream(fromPath))
                val destination = BufferedOutputStream(context.contentResolver.openOutputStream(documentUri))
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
                destination.close()
                source.close()
            }
            listener.onResult(uri)
        }
    }

}
