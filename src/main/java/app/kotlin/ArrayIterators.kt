/*
 * Wraps an array in a forward iterator without copying it.
 */
package app.kotlin

fun <T> arrayIterator(array: Array<T>): Iterator<T> = ArrayIterator(array)
