/*
 * Stands in for the eMudhra signer activity that ESignActivity starts by class name: three buttons
 * answer with a signed (status 1), pending (status 2) or cancelled result for the given txnRef.
 */
package com.emudhra.emudhraesignaar.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class VerifyASPReqAndSign : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val txn = intent.getStringExtra("txnRef").orEmpty()
        val env = intent.getStringExtra("envMode").orEmpty()
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(this).apply { text = "eMudhra stand-in\ntxn $txn (env $env)" })
        fun button(label: String, onClick: () -> Unit) = layout.addView(Button(this).apply {
            text = label
            tag = label
            setOnClickListener { onClick(); finish() }
        })
        button(SIGN) { answer(RESULT_OK, "1", txn) }
        button(PENDING) { answer(RESULT_OK, "2", txn) }
        button(BACK_OUT) {
            setResult(RESULT_CANCELED, Intent()
                .putExtra("status", "0")
                .putExtra("errorMsg", "Signing was cancelled by the signer."))
        }
        setContentView(layout)
    }

    private fun answer(code: Int, status: String, txn: String) {
        val safeTxn = txn.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
        val err = if (status == "1") "NA" else "Pending"
        // Every answer carries the same fixed DocSignature text, computed from neither the
        // document hash nor any key. The reply is shaped like a signed response without holding a
        // signature.
        val xml = """<?xml version="1.0" encoding="UTF-8"?><EsignResp ver="2.1" status="$status" """ +
            """ts="${java.time.Instant.now()}" txn="$safeTxn" resCode="${System.nanoTime()}" errCode="$err" errMsg="$err">""" +
            "<Signatures><DocSignature id=\"1\" sigHashAlgorithm=\"SHA256\">U1RVQg==</DocSignature></Signatures></EsignResp>"
        val b64 = Base64.encodeToString(xml.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        setResult(code, Intent().putExtra("status", status).putExtra("responseXML", b64))
    }

    companion object {
        const val SIGN = "Sign"
        const val PENDING = "Leave pending"
        const val BACK_OUT = "Back out"
    }
}
