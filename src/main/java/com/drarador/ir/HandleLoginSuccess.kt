/*
 * When the auth state is Verified, goes back to the cart if it is on the back stack and leaves it
 * a success message, otherwise opens home; the auth state is then reset.
 */
package com.drarador.ir

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.drarador.ir.viewmodel.AuthState
import com.drarador.ir.viewmodel.AuthViewModel
import com.drarador.ir.viewmodel.CartViewModel

fun handleLoginSuccess(
    navController: NavHostController,
    cartViewModel: CartViewModel,
    authViewModel: AuthViewModel,
    authState: State<AuthState>
) {
    if (authState.value is AuthState.Verified) {
        // This returns false when Cart is not on the back stack; with inclusive false, Cart stays
        // as the current screen.
        val cartPopped = navController.popBackStack(Screen.Cart.route, inclusive = false)
        if (cartPopped) {
            cartViewModel.pendingMessage = "ورود با موفقیت انجام شد"
        } else {
            navController.navigate(Screen.Home.route) {
                popUpTo(Screen.Login.route) { inclusive = true }
            }
        }
        authViewModel.resetState()
    }
}
