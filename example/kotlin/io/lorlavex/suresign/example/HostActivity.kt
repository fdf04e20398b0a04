/*
 * A host app's part of the integration, and no more: it builds the SDK's launcher with a token and
 * a callback and starts the signing flow.
 */
package io.lorlavex.suresign.example

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import io.lorlavex.suresign.ESignCallback
import io.lorlavex.suresign.ESignEnvironment
import io.lorlavex.suresign.LorlaVexESign
import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult

class HostActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LorlaVexESign.Builder(this)
            .setToken(intent.getStringExtra(EXTRA_TOKEN) ?: "demo-token")
            .setEnvironment(ESignEnvironment.SANDBOX)
            .setCallback(object : ESignCallback {
                override fun onSuccess(result: ESignResult) = report("success: $result")
                override fun onFailure(error: ESignError) = report("failure: $error")
                override fun onCancelled() = report("cancelled")
            })
            .launch()
    }

    private fun report(outcome: String) {
        Log.i("HostActivity", "eSign outcome: $outcome")
        println("eSign outcome: $outcome")
    }

    companion object {
        const val EXTRA_TOKEN = "token"
    }
}
