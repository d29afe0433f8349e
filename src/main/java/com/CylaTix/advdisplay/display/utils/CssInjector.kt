/*
 * Adds a fixed block of layout utility-class CSS to HTML strings by inserting it just before the
 * closing head tag.
 */
package com.CylaTix.advdisplay.display.utils

object CssInjector {

    private const val CRITICAL_CSS = """<style data-injected="tailwind-critical">
    .relative { position: relative; }
    .absolute { position: absolute; }
    .w-full { width: 100%; }
    .h-full { height: 100%; }
    .overflow-hidden { overflow: hidden; }
    .object-contain { object-fit: contain; }
    .object-cover { object-fit: cover; }
    .object-fill { object-fit: fill; }
    .hidden { display: none; }
    .block { display: block; }
    .flex { display: flex; }
    .inline { display: inline; }
    .top-0 { top: 0; }
    .left-0 { left: 0; }
    .right-0 { right: 0; }
    .bottom-0 { bottom: 0; }
    .inset-0 { top: 0; right: 0; bottom: 0; left: 0; }
</style>"""

    /**
     * Every literal lowercase "</head>" gets the block; HTML with no such tag, or with an
     * uppercase one, comes back unchanged.
     */
    fun inject(html: String): String = html.replace("</head>", "$CRITICAL_CSS\n</head>")
}
