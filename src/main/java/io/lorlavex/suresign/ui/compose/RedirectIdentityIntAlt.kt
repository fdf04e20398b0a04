package io.lorlavex.suresign.ui.compose

/** Returns its argument unchanged. */
internal val redirectIdentityIntAlt: (Int) -> Int = { it }
