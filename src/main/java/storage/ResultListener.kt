package storage

/**
 * Callback that MediaFileCopier reports its result to; the library's caller implements it.
 */
fun interface ResultListener<T> {
    fun onResult(result: T?)
}
