/*
 * Wraps an ESignError as an exception, reusing its message as the exception text.
 */
package io.lorlavex.suresign.data.repository

import io.lorlavex.suresign.data.models.ESignError

internal class ESignRepositoryException(val error: ESignError) : Exception(error.message)
