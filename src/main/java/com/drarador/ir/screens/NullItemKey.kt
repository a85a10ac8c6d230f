package com.drarador.ir.screens

// Item function that always yields null
internal object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument and returns null for every input.
     */
    override fun invoke(item: Any?): Any? = null
}
