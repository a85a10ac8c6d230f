/*
 * Provides thin read and write wrappers around Compose state holders for the product-detail
 * screen's handlers. Each one takes the holder itself rather than its value, so a read returns the
 * value at call time, not one captured at composition. A write makes every composable that reads
 * that state recompose.
 */
package com.drarador.ir.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.drarador.ir.models.CustomColor
import com.drarador.ir.models.Price

// Readers and writers of the product-detail screen's state, as its click handlers call them.
internal fun readSelectedPrice(selectedPrice: MutableState<Price?>): Price? = selectedPrice.value

internal fun readSelectedColor(selectedColor: MutableState<CustomColor?>): CustomColor? = selectedColor.value

/**
 * intValue reads the int without boxing it.
 */
internal fun readQuantity(quantity: MutableIntState): Int = quantity.intValue

internal fun setIsAddingToCart(isAddingToCart: MutableState<Boolean>, value: Boolean) { isAddingToCart.value = value }

internal fun setCartAlertConfig(cartAlertConfig: MutableState<AlertData?>, value: AlertData?) { cartAlertConfig.value = value }

/**
 * This takes a non-null colour, so it can set a selection but never clear it. setSelectedPrice
 * works the same way.
 */
internal fun setSelectedColor(selectedColor: MutableState<CustomColor?>, value: CustomColor) { selectedColor.value = value }

internal fun setSelectedPrice(selectedPrice: MutableState<Price?>, value: Price) { selectedPrice.value = value }

internal fun setIsSubmitting(submitting: MutableState<Boolean>, value: Boolean) { submitting.value = value }

internal fun readContact(contact: MutableState<String>): String = contact.value

internal fun readName(name: MutableState<String>): String = name.value

internal fun readComment(comment: MutableState<String>): String = comment.value

internal fun readRating(rating: MutableIntState): Int = rating.intValue
