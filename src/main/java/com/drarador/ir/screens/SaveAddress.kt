/*
 * Builds an address request from the Compose form states and sends it to the server as a create or
 * an update. The outcome goes back through the shared loading and error states, which the UI
 * observes.
 */
package com.drarador.ir.screens

import androidx.compose.runtime.MutableState
import com.drarador.ir.models.AddAddressRequest
import com.drarador.ir.network.RetrofitClient
import com.drarador.ir.viewmodel.AuthViewModel

/**
 * Must be called from a coroutine because it suspends on the network call, and onAddressSaved runs
 * only after a successful HTTP status.
 */
internal suspend fun saveAddress(authViewModel: AuthViewModel, addressId: Int?, onAddressSaved: () -> Unit, isLoading: MutableState<Boolean>, errorMessage: MutableState<String?>, addressTitle: MutableState<String>, firstName: MutableState<String>, lastName: MutableState<String>, phoneNumber: MutableState<String>, province: MutableState<String>, city: MutableState<String>, addressDetail: MutableState<String>, postalCode: MutableState<String>, isDefault: MutableState<Boolean>, latitude: MutableState<Double?>, longitude: MutableState<Double?>) {
    try {
        isLoading.value = true
        // Clears an earlier error so a retry doesn't keep showing a stale message.
        errorMessage.value = null
        // fullName joins the names with one space, e.g. "A" and "B" give "A B", and userId is null
        // when no user is signed in.
        val request = AddAddressRequest(
            addressTitle = addressTitle.value,
            firstName = firstName.value,
            lastName = lastName.value,
            fullName = "${firstName.value} ${lastName.value}",
            phoneNumber = phoneNumber.value,
            province = province.value,
            city = city.value,
            addressDetail = addressDetail.value,
            postalCode = postalCode.value,
            isDefault = isDefault.value,
            latitude = latitude.value,
            longitude = longitude.value,
            userId = authViewModel.currentUser?.id
        )

        // No id means a new address; otherwise the existing one is updated
        val response = if (addressId == null) {
            RetrofitClient.apiService.addAddress(request)
        } else {
            RetrofitClient.apiService.updateAddress(addressId, request)
        }

        if (response.isSuccessful) {
            onAddressSaved()
        } else {
            // A non-2xx response puts its status code, e.g. 404, into the message.
            errorMessage.value = "خطا در ثبت آدرس (${response.code()})"
        }
    } catch (e: Exception) {
        // Any thrown exception gets one generic connection message, and its details are dropped.
        errorMessage.value = "خطا در اتصال به سرور"
    } finally {
        // Runs on every path, so the loading flag is reset even after an error.
        isLoading.value = false
    }
}
