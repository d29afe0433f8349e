/*
 * Holds stateless static helpers that reach Android framework types: a type check, nullable casts,
 * builder and render-node construction, a dialog's back dispatcher, and field setters on
 * configuration and window layout objects. Each helper only forwards to the single cast,
 * constructor or member it wraps, so calls need no order.
 */
package androidx.activity

import android.content.res.Configuration
import android.graphics.RenderNode
import android.view.WindowInsetsAnimationControlListener
import android.view.WindowManager
import android.view.inputmethod.EditorBoundsInfo
import android.widget.ThemedSpinnerAdapter
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic
    public fun isThemedSpinnerAdapter(o: Any?): Boolean {
        // Returns false for null, since an is-check never matches null.
        return o is ThemedSpinnerAdapter
    }

    @JvmStatic
    public fun newEditorBoundsInfoBuilder(): EditorBoundsInfo.Builder {
        return EditorBoundsInfo.Builder()
    }

    @JvmStatic
    public fun asThemedSpinnerAdapter(o: Any?): ThemedSpinnerAdapter? {
        // Null passes through as null; a non-null object of another type throws
        // ClassCastException.
        return o as ThemedSpinnerAdapter?
    }

    @JvmStatic
    public fun asOnBackInvokedCallback(o: Any?): OnBackInvokedCallback? {
        return o as OnBackInvokedCallback?
    }

    @JvmStatic
    public fun getOnBackInvokedDispatcher(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }

    @JvmStatic
    public fun setColorMode(configuration: Configuration, colorMode: Int) {
        // Writes the field on the caller's own Configuration object, so the change is visible
        // wherever that object is shared.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    public fun setLayoutInDisplayCutoutMode(layoutParams: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }

    @JvmStatic
    public fun asWindowInsetsAnimationControlListener(o: Any?): WindowInsetsAnimationControlListener? {
        // Follows the same nullable cast rule as the ThemedSpinnerAdapter cast.
        return o as WindowInsetsAnimationControlListener?
    }

    @JvmStatic
    public fun createRenderNode(str: String?): RenderNode {
        // The name may be null and goes to the RenderNode constructor unchanged.
        return RenderNode(str)
    }
}
