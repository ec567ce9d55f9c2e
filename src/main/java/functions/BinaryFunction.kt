/*
 * Two-argument function contract: apply takes both values and returns R.
 */
package functions

interface BinaryFunction<in P1, in P2, out R> : Function<R> {
    fun apply(p1: P1, p2: P2): R
}
