/*
 * A key function that ignores its item and always returns null.
 */
package com.drarador.ir.screens

private object ColorItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
