/*
 * Base for tests that launch MainActivity themselves through ActivityScenario.
 * createEmptyComposeRule finds whatever Compose content that activity shows. Sessions are written
 * through SessionManager before launch, so the app finds them when it starts.
 */
package com.example.specterx

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.specterx.data.session.SessionManager
import org.junit.After
import org.junit.Rule

/** Starts MainActivity as the launcher does, against the account server stand-in. */
abstract class AppTest {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this runs before
     * the fields below are set.
     */
    init {
        StandIn.beginTest()
    }

    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected val session = SessionManager(context)
    protected lateinit var scenario: ActivityScenario<MainActivity>

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeActivity() {
        // Tests that never launched leave scenario unset, so closing is skipped for them.
        if (::scenario.isInitialized) scenario.close()
    }

    protected fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.continuePastDialog()
    }

    /** Stores a session for a new stand-in account with [minutes] (0 stored locally) and starts the app. */
    protected fun launchLoggedIn(minutes: Int, withConfig: Boolean = true): String {
        val (number, config) = StandIn.newAccount(minutes)
        // Stores a local balance of 0 and null for the last two fields, so any time shown must
        // come from the server.
        session.saveLoginData(number, config.takeIf { withConfig }, 0, null, null)
        launch()
        return number
    }
}
