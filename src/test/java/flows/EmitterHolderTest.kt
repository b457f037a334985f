/*
 * Checks that values passed to EmitterHolder.emitter from inside a flow builder reach the
 * collector in order, whatever their type.
 */
package flows

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class EmitterHolderTest {
    @Test
    fun emitterEmitsIntoTheCollector() = runBlocking {
        val emitted = flow<Any?> {
            EmitterHolder.emitter(this, "a")
            EmitterHolder.emitter(this, 1)
        }.toList()
        assertEquals(listOf("a", 1), emitted)
    }
}
