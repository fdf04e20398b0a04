package io.lorlavex.suresign

/**
 * Specifies which Lorlavex backend environment the SDK should target.
 *
 * - [SANDBOX]: Use for development and testing.
 * - [PRODUCTION]: Use for live signing sessions.
 */
enum class ESignEnvironment { SANDBOX, PRODUCTION }
