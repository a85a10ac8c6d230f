/*
 * Same flow as the login handler, but for registration: a Verified state pops back to the cart
 * with a registration message, or else navigates home.
 */
package com.drarador.ir

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.drarador.ir.viewmodel.AuthState
import com.drarador.ir.viewmodel.AuthViewModel
import com.drarador.ir.viewmodel.CartViewModel

fun handleRegisterSuccess(
    navController: NavHostController,
    cartViewModel: CartViewModel,
    authViewModel: AuthViewModel,
    authState: State<AuthState>
) {
    if (authState.value is AuthState.Verified) {
        val cartPopped = navController.popBackStack(Screen.Cart.route, inclusive = false)
        if (cartPopped) {
            cartViewModel.pendingMessage = "ثبت‌نام با موفقیت انجام شد"
        } else {
            navController.navigate(Screen.Home.route) {
                // Removes Login and every screen above it from the back stack, so pressing back
                // from home does not return to it.
                popUpTo(Screen.Login.route) { inclusive = true }
            }
        }
        authViewModel.resetState()
    }
}
