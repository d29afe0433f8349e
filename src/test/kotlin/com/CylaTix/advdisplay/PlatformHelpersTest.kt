package com.CylaTix.advdisplay

import android.content.res.Configuration
import android.view.WindowInsetsAnimationControlListener
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.window.OnBackInvokedCallback
import androidx.activity.ComponentDialog
import androidx.activity.ComponentDialogExternalSyntheticApiModelOutline0 as Helpers
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 8: each platform helper does what its name says on SDK 35. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlatformHelpersTest {

    @Test
    fun typeChecksAndCasts() {
        val adapter = ArrayAdapter<String>(ApplicationProvider.getApplicationContext(), 0)
        assertTrue(Helpers.isThemedSpinnerAdapter(adapter))
        assertFalse(Helpers.isThemedSpinnerAdapter(null))
        assertFalse(Helpers.isThemedSpinnerAdapter("text"))
        assertSame(adapter, Helpers.asThemedSpinnerAdapter(adapter))
        assertNull(Helpers.asThemedSpinnerAdapter(null))
        assertThrows(ClassCastException::class.java) { Helpers.asThemedSpinnerAdapter("text") }
        val callback = OnBackInvokedCallback { }
        assertSame(callback, Helpers.asOnBackInvokedCallback(callback))
        assertThrows(ClassCastException::class.java) { Helpers.asOnBackInvokedCallback(1) }
        val listener = object : WindowInsetsAnimationControlListener {
            override fun onReady(controller: android.view.WindowInsetsAnimationController, types: Int) {}
            override fun onFinished(controller: android.view.WindowInsetsAnimationController) {}
            override fun onCancelled(controller: android.view.WindowInsetsAnimationController?) {}
        }
        assertSame(listener, Helpers.asWindowInsetsAnimationControlListener(listener))
        assertNull(Helpers.asWindowInsetsAnimationControlListener(null))
    }

    @Test
    fun buildersAndSetters() {
        assertNotNull(Helpers.newEditorBoundsInfoBuilder().build())
        val dialog = ComponentDialog(ApplicationProvider.getApplicationContext())
        assertSame(dialog.onBackInvokedDispatcher, Helpers.getOnBackInvokedDispatcher(dialog))
        val configuration = Configuration()
        Helpers.setColorMode(configuration, Configuration.COLOR_MODE_HDR_YES)
        assertEquals(Configuration.COLOR_MODE_HDR_YES, configuration.colorMode)
        val params = WindowManager.LayoutParams()
        Helpers.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS)
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, params.layoutInDisplayCutoutMode)
        assertNotNull(Helpers.createRenderNode("node"))
        assertNotNull(Helpers.createRenderNode(null))
    }
}
