/*
 * Shows a fixed Persian prompt in the given snackbar host, suspending until it is dismissed.
 */
package com.drarador.ir.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun selectImageSnackbar(snackbarHostState: SnackbarHostState) {
                                snackbarHostState.showSnackbar("لطفاً ابتدا تصویر خود را انتخاب کنید")
                            }
