package flows

import kotlinx.coroutines.flow.FlowCollector

object EmitterHolder {
    /**
     * This unbound emit reference can be called as a plain suspend function value.
     */
    val emitter: suspend (FlowCollector<Any?>, value : Any?) -> Unit = FlowCollector<Any?>::emit
}
