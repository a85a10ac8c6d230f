/*
 * Builds the login form from two saveable text fields, the shared AuthStateMessage, a submit
 * button and a link to registration. The typed values go to AuthViewModel.login unchanged. The
 * screen reacts to the result only through authState, which it collects to disable the button and
 * to choose the message.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.drarador.ir.Screen
import com.drarador.ir.viewmodel.AuthState
import com.drarador.ir.viewmodel.AuthViewModel

/**
 * Mobile or email and password; an Error state's message shows under the form.
 */
@Composable
fun LoginScreen(authViewModel: AuthViewModel, onRegisterClick: () -> Unit) {
    // rememberSaveable keeps the typed text across configuration changes such as rotation, which
    // plain remember would lose.
    var identifier by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // collectAsState with no initial value only accepts a StateFlow, so the flow's current value
    // is available from the first frame.
    val authState by authViewModel.authState.collectAsState()
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.Center) {
        Text(Screen.Login.title, style = MaterialTheme.typography.headlineSmall)
        CheckoutTextField(identifier, { identifier = it }, "موبایل یا ایمیل", Icons.Default.Person)
        CheckoutTextField(password, { password = it }, "رمز عبور", Icons.Default.Lock, KeyboardOptions(keyboardType = KeyboardType.Password))
        AuthStateMessage(authState)
        // The button is disabled while Loading, so taps start no second login until the state
        // changes. The identifier and password are sent untrimmed and unchecked.
        Button(
            onClick = { authViewModel.login(identifier, password) },
            enabled = authState !is AuthState.Loading,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
        ) { Text(Screen.Login.title) }
        TextButton(onClick = onRegisterClick) { Text(Screen.Register.title) }
    }
}

@Composable
internal fun AuthStateMessage(authState: AuthState) {
    // Loading shows a spinner and Error shows its message in the theme's error colour. Every other
    // state shows nothing, so a success leaves this spot empty.
    when (authState) {
        is AuthState.Loading -> CircularProgressIndicator()
        is AuthState.Error -> Text(authState.message, color = MaterialTheme.colorScheme.error)
        else -> {}
    }
}
