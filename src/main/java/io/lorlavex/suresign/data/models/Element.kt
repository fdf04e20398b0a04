/*
 * Describes a placed document field by position, page, size and type, and works out from its type,
 * value and wet-signature flag whether the signer still has to fill it.
 */
package io.lorlavex.suresign.data.models

import com.google.gson.annotations.SerializedName

data class Element(
    @SerializedName("field_id")
    val fieldId: String,

    @SerializedName("x")
    val x: Int,

    @SerializedName("y")
    val y: Int,

    @SerializedName("page")
    val page: Int,

    @SerializedName("type")
    val type: ElementType,

    @SerializedName("width")
    val width: Int?,

    @SerializedName("height")
    val height: Int?,

    @SerializedName("font_size")
    val fontSize: Int?,

    @SerializedName("value")
    val value: String?,

    /**
     * Only meaningful for `signature`-type fields: whether the signer may draw by hand.
     */
    @SerializedName("allow_wet_signature")
    val allowWetSignature: Boolean? = null,

    /** Whether the signer must fill the field before moving on; absent means optional. */
    @SerializedName("required")
    val required: Boolean? = null
) {
    /**
     * Whether the field still needs input at runtime: a signature field only when wet signing
     * is allowed and it has no value yet, any other field whenever it has no value.
     */
    val requiresRuntimeInput: Boolean
        get() = if (type == ElementType.SIGNATURE) {
            // A null flag counts as false, so a signature field without wet signing never needs
            // input, even when its value is empty.
            allowWetSignature == true && value == null
        } else {
            // Any non-signature type, for example TEXT with a null value, needs input.
            value == null
        }
}
