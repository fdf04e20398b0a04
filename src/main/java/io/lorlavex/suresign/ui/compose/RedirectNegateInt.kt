package io.lorlavex.suresign.ui.compose

/** Returns the negated argument. */
internal val redirectNegateInt: (Int) -> Int = { -it }
