/*
 * Shared string constants: API base URLs, intent extra keys, the FileProvider authority suffix and
 * cache file names used by FileUtils.
 */
package io.lorlavex.suresign.utils

object Constants {
    const val SANDBOX_BASE_URL = "https://sandbox-api.signing.example/"
    const val PRODUCTION_BASE_URL = "https://api.signing.example/"

    // Intent extras
    const val EXTRA_TOKEN = "io.lorlavex.suresign.EXTRA_TOKEN"
    const val EXTRA_ENVIRONMENT = "io.lorlavex.suresign.EXTRA_ENVIRONMENT"

    // FileProvider authority suffix
    const val FILE_PROVIDER_SUFFIX = ".lorlavex.suresign.fileprovider"

    // Signature file name
    const val SIGNATURE_FILE_NAME = "esign_signature.png"
    /**
     * File.createTempFile adds a random part and the .jpg suffix to this prefix.
     */
    const val PHOTO_FILE_PREFIX = "esign_photo_"
}
