/*
 * Turns a content type function that takes an item into one that takes an index into items.
 */
package com.drarador.ir.screens

class ItemContentTypeAt(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
