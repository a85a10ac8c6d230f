/*
 * Maps one image attached to a frame or lightbox and turns its stored path into an absolute URL;
 * the caller chooses the folder through isLightBox, while fullImageUrl always asks for the frame
 * folder.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class FrameImage(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String? = null,
    @SerializedName("Image") val image: String,
    @SerializedName("Frame_ID") val frameId: Int? = null
) {
    fun getFullUrl(isLightBox: Boolean = false): String {
        return when {
            image.startsWith("http") -> image
            image.startsWith("/") -> "https://www.photoprints.example/".replace("/api/", "") + image.removePrefix("/")
            else -> {
                // A bare name a.png becomes .../Content/images/LightBoxImages/a.png when
                // isLightBox is true.
                val baseUrl = if (isLightBox) {
                    "https://www.photoprints.example/Content/images/LightBoxImages/"
                } else {
                    "https://www.photoprints.example/Content/images/FrameImages/"
                }
                "$baseUrl$image"
            }
        }
    }

    val fullImageUrl: String
        get() = getFullUrl(false)
}
