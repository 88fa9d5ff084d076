/*
 * Adds a displayName string to elements that are both SessionInfo and DescriptorElement.
 */
package app.descriptor

interface NamedElement<out T> : SessionInfo, DescriptorElement {
    val displayName: String
}
