/*
 * The location step, through ESignActivity against the backend replacement: a device fix from
 * Robolectric's location manager is sent and the flow goes on; a mocked fix sends nothing; an ip
 * source sends no coordinates.
 */
package io.lorlavex.suresign

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import io.lorlavex.suresign.ui.viewmodels.ESignUiState
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLocationManager
import org.robolectric.shadows.ShadowLooper

class LocationFlowTest : FlowTest() {

    private fun stepShown() = compose.onAllNodesWithText("Verify your location").fetchSemanticsNodes().isNotEmpty()

    /** The view model shows the check for at least 1.2 s (a delay on the main looper) before the flow proceeds. */
    private fun waitUntilStepLeft() = waitUntil {
        ShadowLooper.idleMainLooper(200, MILLISECONDS)
        !stepShown()
    }

    /** Opens a device-location step with the permission granted, until it waits for a GPS fix. */
    private fun openDeviceStep(): ShadowLocationManager {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        launch(session("verify_mobile" to false, "verify_location" to true, "location_source" to "device"))
        lateinit var manager: ShadowLocationManager
        scenario.onActivity { manager = shadowOf(it.getSystemService(LocationManager::class.java)) }
        manager.setProviderEnabled(GPS_PROVIDER, true)
        waitUntil { manager.getLocationRequests(GPS_PROVIDER).isNotEmpty() }
        return manager
    }

    private fun fix(mocked: Boolean) = Location(GPS_PROVIDER).apply {
        latitude = 12.9716
        longitude = 77.5946
        accuracy = 5f
        time = System.currentTimeMillis()
        isMock = mocked
    }

    @Test
    fun deviceFixIsVerifiedAndTheFlowGoesOn() {
        openDeviceStep().simulateLocation(fix(mocked = false))
        waitUntil { backend.lastLatitude != null }
        assertEquals(12.9716, backend.lastLatitude!!, 1e-9)
        assertEquals(77.5946, backend.lastLongitude!!, 1e-9)
        waitUntilStepLeft()
        assertTrue(outcomes.isEmpty())
    }

    @Test
    fun mockedFixSendsNothingAndShowsTheError() {
        val manager = openDeviceStep()
        // Any verify-location call would first set Loading, so recording the states shows none began.
        val states = mutableListOf<ESignUiState>()
        scenario.onActivity { ViewModelProvider(it)[ESignViewModel::class.java].uiState.observeForever(states::add) }
        states.clear()
        manager.simulateLocation(fix(mocked = true))
        waitForText("Could not read a genuine device location")
        assertTrue(manager.getLocationRequests(GPS_PROVIDER).isEmpty())
        ShadowLooper.idleMainLooper(2_000, MILLISECONDS)
        assertEquals(emptyList<ESignUiState>(), states)
        assertNull(backend.lastLatitude)
        assertTrue(stepShown())
    }

    @Test
    fun providerTurnedOffWhileWaitingStopsListeningAndShowsTheError() {
        val manager = openDeviceStep()
        manager.setProviderEnabled(GPS_PROVIDER, false)
        waitForText("Could not read a genuine device location")
        assertTrue(manager.getLocationRequests(GPS_PROVIDER).isEmpty())
        assertNull(backend.lastLatitude)
    }

    @Test
    fun ipSourceVerifiesWithoutCoordinates() {
        launch(session("verify_mobile" to false, "verify_location" to true, "location_source" to "ip"))
        waitForText("Verify your location")
        waitUntilStepLeft()
        assertNull(backend.lastLatitude)
        assertTrue(outcomes.isEmpty())
    }
}
