/*
 * Zero-argument function contract: call takes nothing and returns a value of R.
 */
package functions

interface NullaryFunction<out R> : Function<R> {
    fun call(): R
}
