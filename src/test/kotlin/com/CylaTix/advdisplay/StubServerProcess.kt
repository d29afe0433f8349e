package com.CylaTix.advdisplay

import com.CylaTix.advdisplay.core.data.network.ApiEndpoints
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL

/**
 * Runs the server replacement (stubs/StubServer.java) at ApiEndpoints.BASE_URL for the
 * whole test run, over a copy of stubs/data that tests may change; [reset] restores that copy.
 */
object StubServerProcess {
    private val PORT = java.net.URI(ApiEndpoints.BASE_URL).port
    val dataDir: File = File(System.getProperty("java.io.tmpdir"), "advdisplay-stub-data-$PORT")

    private val process: Process by lazy {
        check(!isListening()) { "Port $PORT is in use: stop the server running there first" }
        reset()
        val java = File(System.getProperty("java.home"), "bin/java").path
        val started = ProcessBuilder(java, "stubs/StubServer.java", "$PORT", dataDir.path)
            .redirectErrorStream(true)
            .redirectOutput(File("target/stub-server.log"))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        val deadline = System.currentTimeMillis() + 60_000
        while (!isListening()) {
            check(started.isAlive && System.currentTimeMillis() < deadline) { "The stub server did not start" }
            Thread.sleep(200)
        }
        started
    }

    fun start() {
        check(process.isAlive)
    }

    fun reset() {
        dataDir.deleteRecursively()
        File("stubs/data").copyRecursively(dataDir)
    }

    /** Signs in directly at the server, as a device that already did so would hold a token. */
    fun tokenFor(keycode: String): String {
        val conn = URL("${ApiEndpoints.BASE_URL}api/login").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write("""{"keycode":"$keycode","deviceId":"test-device"}""".toByteArray()) }
        val body = conn.inputStream.use { it.readBytes().decodeToString() }
        return Regex("\"token\":\"([^\"]+)\"").find(body)!!.groupValues[1]
    }

    /** The status GET api/display answers with [token]. */
    fun displayStatus(token: String): Int {
        val conn = URL("${ApiEndpoints.BASE_URL}api/display").openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        return conn.responseCode
    }

    private fun isListening(): Boolean =
        runCatching { Socket(java.net.URI(ApiEndpoints.BASE_URL).host, PORT).close() }.isSuccess
}
