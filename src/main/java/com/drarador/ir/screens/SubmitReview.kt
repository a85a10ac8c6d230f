/*
 * Builds a review from the form state, posts it through the API service and passes its success and
 * message to onResult. The submitting flag is set first and cleared in finally, whatever the
 * outcome.
 */
package com.drarador.ir.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.drarador.ir.models.AddReviewRequest
import com.drarador.ir.models.LoginResponse
import com.drarador.ir.network.RetrofitClient

// متد ثبت نظر
private suspend inline fun submitReview(productId: Int, noinline onResult: (Boolean, String?) -> Unit, submitting: MutableState<Boolean>, contact: MutableState<String>, name: MutableState<String>, comment: MutableState<String>, rating: MutableIntState) {
    setIsSubmitting(submitting, true)
    try {
        // A contact containing @ is sent as email with phone null, and anything else goes as
        // phone.
        val isEmail = readContact(contact).contains("@")
        val request = AddReviewRequest(
            productId = productId,
            name = readName(name),
            phone = if (!isEmail) readContact(contact) else null,
            email = if (isEmail) readContact(contact) else null,
            description = readComment(comment),
            rating = readRating(rating).toString()
        )

        val response: LoginResponse = RetrofitClient.apiService.addProductReview(request)
        onResult(response.success, response.message)
    } catch (e: Exception) {
        // Any exception reports false with its localized message, which may be null.
        onResult(false, e.localizedMessage)
    } finally {
        setIsSubmitting(submitting, false)
    }
}
