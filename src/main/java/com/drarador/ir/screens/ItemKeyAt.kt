/*
 * The same index-to-item adapter for key functions; items[index] throws outside 0 until size.
 */
package com.drarador.ir.screens

class ItemKeyAt(
    private val key: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(item)
    }
}
