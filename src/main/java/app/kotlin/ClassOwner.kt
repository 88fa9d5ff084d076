/*
 * Descriptor that also exposes the Java class it is tied to.
 */
package app.kotlin

import app.descriptor.Descriptor

internal interface ClassOwner : Descriptor {
    val jClass: Class<*>
}
