/*
 * Checks that when the server rejects the app's API key, registering shows an HTTP error on screen
 * and stores no session.
 */
package com.example.specterx

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.specterx.data.session.SessionManager
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.AccountServer

/**
 * Against a stand-in that expects another API key than the app's. The class has a sandbox of its
 * own (its instrumentation differs), so ApiClient reads the setting afresh.
 */
@RunWith(AndroidJUnit4::class)
@Config(instrumentedPackages = ["stubs"])
class RefusedApiKeyTest {
    /**
     * Property initializers run before the rule launches the activity, so the URL property is set
     * before ApiClient is read. Port 0 lets the system pick a free port.
     */
    private val server = AccountServer.start(0, "another-key").also {
        System.setProperty("specterx.api.url", "http://127.0.0.1:${it.port()}/api/")
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aRefusedKeyShowsTheErrorAndStoresNoSession() {
        compose.continuePastDialog()
        compose.onNodeWithText("Neues Konto erstellen").performClick()
        // AccountServer answers 401 to a wrong key. The test only waits for text containing "HTTP
        // 401".
        compose.waitForText("HTTP 401", substring = true)
        assertFalse(SessionManager(compose.activity).isLoggedIn())
    }
}
