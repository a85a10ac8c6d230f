/*
 * Deletes one address on the server in a coroutine launched on scope. It then replaces the shared
 * addresses state with a fresh list for userId, and any failure shows a snackbar.
 */
package com.drarador.ir.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.drarador.ir.models.Address
import com.drarador.ir.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteAddressClick(
    private val scope: CoroutineScope,
    private val address: Address,
    private val userId: String,
    private val snackbarHostState: SnackbarHostState,
    private val addresses: MutableState<List<Address>>
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      try {
        val deleteResponse = RetrofitClient.apiService.deleteAddress(address.id)
        if (deleteResponse.isSuccessful) {
          // The list is refetched rather than filtered locally. If this call throws after a
          // successful delete, the catch below still reports a connection error.
          addresses.value = RetrofitClient.apiService.getAddresses(userId)
        } else {
          snackbarHostState.showSnackbar("خطا در حذف آدرس")
        }
      } catch (e: Exception) {
        snackbarHostState.showSnackbar("خطا در اتصال")
      }
    }
  }
}
