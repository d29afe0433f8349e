package com.CylaTix.advdisplay

import com.CylaTix.advdisplay.auth.application.model.params.LoginParams
import com.CylaTix.advdisplay.auth.application.usecase.LoginUseCase
import com.CylaTix.advdisplay.auth.data.api.AuthApi
import com.CylaTix.advdisplay.auth.data.dto.request.LoginRequest
import com.CylaTix.advdisplay.auth.data.dto.response.LoginResponse
import com.CylaTix.advdisplay.auth.data.dto.response.LogoutResponse
import com.CylaTix.advdisplay.auth.data.remote.AuthRemoteDataSourceImpl
import com.CylaTix.advdisplay.auth.domain.model.AuthSession
import com.CylaTix.advdisplay.auth.domain.repository.AuthRepository
import com.CylaTix.advdisplay.core.domain.model.AppError
import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.display.data.api.DisplayApi
import com.CylaTix.advdisplay.display.data.remote.DisplayRemoteDataSourceImpl
import com.CylaTix.advdisplay.update.data.api.UpdateApi
import com.CylaTix.advdisplay.update.data.dto.response.ApkResponse
import com.CylaTix.advdisplay.update.data.repository.UpdateRepositoryImpl
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Response

/** The rules that turn server answers and failures into the errors the screens show. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ErrorMappingTest {

    private fun authApi(answer: () -> Response<LoginResponse>) = object : AuthApi {
        override suspend fun login(request: LoginRequest) = answer()
        override suspend fun logout(): Response<LogoutResponse> = error("not called")
    }

    private fun login(answer: () -> Response<LoginResponse>) =
        runBlocking { AuthRemoteDataSourceImpl(authApi(answer)).login("K1", "D1") }

    private fun errorBody(code: Int, body: String) = Response.error<LoginResponse>(code, body.toResponseBody())

    @Test
    fun loginRefusalsCarryServerMessageElseFallbackForTheStatus() {
        assertEquals(Result.Error(AppError.Unauthorized("Unknown keycode")), login { errorBody(401, """{"message":"Unknown keycode"}""") })
        assertEquals(Result.Error(AppError.Unauthorized("Invalid keycode or device not recognized")), login { errorBody(401, "<html>") })
        assertEquals(Result.Error(AppError.Unauthorized("Device not found")), login { errorBody(404, "") })
        assertEquals(Result.Error(AppError.Unauthorized("Invalid input")), login { errorBody(422, "{}") })
        assertEquals(Result.Error(AppError.Unauthorized("Login failed (500)")), login { errorBody(500, "") })
        assertEquals(Result.Error(AppError.Unauthorized("No token")), login { Response.success(LoginResponse("", "No token")) })
    }

    @Test
    fun loginWithoutNetworkOrOnTimeoutGivesTheirOwnErrors() {
        assertEquals(Result.Error(AppError.NoInternet()), login { throw UnknownHostException() })
        assertEquals(Result.Error(AppError.Timeout()), login { throw SocketTimeoutException() })
    }

    private class Repo(val answer: () -> Result<AuthSession>) : AuthRepository {
        override suspend fun login(keycode: String, deviceId: String) = answer()
        override suspend fun logout(): Result<Unit> = Result.Success(Unit)
        override suspend fun getStoredToken(): String? = null
        override suspend fun clearSession() {}
    }

    @Test
    fun useCaseTurnsThrownFailuresIntoErrors() = runBlocking {
        val refused = AppError.Unauthorized("Unknown keycode")
        assertEquals(Result.Error(refused), LoginUseCase(Repo { Result.Error(refused) })(LoginParams("K1", "D1")))
        assertEquals(Result.Error(AppError.Unknown("Keycode cannot be empty")), LoginUseCase(Repo { error("not called") })(LoginParams(" ", "D1")))
        assertEquals(Result.Error(AppError.Unknown("boom")), LoginUseCase(Repo { throw IllegalStateException("boom") })(LoginParams("K1", "D1")))
        assertEquals(Result.Error(AppError.Unknown("An error occurred")), LoginUseCase(Repo { throw RuntimeException() })(LoginParams("K1", "D1")))
    }

    private fun updateCheck(current: String, answer: () -> Response<ApkResponse>) = runBlocking {
        UpdateRepositoryImpl(object : UpdateApi { override suspend fun getLatestApk() = answer() }).checkForUpdate(current)
    }

    private fun isNewer(current: String, server: String) =
        (updateCheck(current) { Response.success(ApkResponse(server, "u")) } as Result.Success).data.isUpdateAvailable

    @Test
    fun updateIsOfferedOnlyForAStrictlyNewerNumericVersion() {
        assertEquals(true, isNewer("1.9", "1.10"))
        assertEquals(false, isNewer("1.2", "1.2.0"))
        assertEquals(false, isNewer("2.0", "1.9.9"))
        assertEquals(true, isNewer("1.2-beta", "1.2.1"))
        assertEquals(Result.Error(AppError.ServerError("Failed to check for updates (503)")),
            updateCheck("1.0") { Response.error(503, "".toResponseBody()) })
        assertEquals(Result.Error(AppError.NoInternet("Cannot reach update server")),
            updateCheck("1.0") { throw UnknownHostException() })
    }

    @Test
    fun cancellingTheCallerPropagatesInsteadOfBecomingAResult() {
        val cancel: () -> Nothing = { throw CancellationException("cancelled") }
        assertThrows(CancellationException::class.java) { login(cancel) }
        assertThrows(CancellationException::class.java) { updateCheck("1.0", cancel) }
        assertThrows(CancellationException::class.java) {
            runBlocking { DisplayRemoteDataSourceImpl(object : DisplayApi { override suspend fun getDisplay() = cancel() }).fetchDisplay() }
        }
        assertThrows(CancellationException::class.java) { runBlocking { LoginUseCase(Repo(cancel))(LoginParams("K1", "D1")) } }
    }
}
