/*
 * Lists the field kinds a document element can take, each carrying its wire string; Gson maps JSON
 * through the annotations, while from maps plain strings.
 */
package io.lorlavex.suresign.data.models

import com.google.gson.annotations.SerializedName

enum class ElementType(val value: String) {
    @SerializedName("signature")
    SIGNATURE("signature"),

    @SerializedName("name")
    NAME("name"),

    @SerializedName("initials")
    INITIALS("initials"),

    @SerializedName("date")
    DATE("date"),

    @SerializedName("text")
    TEXT("text"),

    @SerializedName("image")
    IMAGE("image"),

    @SerializedName("number")
    NUMBER("number");

    /**
     * The lookup scans the entries in order and compares case-sensitively, so "Signature" becomes
     * TEXT.
     */
    companion object {
        /**
         * Maps a wire value to its type, falling back to [TEXT] for unrecognized values.
         */
        fun from(value: String): ElementType =
            entries.firstOrNull { it.value == value } ?: TEXT
    }
}
