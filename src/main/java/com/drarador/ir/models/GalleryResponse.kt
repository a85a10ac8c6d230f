/*
 * Describes one page of a gallery response, with SerializedName binding each capitalised JSON key;
 * Page, PageSize and Total place this page within the full result set.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class GalleryResponse(
    @SerializedName("Level")
    val level: Int? = null,
    @SerializedName("Categories")
    val categories: List<GalleryCategory> = emptyList(),
    @SerializedName("Images")
    val images: List<GalleryImage> = emptyList(),
    @SerializedName("Meta")
    val meta: GalleryMeta? = null,
    @SerializedName("Page")
    val page: Int? = null,
    @SerializedName("PageSize")
    val pageSize: Int? = null,
    @SerializedName("Total")
    val total: Int? = null
)
