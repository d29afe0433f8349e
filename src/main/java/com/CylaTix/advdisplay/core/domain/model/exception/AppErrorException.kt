package com.CylaTix.advdisplay.core.domain.model.exception

import com.CylaTix.advdisplay.core.domain.model.AppError

/**
 * Carries an [AppError] through code that throws, so BaseUseCase can return it unchanged.
 */
class AppErrorException(val appError: AppError) : Exception(appError.message)
