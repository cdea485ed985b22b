/*
 * Starts MainActivity through the Compose rule with no stored session and checks the first launch:
 * the test-app dialog closes when its button is tapped, and the login screen follows.
 */
package com.example.specterx

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    /**
     * Runs before the rule launches the activity.
     */
    init {
        StandIn.beginTest()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheTestAppDialogThenTheLoginScreen() {
        compose.continuePastDialog()
        compose.onNodeWithText("Тестовое приложение").assertDoesNotExist()
        compose.onNodeWithText("Konto-ID").assertIsDisplayed()
        compose.onNodeWithText("Neues Konto erstellen").assertIsDisplayed()
    }
}
