/*
 * Maps an offset to minus a third of it, truncated toward zero: 1000 gives -333.
 */
package io.lorlavex.suresign.ui.compose

internal class NegativeThirdOffset : (Int) -> Int {
    override fun invoke(offset: Int): Int {
        return -offset / 3
    }
}
