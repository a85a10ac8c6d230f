package com.drarador.ir.screens

class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Maps a list index to its item's key; an index outside items throws.
        val item = items[index]
        return key(item)
    }
}
