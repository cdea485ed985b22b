/*
 * Shared test setup: one account server for the tests, created when StandIn is first used, plus
 * Compose helpers to wait for text and to get past the start dialog.
 */
package com.example.specterx

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.example.specterx.data.api.ApiClient
import com.example.specterx.data.model.AddTimeRequest
import kotlinx.coroutines.runBlocking
import stubs.AccountServer

/**
 * The account server stand-in of stubs/, started once and set as the app's server before
 * ApiClient is first read.
 */
object StandIn {
    init {
        // Port 0 lets the system choose a free port, which is then read back.
        val server = AccountServer.start(0, AccountServer.DEFAULT_API_KEY)
        System.setProperty("specterx.api.url", "http://127.0.0.1:${server.port()}/api/")
    }

    /**
     * Each test calls this before its activity starts. Lifecycle's AndroidViewModelFactory keeps
     * the first Application in a static, which under Robolectric outlives the test that made it.
     */
    fun beginTest() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
    }

    /** Registers an account outside the app and gives it [minutes]; returns its number and config. */
    fun newAccount(minutes: Int): Pair<String, String> = runBlocking {
        val account = ApiClient.api.register()
        // Registering gives a balance of 0. AccountServer's add-time rejects minutes ≤ 0, so
        // newAccount needs a positive count.
        ApiClient.api.addTime(AddTimeRequest(account.accountNumber!!, minutes))
        account.accountNumber!! to account.config!!
    }
}

/**
 * Polls for up to 10 seconds; with substring set, partial matches count.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Closes the test-app dialog that every start shows. */
fun ComposeTestRule.continuePastDialog() {
    // Waits for the dialog's title before tapping its button.
    waitForText("Тестовое приложение")
    onNodeWithText("Продолжить").performClick()
}
