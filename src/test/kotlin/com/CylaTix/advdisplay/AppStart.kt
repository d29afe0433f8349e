/*
 * Has no assertions: it fails only if no text node appears within ten seconds, and otherwise
 * prints each text string on its own line.
 */
package com.CylaTix.advdisplay

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.CylaTix.advdisplay.app.MainActivity
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * The app's start on this machine: launches MainActivity under Robolectric while the server
 * replacement runs, and prints the text of the first screen.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Stopping Koin after the run lets a later launch in the same JVM start Koin again.
     */
    @After fun tearDown() { stopKoin() }

    @Test
    fun start() {
        StubServerProcess.start()
        ActivityScenario.launch(MainActivity::class.java)
        // An empty substring matches every node that has text, so this selects all text nodes.
        val anyText = hasText("", substring = true)
        rule.waitUntil(10_000) { rule.onAllNodes(anyText).fetchSemanticsNodes().isNotEmpty() }
        // The unmerged tree is read so that text inside merged nodes, such as button labels, is
        // listed on its own.
        rule.onAllNodes(anyText, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .forEach { println(it.text) }
    }
}
