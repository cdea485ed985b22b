/*
 * Drives the VPN toggle end to end under Robolectric. Tapping the toggle makes the app start the
 * system consent activity, which the test answers. The test then plays the system's part by
 * running SpecterVpnService with the intent the app started. ShadowVpnServiceBuilder records what
 * the service's builder established, so tests compare its addresses, DNS servers and routes with
 * the stored config.
 */
package com.example.specterx

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.specterx.ui.viewmodel.VpnViewModel
import com.example.specterx.vpn.SpecterVpnService
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService
import stubs.ShadowVpnServiceBuilder

@RunWith(AndroidJUnit4::class)
class VpnToggleTest : AppTest() {
    /**
     * One controller per test, kept so CONNECT and DISCONNECT reach the same service instance.
     */
    private var service: ServiceController<SpecterVpnService>? = null

    @After
    fun destroyService() {
        service?.destroy()
    }

    private fun viewModel(): VpnViewModel {
        lateinit var viewModel: VpnViewModel
        // Asking the provider of the same activity returns the VpnViewModel the screen uses.
        scenario.onActivity { viewModel = ViewModelProvider(it)[VpnViewModel::class.java] }
        return viewModel
    }

    /** Taps the toggle and answers the system's consent dialog that the app launched. */
    private fun tapToggleAndAnswerConsent(resultCode: Int) {
        compose.onNodeWithContentDescription("Verbinden").performClick()
        compose.waitForIdle()
        scenario.onActivity {
            // Takes the consent intent the app started for a result and answers it with
            // resultCode, as the system dialog would.
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, resultCode, null)
        }
    }

    /** The system's part: runs the service with the intent that the app passed to startService. */
    private fun deliverStartedService(): Intent {
        val intent = shadowOf(context as Application).nextStartedService
        // The service is built and created only once. Later intents go to the same instance
        // through withIntent and startCommand, with flags 0 and startId 1.
        service = (service ?: Robolectric.buildService(SpecterVpnService::class.java, intent).create())
            .withIntent(intent).startCommand(0, 1)
        return intent
    }

    private fun connect(): Intent {
        tapToggleAndAnswerConsent(Activity.RESULT_OK)
        val intent = deliverStartedService()
        // Advances the main looper by 1.5 seconds so work posted to it runs before waiting for
        // "Geschützt".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        compose.waitForText("Geschützt")
        return intent
    }

    @Test
    fun connectWithConsentEstablishesTheInterfaceFromTheConfig() {
        launchLoggedIn(120)
        val intent = connect()
        assertEquals("com.example.specterx.vpn.CONNECT", intent.action)
        val config = intent.getStringExtra("config")!!
        assertEquals(session.wireguardConfig, config)
        val vpn = ShadowVpnServiceBuilder.established
        // single() also checks that exactly one address and one DNS server were added.
        assertTrue("Address = ${vpn.addresses.single()}" in config)
        assertTrue("DNS = ${vpn.dnsServers.single()}" in config)
        assertEquals(listOf("0.0.0.0/0"), vpn.routes)
        assertTrue(SpecterVpnService.isConnected)
        compose.onNodeWithContentDescription("Trennen").assertExists()
    }

    @Test
    fun refusedConsentLeavesTheVpnOff() {
        launchLoggedIn(120)
        tapToggleAndAnswerConsent(Activity.RESULT_CANCELED)
        compose.waitForIdle()
        assertEquals("VPN-Berechtigung verweigert", viewModel().uiState.value.error)
        // A refused consent must start no service at all.
        assertNull(shadowOf(context as Application).nextStartedService)
        compose.onNodeWithText("Getrennt").assertExists()
    }

    @Test
    fun tappingAgainDisconnects() {
        launchLoggedIn(120)
        connect()
        compose.onNodeWithContentDescription("Trennen").performClick()
        assertEquals("com.example.specterx.vpn.DISCONNECT", deliverStartedService().action)
        // DISCONNECT closed the descriptor that establish returned.
        assertFalse(ShadowVpnServiceBuilder.established.descriptor.fileDescriptor.valid())
        assertFalse(SpecterVpnService.isConnected)
        // The service stopped itself after disconnecting.
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        compose.waitForText("Getrennt")
    }

    @Test
    fun noStoredConfigStartsNoService() {
        launchLoggedIn(120, withConfig = false)
        // Consent was given before: prepare() answers null
        ShadowVpnService.setPrepareResult(null)
        compose.onNodeWithContentDescription("Verbinden").performClick()
        compose.waitForIdle()
        // With consent already granted, the tap goes straight to the config check. A missing
        // config sets this error and starts no service.
        assertEquals("Keine VPN-Konfiguration", viewModel().uiState.value.error)
        assertNull(shadowOf(context as Application).nextStartedService)
    }

    @Test
    fun logoutWhileConnectedDisconnects() {
        launchLoggedIn(120)
        connect()
        compose.onNodeWithContentDescription("Abmelden").performClick()
        // Logging out sends DISCONNECT before the login screen returns.
        assertEquals("com.example.specterx.vpn.DISCONNECT", deliverStartedService().action)
        assertFalse(SpecterVpnService.isConnected)
        compose.waitForText("Neues Konto erstellen")
    }
}
