/*
 * Lists the flow's navigation destinations as route patterns, and the two with placeholders have
 * create helpers that fill them in.
 */
package io.lorlavex.suresign.ui.compose

import android.net.Uri

internal sealed class ESignRoute(val route: String) {

    data object AuthSelection : ESignRoute("auth_selection")
    data object Otp : ESignRoute("otp/{type}") {
        fun create(type: ESignOtpType): String = "otp/${type.routeValue}"
    }
    data object LocationVerification : ESignRoute("location_verification")
    data object Elements : ESignRoute("elements")
    data object Signature : ESignRoute("signature/{fieldId}") {
        /**
         * The id is percent-encoded so that characters such as slashes stay inside one segment,
         * for example "a/b" becomes "signature/a%2Fb".
         */
        fun create(fieldId: String): String = "signature/${Uri.encode(fieldId)}"
    }
    data object PendingRetry : ESignRoute("pending_retry")

    data object Session : ESignRoute("session")
    data object Redirect : ESignRoute("redirect")
}
