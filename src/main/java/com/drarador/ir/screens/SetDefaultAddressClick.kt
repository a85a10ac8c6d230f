/*
 * Sets one address as the server default inside a coroutine, holding its id in isUpdatingId for
 * the whole request and clearing it in finally on every outcome. On success the local list is
 * remapped and onAddressSelected is invoked; other outcomes show a snackbar.
 */
package com.drarador.ir.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.drarador.ir.models.Address
import com.drarador.ir.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SetDefaultAddressClick(
    private val scope: CoroutineScope,
    private val address: Address,
    private val onAddressSelected: ((Address) -> Unit)?,
    private val snackbarHostState: SnackbarHostState,
    private val isUpdatingId: MutableState<Int?>,
    private val addresses: MutableState<List<Address>>
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      isUpdatingId.value = address.id
      try {
        val response = RetrofitClient.apiService.setDefaultAddress(address.id)

        if (response.isSuccessful) {
          val result = response.body()

          // A 2xx reply whose body is null or whose success is not true still counts as a failure.
          if (result?.success == true) {
            // Only the chosen address stays marked as default
            addresses.value = addresses.value.map { it.copy(isDefault = it.id == address.id) }
            // The optional callback runs only after the local list has been updated.
            onAddressSelected?.invoke(address)
          } else {
            snackbarHostState.showSnackbar("خطا در تنظیم آدرس پیش‌فرض")
          }
        } else {
          snackbarHostState.showSnackbar("خطا در تنظیم آدرس پیش‌فرض")
        }
      } catch (e: Exception) {
        snackbarHostState.showSnackbar("خطا در اتصال به سرور")
      } finally {
        isUpdatingId.value = null
      }
    }
  }
}
