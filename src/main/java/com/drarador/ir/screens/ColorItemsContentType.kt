/*
 * Maps a grid index to its item's content type via the given lambda.
 */
package com.drarador.ir.screens

private class ColorItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
