package io.lorlavex.suresign.ui.compose

/** Returns its argument unchanged. */
internal val redirectIdentityInt: (Int) -> Int = { it }
