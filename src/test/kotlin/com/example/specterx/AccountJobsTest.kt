/*
 * End-to-end checks of account flows. Each test drives MainActivity through Compose UI actions
 * against the in-process AccountServer that StandIn starts. Each test then checks both the text on
 * screen and the state kept by the server or by SessionManager. Helpers call ApiClient directly
 * with runBlocking to change or read accounts outside the app, which shows whether the app picks
 * up server-side changes.
 */
package com.example.specterx

import android.content.ClipboardManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.specterx.data.api.ApiClient
import com.example.specterx.data.model.AddTimeRequest
import com.example.specterx.ui.viewmodel.VpnViewModel
import kotlinx.coroutines.runBlocking
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class AccountJobsTest : AppTest() {
    /**
     * Uses the same API as the app but bypasses its UI, so the app only sees the new time after a
     * refresh.
     */
    private fun addMinutesOutsideTheApp(number: String, minutes: Int) =
        runBlocking { ApiClient.api.addTime(AddTimeRequest(number, minutes)) }

    /**
     * Asks the server directly, independent of what the app shows or stores.
     */
    private fun balanceOnServer(number: String) = runBlocking { ApiClient.api.getStatus(number).timeBalance }

    @Test
    fun registerCreatesAnAccountWithThirtyDays() {
        launch()
        compose.onNodeWithText("Neues Konto erstellen").performClick()
        // A new account gets 30 days. 30 × 1440 = 43200 minutes, which the screen formats as "30T
        // 0Std 0Min".
        compose.waitForText("30T 0Std 0Min")
        val number = session.accountNumber!!
        // The account card shows the number in groups of four, so "1234567812345678" appears as
        // "1234 5678 1234 5678".
        compose.onNodeWithText(number.chunked(4).joinToString(" ")).assertExists()
        assertEquals(43200, balanceOnServer(number))
        assertEquals(43200, session.timeBalance)
    }

    @Test
    fun loginWithAnExistingAccountShowsItAndLogsNoConfig() {
        // 120 minutes is shown as "2Std 0Min".
        val (number, config) = StandIn.newAccount(120)
        val log = StringBuilder()
        // Collects every message logged through java.util.logging under OkHttp's client logger.
        // The check at the end looks for the config's PrivateKey line in what was collected.
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(object : Handler() {
            override fun publish(record: LogRecord) { log.append(record.message) }
            override fun flush() {}
            override fun close() {}
        })
        launch()
        compose.onNodeWithText("Konto-ID").performTextInput(number)
        compose.onNodeWithText("Anmelden").performClick()
        compose.waitForText("2Std 0Min")
        compose.onNodeWithText(number.chunked(4).joinToString(" ")).assertExists()
        assertEquals(number, session.accountNumber)
        assertFalse(log.contains(config.lines().first { it.startsWith("PrivateKey") }))
    }

    @Test
    fun loginWithAnUnknownNumberShowsTheServersErrorUntilTheFieldIsEdited() {
        launch()
        // AccountServer issues 16-digit numbers, so "0000" never matches an account.
        compose.onNodeWithText("Konto-ID").performTextInput("0000")
        compose.onNodeWithText("Anmelden").performClick()
        compose.waitForText("Account not found")
        assertFalse(session.isLoggedIn())
        // Appending a digit triggers onValueChange, which calls onClearError.
        compose.onNodeWithText("Konto-ID").performTextInput("1")
        compose.onNodeWithText("Account not found").assertDoesNotExist()
    }

    @Test
    fun refreshShowsTimeAddedOutsideTheApp() {
        val number = launchLoggedIn(120)
        compose.waitForText("2Std 0Min")
        // 120 + 60 = 180 minutes, shown as "3Std 0Min" once the refresh button is tapped.
        addMinutesOutsideTheApp(number, 60)
        compose.onNodeWithContentDescription("Aktualisieren").performClick()
        compose.waitForText("3Std 0Min")
    }

    @Test
    fun tappingTheAccountCardCopiesTheRawNumber() {
        val number = launchLoggedIn(120)
        compose.onNodeWithText(number.chunked(4).joinToString(" ")).performClick()
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        // The clipboard gets the number without the display spaces.
        assertEquals(number, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Konto-ID kopiert!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutReturnsToLoginAndClearsTheSession() {
        launchLoggedIn(120)
        compose.onNodeWithContentDescription("Abmelden").performClick()
        compose.waitForText("Neues Konto erstellen")
        assertFalse(session.isLoggedIn())
    }

    @Test
    fun startWithAStoredSessionOpensTheMainScreenAndRefreshes() {
        launchLoggedIn(120)
        // The stored balance is 0: the time shown comes from the server's status
        compose.waitForText("2Std 0Min")
        // The login field's absence shows that the main screen opened instead of the login screen.
        compose.onNodeWithText("Konto-ID").assertDoesNotExist()
    }

    @Test
    fun everyTenthVideoAddsADay() {
        val number = launchLoggedIn(120)
        lateinit var viewModel: VpnViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[VpnViewModel::class.java] }
        // Nine videos leave the server balance at 120. The tenth adds 1440, giving 1560, shown as
        // "1T 2Std 0Min". The counter then returns to 0 in both the UI state and the session.
        repeat(9) { viewModel.watchVideo() }
        compose.waitForIdle()
        assertEquals(120, balanceOnServer(number))
        viewModel.watchVideo()
        compose.waitForText("1T 2Std 0Min")
        assertEquals(1560, balanceOnServer(number))
        assertEquals(0, viewModel.uiState.value.videosWatched)
        assertEquals(0, session.videosWatched)
    }

    @Test
    fun lowBalanceWarningShowsAtSixtyMinutesOrLess() {
        // At 60 minutes the warning shows; at 61 it is gone, so 60 itself still counts as low.
        val number = launchLoggedIn(60)
        compose.waitForText("1Std 0Min")
        compose.onNodeWithText("Niedriges Guthaben").assertExists()
        addMinutesOutsideTheApp(number, 1)
        compose.onNodeWithContentDescription("Aktualisieren").performClick()
        compose.waitForText("1Std 1Min")
        compose.onNodeWithText("Niedriges Guthaben").assertDoesNotExist()
    }
}
