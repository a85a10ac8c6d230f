package com.drarador.ir.components

/**
 * The kind of an alert dialog: a success or an error.
 */
enum class SweetAlertType {
    SUCCESS,
    ERROR
}
