/*
 * A fun interface with an operator invoke, so lambdas convert to it and callers write
 * predicate(it).
 */
package functions

fun interface UnaryFunction<in P1, out R> : Function<R> {
    operator fun invoke(p1: P1): R
}
