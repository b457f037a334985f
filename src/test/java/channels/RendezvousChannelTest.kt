/*
 * Checks that three sends succeed with no receiver, that a send after close reports closed, and
 * that the queued values are still received in order.
 */
package channels

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RendezvousChannelTest {
    @Test
    fun sendsNeverSuspendAndQueueDrainsInOrderAfterClose() = runBlocking {
        val channel = RendezvousChannel<Int>(null)
        for (i in 1..3) assertTrue(channel.trySend(i).isSuccess)
        channel.close()
        // A send made after close is refused, yet the three values sent before it stay receivable.
        assertTrue(channel.trySend(4).isClosed)
        assertEquals(listOf(1, 2, 3), List(3) { channel.receive() })
        assertTrue(channel.receiveCatching().isClosed)
    }
}
