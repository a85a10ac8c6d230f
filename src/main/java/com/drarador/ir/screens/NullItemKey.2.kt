package com.drarador.ir.screens

// Item function that always yields null
object NullItemKey : (Any?) -> Any? {
    /**
     * The item is ignored, so every item gets a null result.
     */
    override fun invoke(it: Any?): Any? = null
}
