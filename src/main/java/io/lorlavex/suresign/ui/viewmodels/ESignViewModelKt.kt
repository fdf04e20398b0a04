/*
 * Holds timing constants and a decoder that accepts an eMudhra response as raw XML or Base64 and
 * returns it only if it looks like EsignResp XML.
 */
@file:JvmName("ESignViewModelKt")

package io.lorlavex.suresign.ui.viewmodels

import okio.ByteString.Companion.decodeBase64

private const val MIN_LOCATION_VERIFICATION_DURATION_MS = 1_200L

/**
 * 10 × 60 × 1,000 = 600,000 ms, which is ten minutes.
 */
private const val POLLING_TIMEOUT_MS = 10 * 60 * 1_000L

fun decodeEMudhraResponseXml(responseXML: String?): String? {
    // Null, empty or whitespace-only input returns null.
    val payload = responseXML?.trim()?.ifEmpty { return null } ?: return null
    val decodedXml = if (payload.startsWith("<")) {
        payload
    } else {
        // Text that is not valid Base64 decodes to null, so the function returns null.
        payload.decodeBase64()?.utf8()?.trim()
    } ?: return null
    // A leading byte-order mark is removed so the "<" check can pass.
    val normalized = decodedXml.removePrefix("\uFEFF")
    return normalized.takeIf { it.startsWith("<") && it.contains("<EsignResp") }
}
