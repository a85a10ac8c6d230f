/*
 * A click callback that passes the captured address id to onEditAddress.
 */
package com.drarador.ir.screens

import com.drarador.ir.models.Address

internal class EditAddressClick(private val onEditAddress: (Int) -> Unit, private val address: Address) :
    () -> Unit {
  override fun invoke() {
    onEditAddress(address.id)
  }
}
