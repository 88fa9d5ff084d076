package app.callback

/**
 * A single abstract method, so a lambda can implement it; invoke allows plain call syntax.
 */
fun interface Function4<P1, P2, P3, P4, R> : Function<R> {

    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R

}
