/*
 * Bridges LocationManager callbacks to a suspended coroutine. The listener resumes a
 * CancellableContinuation with the first location update, turning a mocked location into null, or
 * resumes it with null when the provider is disabled, removing its updates either way. The
 * canceller shares the same manager and listener instance and removes its updates on cancellation.
 * awaitLocationFix joins the two to get one fix from the GPS or network provider.
 */
package io.lorlavex.suresign.ui.compose

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/** Resumes with a non-mocked location, or null when the provider is disabled or the location is mocked. */
private class LocationFixListener(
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
            locationManager.removeUpdates(this)
            continuation.resume(null)
        }
    }
}

/** Removes the location listener's updates when the continuation is cancelled. */
private class LocationUpdatesCanceller(
    private val locationManager: LocationManager,
    private val listener: LocationFixListener,
) : (Throwable?) -> Unit {
    /**
     * The cause is ignored, so updates are removed whatever the reason for cancellation.
     */
    override fun invoke(cause: Throwable?) {
        locationManager.removeUpdates(listener)
    }
}

/**
 * One fix from the first enabled provider of GPS and network that the app may use, delivered on the
 * main looper; null when neither is enabled, the provider turns off or the fix is mocked. The
 * caller must hold a location permission.
 */
@SuppressLint("MissingPermission")
internal suspend fun LocationManager.awaitLocationFix(): Location? {
    // getProviders(true) lists only the enabled providers this app has permission for.
    val enabled = getProviders(true)
    val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .firstOrNull { it in enabled } ?: return null
    return suspendCancellableCoroutine { continuation ->
        val listener = LocationFixListener(continuation, this)
        continuation.invokeOnCancellation(LocationUpdatesCanceller(this, listener))
        requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
    }
}
