/*
 * Maps a grid index to its item's key via the given lambda.
 */
package com.drarador.ir.screens

private class ColorItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
