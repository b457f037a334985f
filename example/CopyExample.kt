/*
 * Copies a file given on the command line into a local folder served as a document tree and back
 * out beside itself, printing each listener result. It then passes the file's lines through a
 * RendezvousChannel into a flow and prints what the flow collected.
 */
package example

import channels.RendezvousChannel
import flows.EmitterHolder
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.MediaFileCopier
import storage.PreferencesStore
import storage.StorageConfig
import stubs.FolderDocumentsProvider
import java.io.File

/**
 * Example, not a test: mvn -q test -Dtest=CopyExample -Dfile=PATH -Dfolder=NAME
 * copies the file into target/example-tree/CardInBox/NAME, back out beside it, and sends its lines
 * through the channel into a flow.
 */
@RunWith(RobolectricTestRunner::class)
class CopyExample {
    @Test
    fun run() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val file = File(System.getProperty("file"))
        val folder = System.getProperty("folder", "example")
        val tree = File("target/example-tree").apply { mkdirs() }
        // Saving the served tree's uri under the tree-folder key is what lets both MediaFileCopier
        // calls below find a picked tree.
        PreferencesStore.saveString(StorageConfig.getTreeFolder(), FolderDocumentsProvider.serve(tree).toString(), context)

        MediaFileCopier.copyToUri(context, file.path, folder, file.name) { println("copied in: $it") }
        // The copy coming back out is written next to the source, with ".copy" added to its name.
        val back = File(file.path + ".copy")
        MediaFileCopier.copyFromUri(context, folder, file.name, back.path) { println("copied out: $it, ${back.length()} bytes") }

        // Every line is sent in this same coroutine before anything receives, so this order only
        // finishes if send never waits for a receiver.
        val channel = RendezvousChannel<String>(null)
        file.readLines().forEach { channel.send(it) }
        // Closing ends the for loop over the channel once the queued lines are read; without it,
        // toList would never return.
        channel.close()
        val collected = flow<Any?> { for (line in channel) EmitterHolder.emitter(this, line) }.toList()
        println("flow collected: $collected")
    }
}
