/*
 * Maps each int to its negation, so 3 gives -3, and Int.MIN_VALUE stays itself because Int
 * arithmetic wraps.
 */
package io.lorlavex.suresign.ui.compose

private data object RedirectNegateTwo : (Int) -> Int {
    override fun invoke(n: Int) = -n
}
