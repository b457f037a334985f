/*
 * Runs PreferencesStore and MediaFileCopier against a temporary folder served as a document tree.
 * pickTree stands in for the user picking a tree. Each copy test then checks both the listener's
 * result and the files on disk.
 */
package storage

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.FolderDocumentsProvider
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val context: Context = RuntimeEnvironment.getApplication()

    // Saves a new folder as the picked tree, as the app does, and returns the folder.
    private fun pickTree(): File {
        val tree = tmp.newFolder()
        PreferencesStore.saveString(StorageConfig.getTreeFolder(), FolderDocumentsProvider.serve(tree).toString(), context)
        return tree
    }

    @Test
    fun settingIsSavedAndReadBack() {
        PreferencesStore.saveString("colour", "blue", context)
        assertEquals("blue", PreferencesStore.readString("colour", context))
    }

    @Test
    fun blankKeyReadsNullAndNullOrBlankValueKeepsTheStoredOne() {
        // A blank key is not kept, so reading it back gives null.
        PreferencesStore.saveString(" ", "x", context)
        assertNull(PreferencesStore.readString(" ", context))
        PreferencesStore.saveString("size", "big", context)
        // Neither a null value nor a blank one replaces "big", which was saved earlier.
        PreferencesStore.saveString("size", null, context)
        PreferencesStore.saveString("size", " ", context)
        assertEquals("big", PreferencesStore.readString("size", context))
    }

    @Test
    fun copyToUriLandsInCardInBoxFolderAndGivesItsUri() {
        val tree = pickTree()
        val source = tmp.newFile().apply { writeText("card") }
        var result: Uri? = null
        // The assertions straight after this call expect the listener to have run by the time
        // copyToUri returns.
        MediaFileCopier.copyToUri(context, source.path, "photos", "a.jpg") { result = it }
        val landed = File(tree, "CardInBox/photos/a.jpg")
        assertEquals("card", landed.readText())
        // The served tree uses a file's path as its document id, so the id in the returned uri
        // must equal the landed file's path.
        assertEquals(landed.path, DocumentsContract.getDocumentId(result))
    }

    @Test
    fun withNoTreeSavedBothCopiesGiveNull() {
        pickTree()
        // Removing the key from the "default" preferences file leaves no tree saved, even though
        // pickTree has just saved one.
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().remove(StorageConfig.getTreeFolder()).commit()
        // Both results start as non-null values, so assertNull can only pass if each listener was
        // actually called with null.
        var toResult: Uri? = Uri.EMPTY
        var fromResult: String? = "unset"
        MediaFileCopier.copyToUri(context, tmp.newFile().path, "photos", "a.jpg") { toResult = it }
        MediaFileCopier.copyFromUri(context, "photos", "a.jpg", File(tmp.root, "a.jpg").path) { fromResult = it }
        assertNull(toResult)
        assertNull(fromResult)
    }

    @Test
    fun copyToUriOfMissingSourceThrowsToTheCaller() {
        pickTree()
        // A missing source file is not reported through the listener; the exception reaches the
        // caller.
        assertThrows(FileNotFoundException::class.java) {
            MediaFileCopier.copyToUri(context, File(tmp.root, "none").path, "photos", "a.jpg") {}
        }
    }

    @Test
    fun copyFromUriCopiesTheDocumentToThePath() {
        val tree = pickTree()
        // The document is put straight into the served folder, so copyFromUri must find it through
        // the tree's CardInBox/photos path.
        File(tree, "CardInBox/photos").mkdirs()
        File(tree, "CardInBox/photos/b.jpg").writeText("box")
        val dest = File(tmp.root, "b.jpg")
        var result: String? = null
        MediaFileCopier.copyFromUri(context, "photos", "b.jpg", dest.path) { result = it }
        assertEquals(dest.path, result)
        assertEquals("box", dest.readText())
    }

    @Test
    fun copyFromUriOfMissingDocumentGivesAnEmptyCopy() {
        pickTree()
        val dest = File(tmp.root, "c.jpg")
        // Even with no such document, the destination file is still created, with zero bytes.
        MediaFileCopier.copyFromUri(context, "photos", "c.jpg", dest.path) {}
        assertEquals(0L, dest.length())
        assertTrue(dest.exists())
    }

    @Test
    fun copyFromUriToUnwritablePathGivesNull() {
        pickTree()
        var result: String? = "unset"
        // The parent folders "no/dir" do not exist, so the destination cannot be written and the
        // listener is given null.
        MediaFileCopier.copyFromUri(context, "photos", "d.jpg", File(tmp.root, "no/dir/d.jpg").path) { result = it }
        assertNull(result)
    }
}
