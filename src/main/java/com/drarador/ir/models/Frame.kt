/*
 * Holds one frame or lightbox product as mapped by Gson from the annotated JSON keys, and derives
 * absolute image URLs on a fixed host, recomputed on each read. Both getters use the LightBoxs
 * folder only when printType is LIGHTBOX, otherwise Frames. The transparent URL tries
 * transparentImageUrl, then transparentImage under a transparent subfolder, then falls back to
 * fullImageUrl.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Frame/LightBox Model
 */
data class Frame(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("ShortText") val shortText: String? = null,
    @SerializedName("UniqueCode") val uniqueCode: String? = null,
    @SerializedName("Priority") val priority: Float = 0f,
    @SerializedName("Disable") val disable: Boolean = false,
    @SerializedName("FullText") val fullText: String? = null,
    @SerializedName("Image") val image: String? = null,
    @SerializedName("TransparentImage") val transparentImage: String? = null,
    @SerializedName("TransparentImageUrl") val transparentImageUrl: String? = null,
    @SerializedName("PrintType") val printType: PrintType? = null,
    @SerializedName("Prices") val prices: List<Price>? = null,
    @SerializedName("Colors") val colors: List<CustomColor>? = null,
    @SerializedName("FrameImages") val frameImages: List<FrameImage>? = null,
    @SerializedName("LightBoxImages") val lightBoxImages: List<FrameImage>? = null
) {
    val fullImageUrl: String
        get() {
            if (image.isNullOrEmpty()) return ""
            // Any value starting with http, including https, is already absolute and is returned
            // unchanged.
            if (image.startsWith("http")) return image
            if (image.startsWith("Content/", ignoreCase = true)) {
                return "https://www.photoprints.example/" + image
            }
            // Dropping the leading slash avoids a double slash after the host.
            if (image.startsWith("/")) {
                return "https://www.photoprints.example/" + image.removePrefix("/")
            }
            // A bare name such as a.png becomes .../Content/images/LightBoxs/a.png for a lightbox;
            // a null or other printType uses the Frames folder.
            if (printType == PrintType.LIGHTBOX) {
                return "https://www.photoprints.example/Content/images/LightBoxs/" + image
            }
            return "https://www.photoprints.example/Content/images/Frames/" + image
        }

    val fullTransparentImageUrl: String
        get() {
            if (!transparentImageUrl.isNullOrEmpty()) {
                if (transparentImageUrl.startsWith("http")) return transparentImageUrl
                return "https://www.photoprints.example/" + transparentImageUrl.removePrefix("/")
            }
            // With no transparent image of either kind, the ordinary image URL is reused.
            if (transparentImage.isNullOrEmpty()) return fullImageUrl
            if (transparentImage.startsWith("http")) return transparentImage
            
            val baseUrl = if (printType == PrintType.LIGHTBOX) {
                "https://www.photoprints.example/Content/images/LightBoxs/"
            } else {
                "https://www.photoprints.example/Content/images/Frames/"
            }
            // Inserts transparent/ after the folder; the Frames base becomes
            // .../Content/images/frames/transparent/ because the matched text is replaced by the
            // lowercase literal.
            val transparentPath = baseUrl.replace("frames/", "frames/transparent/", ignoreCase = true)
                                        .replace("LightBoxs/", "LightBoxs/transparent/", ignoreCase = true)
            return transparentPath + transparentImage
        }
}
