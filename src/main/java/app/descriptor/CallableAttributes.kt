/*
 * Adds external, infix, inline and operator flags to a KCallable that is also a CallableElement.
 */
package app.descriptor

import kotlin.reflect.KCallable

interface CallableAttributes<out R> : CallableElement<R>, KCallable<R> {
    val isExternal: Boolean
    val isInfix: Boolean
    val isInline: Boolean
    val isOperator: Boolean
    override val isSuspend: Boolean
}
