/*
 * Contract for fetching display content remotely, reporting failure as a Result rather than
 * throwing.
 */
package com.CylaTix.advdisplay.display.data.remote

import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.display.domain.model.DisplayContent

interface DisplayRemoteDataSource {
    suspend fun fetchDisplay(): Result<DisplayContent>
}
