/*
 * Works as an (Int) -> Int function value; 5 yields -5.
 */
package io.lorlavex.suresign.ui.compose

/** Negates an int. */
private data object RedirectNegateOne : (Int) -> Int {
    override fun invoke(n: Int) = -n
}
