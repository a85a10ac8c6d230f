/*
 * Pairs the Colors and Sizes lists of a frame options reply, each defaulting to an empty list.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class FrameOptionsResponse(
    @SerializedName("Colors") val colors: List<CustomColor> = emptyList(),
    @SerializedName("Sizes") val sizes: List<FrameSizeOption> = emptyList()
)
