package app.kotlin

/**
 * A stub container for a Java class when Kotlin reflection is not available.
 */
private class ClassContainer(override val jClass: Class<*>, moduleName: String) : ClassOwner {
    /**
     * Equality and hash use jClass only; moduleName is ignored.
     */
    override fun equals(other: Any?): Boolean = other is ClassContainer && jClass == other.jClass
    override fun hashCode(): Int = jClass.hashCode()
    override fun toString(): String = "$jClass (Kotlin reflection is not available)"
}
