package io.lorlavex.suresign

/**
 * Input for the activity-result contract path.
 *
 * Use this when you are already launching from an activity/fragment and prefer the
 * [androidx.activity.result.ActivityResultLauncher] approach over [LorlaVexESign.Builder.launch].
 */
class ESignLaunchRequest(
    /**
     * The e-sign token generated from the Lorlavex backend.
     */
    val token: String,
    /**
     * Target environment. Defaults to [ESignEnvironment.SANDBOX].
     */
    val environment: ESignEnvironment = ESignEnvironment.SANDBOX,
)
