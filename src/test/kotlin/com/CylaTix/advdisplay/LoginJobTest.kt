package com.CylaTix.advdisplay

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.assertIsNotEnabled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test

/** Job 2: signing in from the Login screen. */
class LoginJobTest : AppTestBase() {

    private fun keycodeField() = rule.onNode(hasSetTextAction())

    @Test
    fun knownKeycodeSignsInAndMovesToDisplay() {
        launch()
        waitForText("Connect")
        keycodeField().performTextInput("LOBBY01")
        rule.onNodeWithText("Connect").performClick()
        waitForPage("Welcome loop")
        assertNotNull(prefs.getString("token"))
        assertEquals("LOBBY01", prefs.getString("codes"))
        assertFalse(prefs.getString("deviceId").isNullOrBlank())
    }

    @Test
    fun refusalShowsServerMessageAndTypingClearsIt() {
        launch()
        waitForText("Connect")
        keycodeField().performTextInput("NOSUCH")
        keycodeField().performImeAction()
        waitForText("Unknown keycode")
        keycodeField().performTextInput("9")
        waitForTextGone("Unknown keycode")
    }

    @Test
    fun blankKeycodeCannotBeSentAndFooterShowsVersion() {
        launch()
        waitForText("Connect")
        rule.onNodeWithText("Connect").assertIsNotEnabled()
        keycodeField().performTextInput("   ")
        rule.onNodeWithText("Connect").assertIsNotEnabled()
        rule.onNodeWithText("v1.0.0").assertExists()
    }
}
