/*
 * Shows another fixed Persian prompt in the host, suspending until the snackbar is dismissed.
 */
package com.drarador.ir.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun selectProductTypeSnackbar(snackbarHostState: SnackbarHostState) {
                                snackbarHostState.showSnackbar("لطفاً ابتدا نوع محصول را انتخاب کنید")
                            }
