package app.descriptor

/**
 * Marker supertype of the descriptor shapes; it declares no members.
 */
interface Descriptor
