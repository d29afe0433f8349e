/*
 * Holds the single base URL from which ApiClient builds every Retrofit request.
 */
package com.CylaTix.advdisplay.core.data.network

object ApiEndpoints {
    /**
     * The server the app talks to; the server replacement in stubs/ listens here on this machine.
     * Retrofit needs the trailing slash.
     */
    const val BASE_URL = "http://127.0.0.1:8765/"
}
