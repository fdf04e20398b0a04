/*
 * Hosts a signing flow. It reads a token and an environment name from the launching intent, builds
 * the view model from them and renders a Compose flow. That flow's cancel, success and failure
 * callbacks each report to the SDK object, set an activity result and finish. When the flow asks
 * for the external signing step, the activity starts it by class name for a result and passes its
 * status, response XML and error message back into the view model. In non-debuggable apps a log
 * suppressor is muted just before that launch and unmuted on the result, on resume and on a failed
 * launch. Cached files whose names start with esign_ are deleted once the activity is finishing.
 */
package io.lorlavex.suresign.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import io.lorlavex.suresign.ESignContract
import io.lorlavex.suresign.ESignEnvironment
import io.lorlavex.suresign.LorlaVexESign
import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult
import io.lorlavex.suresign.ui.compose.ESignFlowApp
import io.lorlavex.suresign.ui.compose.ESignTheme
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel
import io.lorlavex.suresign.ui.viewmodels.ESignViewModelFactory
import io.lorlavex.suresign.utils.Constants
import io.lorlavex.suresign.utils.EMudhraLogSuppressor

/**
 * Host [Activity] for the e-sign flow. It owns the [ESignViewModel] and renders the Compose UI.
 *
 * Result contract: calls [io.lorlavex.suresign.LorlaVexESign.deliverSuccess] / `deliverFailure` /
 * `deliverCancelled` immediately before [finish].
 */
class ESignActivity : ComponentActivity() {

    /**
     * Lazy so the intent is read only after the activity is attached; an absent or unknown
     * environment name falls back to the sandbox address.
     */
    private val baseUrl: String by lazy { resolveBaseUrl() }
    /**
     * A missing token becomes an empty string rather than null, and it is passed to the factory
     * unchecked.
     */
    private val token: String by lazy {
        intent.getStringExtra(Constants.EXTRA_TOKEN).orEmpty()
    }
    /**
     * True when the host application was built debuggable; it gates the launch log line and the
     * muting of logs.
     */
    private val isHostAppDebuggable: Boolean by lazy {
        (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    /**
     * The factory receives the base address and token on first access, which happens when onCreate
     * composes the flow.
     */
    private val viewModel: ESignViewModel by viewModels { ESignViewModelFactory(baseUrl, token) }

    // Receives the eMudhra AAR's result and forwards it to the ViewModel.
    private val eMudhraLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            EMudhraLogSuppressor.unmute()
            // A cancelled or empty return gives null data, so all three values reach the view
            // model as null.
            val data = result.data
            viewModel.onEMudhraResult(
                data?.getStringExtra("status"),
                data?.getStringExtra("responseXML"),
                data?.getStringExtra("errorMsg"),
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // FLAG_SECURE: block screenshots and screen recording of the signing flow.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE,
        )
        // Failure uses RESULT_FIRST_USER, so a caller reading only the result code can tell it
        // apart from a cancel.
        setContent {
            ESignTheme {
                ESignFlowApp(
                    viewModel = viewModel,
                    onCancel = {
                        LorlaVexESign.deliverCancelled()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    },
                    onSuccess = { result ->
                        LorlaVexESign.deliverSuccess(result)
                        setResult(Activity.RESULT_OK, resultIntent(result))
                        finish()
                    },
                    onFailure = { error ->
                        LorlaVexESign.deliverFailure(error)
                        setResult(Activity.RESULT_FIRST_USER, errorIntent(error))
                        finish()
                    },
                ) { txnRef ->
                    launchEMudhraAAR(txnRef)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Unmuting here too means logging is restored whenever the activity comes back to the
        // foreground, not only through the result callback.
        EMudhraLogSuppressor.unmute()
    }

    /**
     * Deletes cached `esign_` files from the cache directory when the activity finishes.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Only when finishing, so a configuration-change restart keeps the cached files;
        // runCatching swallows any exception, and a null listing is skipped.
        if (isFinishing) {
            runCatching {
                cacheDir.listFiles { f ->
                    f.isFile && f.name.startsWith("esign_")
                }?.forEach { it.delete() }
            }
        }
    }

    /**
     * Starts the eMudhra AAR signing activity, looked up by class name so the AAR stays optional.
     */
    private fun launchEMudhraAAR(txnRef: String) {
        try {
            // If the class is absent, Class.forName throws ClassNotFoundException, which the catch
            // below turns into an error result.
            val cls = Class.forName("com.emudhra.emudhraesignaar.views.VerifyASPReqAndSign")
            val envMode = resolveEMudhraEnvMode()
            val launchIntent = Intent(this, cls).apply {
                putExtra("txnRef", txnRef)
                putExtra("envMode", envMode)
            }
            if (isHostAppDebuggable) {
                Log.d(TAG, "Launching eMudhra AAR: txnRef=$txnRef, envMode=$envMode")
            }
            // Muting is skipped in debuggable builds so that logs stay visible there.
            if (!isHostAppDebuggable) {
                EMudhraLogSuppressor.mute()
            }
            eMudhraLauncher.launch(launchIntent)
        } catch (e: Exception) {
            // Undo any mute made before the failed launch, then give the view model the same shape
            // of result the launcher would, with null status and XML.
            EMudhraLogSuppressor.unmute()
            viewModel.onEMudhraResult(null, null, "eMudhra signing is unavailable. Please try again.")
        }
    }

    private fun resolveBaseUrl(): String {
        // A run or test may point the SDK at another backend, such as a replacement on this machine.
        System.getProperty("io.lorlavex.suresign.BASE_URL")?.let { return it }
        val id = intent.getStringExtra(Constants.EXTRA_ENVIRONMENT)
            ?: ESignEnvironment.SANDBOX.name
        // valueOf throws on an unknown name and runCatching turns that into SANDBOX, so an id such
        // as "staging" resolves to the sandbox address.
        val env = runCatching { ESignEnvironment.valueOf(id) }.getOrDefault(ESignEnvironment.SANDBOX)
        return when (env) {
            ESignEnvironment.SANDBOX -> "https://esign-api-v2.example/"
            ESignEnvironment.PRODUCTION -> "https://prod-esign-api-v2.example/"
        }
    }

    private fun resolveEMudhraEnvMode(): String {
        val id = intent.getStringExtra(Constants.EXTRA_ENVIRONMENT)
            ?: ESignEnvironment.SANDBOX.name
        // Same parsing as resolveBaseUrl, so the mode always agrees with the base address: SANDBOX
        // gives "1" and PRODUCTION gives "2".
        val env = runCatching { ESignEnvironment.valueOf(id) }.getOrDefault(ESignEnvironment.SANDBOX)
        return when (env) {
            ESignEnvironment.SANDBOX -> "1"
            ESignEnvironment.PRODUCTION -> "2"
        }
    }

    /**
     * The extras mirror the result fields one to one, so a caller using only the activity result
     * still gets them.
     */
    private fun resultIntent(result: ESignResult) = Intent().apply {
        putExtra(ESignContract.EXTRA_RESULT_STATUS, result.status)
        putExtra(ESignContract.EXTRA_RESULT_CLIENT_ID, result.clientId)
        putExtra(ESignContract.EXTRA_RESULT_SIGNER_ID, result.signerId)
    }

    private fun errorIntent(error: ESignError) = Intent().apply {
        putExtra(ESignContract.EXTRA_RESULT_ERROR_CODE, error.code)
        putExtra(ESignContract.EXTRA_RESULT_ERROR_MESSAGE, error.message)
    }

    private companion object {
        private const val TAG = "LorlaVexESign"
    }
}
