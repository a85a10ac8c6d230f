package com.drarador.ir.screens

class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Maps a list index to its item's content type; an index outside items throws.
        val item = items[index]
        return contentType(item)
    }
}
