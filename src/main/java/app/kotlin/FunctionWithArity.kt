package app.kotlin

/**
 * A function type with the known [arity], that is, the number of parameters.
 */
interface FunctionWithArity<out R> : Function<R> {
    val arity: Int
}
