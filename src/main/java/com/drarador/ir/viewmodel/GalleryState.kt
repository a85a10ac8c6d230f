/*
 * Represents a gallery load as exactly one of three states: loading, loaded with categories and
 * images, or failed with a message.
 */
package com.drarador.ir.viewmodel

import com.drarador.ir.models.GalleryImage
import com.drarador.ir.models.MainImageCategory

sealed class GalleryState {
    object Loading : GalleryState()
    /**
     * The total count is stored separately, so nothing here ties it to images.size.
     */
    data class Success(
        val categories: List<MainImageCategory>,
        val images: List<GalleryImage>,
        val total: Int
    ) : GalleryState()
    data class Error(val message: String) : GalleryState()
}
