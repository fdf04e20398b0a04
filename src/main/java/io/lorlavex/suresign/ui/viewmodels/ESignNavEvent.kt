/*
 * Navigation events a view model emits to move between screens; the status poller ends each run by
 * emitting ToPendingRetry, ToRedirectScreen, Finished or FatalError.
 */
package io.lorlavex.suresign.ui.viewmodels

import io.lorlavex.suresign.data.models.ESignError

sealed class ESignNavEvent {
    object ToSmsOtp : ESignNavEvent()
    object ToEmailOtp : ESignNavEvent()
    object ToElementsCollection : ESignNavEvent()
    object ToAuthSelection : ESignNavEvent()
    object ToPendingRetry : ESignNavEvent()
    object ToLocationVerification : ESignNavEvent()
    object ToRedirectScreen : ESignNavEvent()
    data class ToEMudhraAAR(val txnRef: String) : ESignNavEvent()
    /**
     * The status poller sets status to "success" or "cancelled" and takes both ids from
     * currentSessionIds.
     */
    data class Finished(val status: String, val clientId: String, val signerId: String) : ESignNavEvent()
    data class FatalError(val error: ESignError) : ESignNavEvent()
}
