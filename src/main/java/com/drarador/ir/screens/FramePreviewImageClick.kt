/*
 * A no-argument click action that passes the stored thumbUrl to onImageClick.
 */
package com.drarador.ir.screens

private class FramePreviewImageClick(
    private val onImageClick: (String) -> Unit,
    private val thumbUrl: String
) : () -> Unit {
    override fun invoke() {
        onImageClick(thumbUrl)
    }
}
