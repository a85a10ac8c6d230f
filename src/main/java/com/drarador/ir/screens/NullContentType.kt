/*
 * A content type function that ignores its item and always returns null.
 */
package com.drarador.ir.screens

object NullContentType : (Any?) -> Void? {
  override fun invoke(item: Any?): Void? = null
}
