/*
 * Turns an ESignLaunchRequest into the intent that starts ESignActivity, and turns that activity's
 * result code and extras back into an ESignOutcome. createIntent writes the token and environment
 * under the same extra keys that LorlaVexESign.Builder.launch uses, so the activity is started the
 * same way by either path. parseResult maps RESULT_OK to Success, the failure code to Failure and
 * every other code to Cancelled. The companion keys must match the ones used by the code that sets
 * the activity's result.
 */
package io.lorlavex.suresign

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult
import io.lorlavex.suresign.ui.ESignActivity
import io.lorlavex.suresign.utils.Constants

/**
 * An [ActivityResultContract] that launches [ESignActivity] and returns an [ESignOutcome].
 *
 * Use this contract with [androidx.activity.result.ActivityResultLauncher] instead of
 * [LorlaVexESign.Builder.launch] when you are already calling it from an activity or fragment with
 * [androidx.activity.result.registerForActivityResult]. It avoids manual [onActivityResult] wiring.
 *
 * Example using Activity Result API:
 * ```kotlin
 * val esignLauncher = registerForActivityResult(ESignContract()) { outcome ->
 *     when (outcome) {
 *         is ESignOutcome.Success -> { ... }
 *         is ESignOutcome.Failure -> { ... }
 *         is ESignOutcome.Cancelled -> { ... }
 *     }
 * }
 * esignLauncher.launch(ESignLaunchRequest(token = "your-token"))
 * ```
 */
class ESignContract : ActivityResultContract<ESignLaunchRequest, ESignOutcome>() {

    /**
     * RESULT_FIRST_USER is the first result code Android leaves for app use, so the failure code
     * cannot clash with RESULT_OK or RESULT_CANCELED.
     */
    companion object {
        /** Result code used for non-success failure outcomes delivered via [Activity.setResult]. */
        const val RESULT_CODE_FAILURE = Activity.RESULT_FIRST_USER

        /** Intent extra key carrying the terminal eSign status string. */
        const val EXTRA_RESULT_STATUS = "io.lorlavex.suresign.RESULT_STATUS"

        /** Intent extra key carrying the client ID on a successful eSign completion. */
        const val EXTRA_RESULT_CLIENT_ID = "io.lorlavex.suresign.RESULT_CLIENT_ID"

        /** Intent extra key carrying the signer ID on a successful eSign completion. */
        const val EXTRA_RESULT_SIGNER_ID = "io.lorlavex.suresign.RESULT_SIGNER_ID"

        /** Intent extra key carrying the failure error code. */
        const val EXTRA_RESULT_ERROR_CODE = "io.lorlavex.suresign.RESULT_ERROR_CODE"

        /** Intent extra key carrying the failure error message. */
        const val EXTRA_RESULT_ERROR_MESSAGE = "io.lorlavex.suresign.RESULT_ERROR_MESSAGE"
    }

    override fun createIntent(context: Context, input: ESignLaunchRequest): Intent {
        return Intent(context, ESignActivity::class.java).apply {
            putExtra(Constants.EXTRA_TOKEN, input.token)
            // The enum is sent by name, so the environment travels as a plain string such as
            // "SANDBOX".
            putExtra(Constants.EXTRA_ENVIRONMENT, input.environment.name)
            // Starting an activity from a non-Activity context, such as an Application, requires
            // FLAG_ACTIVITY_NEW_TASK. An Activity context keeps the new screen in the caller's
            // task.
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ESignOutcome {
        // Any code other than RESULT_OK or RESULT_CODE_FAILURE becomes Cancelled. This includes
        // RESULT_CANCELED, which Android returns when the activity finishes without setting a
        // result.
        return when (resultCode) {
            Activity.RESULT_OK -> {
                // A missing intent or a missing extra gives an empty string, not null. Success
                // therefore always carries non-null fields, though they may be empty.
                val status = intent?.getStringExtra(EXTRA_RESULT_STATUS).orEmpty()
                val clientId = intent?.getStringExtra(EXTRA_RESULT_CLIENT_ID).orEmpty()
                val signerId = intent?.getStringExtra(EXTRA_RESULT_SIGNER_ID).orEmpty()
                ESignOutcome.Success(
                    result = ESignResult(
                        status = status,
                        clientId = clientId,
                        signerId = signerId,
                    ),
                )
            }
            RESULT_CODE_FAILURE -> {
                // Missing failure extras fall back to fixed defaults, so Failure always carries a
                // usable code and message.
                val errorCode = intent?.getStringExtra(EXTRA_RESULT_ERROR_CODE) ?: ESignError.CODE_UNKNOWN
                val errorMessage = intent?.getStringExtra(EXTRA_RESULT_ERROR_MESSAGE)
                    ?: "An unexpected error occurred."
                ESignOutcome.Failure(
                    error = ESignError(code = errorCode, message = errorMessage),
                )
            }
            else -> ESignOutcome.Cancelled
        }
    }
}
