/*
 * Bridges LocationManager callbacks to a suspended coroutine. The listener resumes a
 * CancellableContinuation with the first location update, turning a mocked location into null, or
 * resumes it with null when the provider is disabled. The canceller shares the same manager and
 * listener instance and removes its updates on cancellation.
 */
package io.lorlavex.suresign.ui.compose

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Resumes with a non-mocked location, or null when the provider is disabled or the location is mocked. */
private class LastKnownLocationListener(
    private val continuation: CancellableContinuation<Location?>,
    private val locationManager: LocationManager,
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        // The isActive check lets only the first callback resume, since resuming a continuation
        // twice throws.
        if (continuation.isActive) {
            // Updates are removed before resuming, so later fixes stop reaching a finished
            // continuation.
            locationManager.removeUpdates(this)
            continuation.resume(location.takeUnless { it.isMocked() })
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(
        provider: String,
        status: Int,
        extras: Bundle?,
    ) {
    }

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {
        if (continuation.isActive) {
            continuation.resume(null)
        }
    }
}

/** Removes the location listener's updates when the continuation is cancelled. */
private class LocationUpdatesCanceller(
    private val locationManager: LocationManager,
    private val listener: LastKnownLocationListener,
) : (Throwable?) -> Unit {
    /**
     * The cause is ignored, so updates are removed whatever the reason for cancellation.
     */
    override fun invoke(cause: Throwable?) {
        locationManager.removeUpdates(listener)
    }
}
