/*
 * Holds one process-wide callback for a signing session. Builder.launch checks its settings,
 * stores its callback in this singleton and starts ESignActivity with token and environment
 * extras. The internal deliver functions clear the stored callback and then hand it the outcome,
 * so each registration receives at most one outcome, and a session that the callback itself
 * launches keeps its own registration. A second launch before any outcome replaces
 * the first callback, and the first one is never called. Because the callback is held statically,
 * it stays alive until an outcome is delivered, whatever happens to the launching context.
 */
package io.lorlavex.suresign

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult
import io.lorlavex.suresign.ui.ESignActivity
import io.lorlavex.suresign.utils.Constants

/**
 * Public entry point for the LorlaVex eSign SDK.
 *
 * Use the fluent builder API to configure and launch a signing session:
 *
 * ```kotlin
 * LorlaVexESign.Builder(context)
 *     .setToken("your-token")
 *     .setEnvironment(ESignEnvironment.SANDBOX)
 *     .setCallback(object : ESignCallback {
 *         override fun onSuccess(result: ESignResult) { ... }
 *         override fun onFailure(error: ESignError) { ... }
 *         override fun onCancelled() { ... }
 *     })
 *     .launch()
 * ```
 */
object LorlaVexESign {

    @Volatile
    private var callback: ESignCallback? = null

    /** Clears any registered callback, then delivers a success outcome to it. */
    internal fun deliverSuccess(result: ESignResult) {
        // Clearing before delivery releases the host's callback object, keeps a later deliver
        // call from reaching it a second time, and leaves in place a callback that a launch from
        // inside onSuccess registers.
        val registered = callback
        clearCallback()
        // If nothing is registered, because no launch happened or an outcome was already
        // delivered, the ?. call does nothing.
        registered?.onSuccess(result)
    }

    /** Clears any registered callback, then delivers a failure outcome to it. */
    internal fun deliverFailure(error: ESignError) {
        val registered = callback
        clearCallback()
        registered?.onFailure(error)
    }

    /**
     * Fluent builder for configuring and launching a signing session.
     *
     * @param context The calling [Context]. An Activity is preferred; if a generic Context is
     *   passed, [Intent.FLAG_ACTIVITY_NEW_TASK] is added automatically.
     */
    class Builder(private val context: Context) {

        /**
         * The empty default makes launch fail its require check until setToken supplies a
         * non-blank value.
         */
        private var token: String = ""
        private var environment: ESignEnvironment = ESignEnvironment.SANDBOX
        /**
         * The builder's own copy is written to the singleton field only inside launch, so calling
         * setCallback by itself registers nothing.
         */
        private var callback: ESignCallback? = null

        /**
         * Sets the e-sign token obtained from the Lorlavex backend.
         *
         * @param token The token string. Must not be blank when [launch] is called.
         * @return This builder for chaining.
         */
        fun setToken(token: String): Builder = apply {
            this.token = token
        }

        /**
         * Sets the target environment.
         *
         * @param env [ESignEnvironment.SANDBOX] or [ESignEnvironment.PRODUCTION].
         * @return This builder for chaining.
         */
        fun setEnvironment(env: ESignEnvironment): Builder = apply {
            this.environment = env
        }

        /**
         * Sets the callback that receives the signing outcome.
         *
         * @param callback Implementation of [ESignCallback].
         * @return This builder for chaining.
         */
        fun setCallback(callback: ESignCallback): Builder = apply {
            this.callback = callback
        }

        /**
         * Validates the configuration and launches [ESignActivity].
         *
         * @throws IllegalArgumentException if [token] is blank or [callback] is not set.
         */
        fun launch() {
            // isNotBlank also rejects whitespace-only tokens. Both checks throw
            // IllegalArgumentException before the singleton is touched, so a failed launch leaves
            // any earlier callback in place.
            require(token.isNotBlank()) {
                "LorlaVexESign: token must not be blank. Call setToken() before launch()."
            }
            requireNotNull(callback) {
                "LorlaVexESign: callback must not be null. Call setCallback() before launch()."
            }

            // The LorlaVexESign qualifier is needed because a bare callback here would mean the
            // builder's own property. The callback is stored before startActivity, so it is
            // already in place when the activity reports an outcome.
            LorlaVexESign.callback = callback

            val intent = Intent(context, ESignActivity::class.java).apply {
                // These extra keys and the enum-name format match ESignContract.createIntent, so
                // ESignActivity receives the same input from both launch paths.
                putExtra(Constants.EXTRA_TOKEN, token)
                putExtra(Constants.EXTRA_ENVIRONMENT, environment.name)
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }

    /** Clears any registered callback, then delivers a cancelled outcome to it. */
    internal fun deliverCancelled() {
        // Follows the same clear-then-deliver order as deliverSuccess and deliverFailure.
        val registered = callback
        clearCallback()
        registered?.onCancelled()
    }

    /**
     * Only the deliver functions call this; launch is the only place that sets a new callback.
     */
    private fun clearCallback() {
        callback = null
    }
}
