/*
 * A function object of type (Int) -> Int that returns its argument unchanged, so 7 gives 7.
 */
package io.lorlavex.suresign.ui.compose

private data object RedirectIdentity : (Int) -> Int {
    override fun invoke(n: Int) = n
}
