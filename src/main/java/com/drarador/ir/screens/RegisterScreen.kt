/*
 * Builds the sign-up form from five saveable fields and submits them through
 * AuthViewModel.register. It shares AuthStateMessage with the login screen for the spinner and the
 * error text. Nothing here validates the fields. An untouched email field is sent as an empty
 * string, and register decides what that means.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
 * Name, family, mobile, email (optional) and password, sent to AuthViewModel.register.
 */
@Composable
fun RegisterScreen(authViewModel: AuthViewModel) {
    // Each field starts empty and survives rotation, and nothing in this screen clears the fields
    // after a submit.
    var name by rememberSaveable { mutableStateOf("") }
    var family by rememberSaveable { mutableStateOf("") }
    var mobile by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    val authState by authViewModel.authState.collectAsState()
    // The column scrolls because five fields, the message and the button can be taller than the
    // screen, most of all with the keyboard open.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), Arrangement.Center) {
        Text(Screen.Register.title, style = MaterialTheme.typography.headlineSmall)
        CheckoutTextField(name, { name = it }, "نام", Icons.Default.Person)
        CheckoutTextField(family, { family = it }, "نام خانوادگی", Icons.Default.Person)
        // Keyboard types only choose the soft keyboard's layout, so any text can still be typed or
        // pasted.
        CheckoutTextField(mobile, { mobile = it }, "موبایل", Icons.Default.Phone, KeyboardOptions(keyboardType = KeyboardType.Phone))
        CheckoutTextField(email, { email = it }, "ایمیل", Icons.Default.Email, KeyboardOptions(keyboardType = KeyboardType.Email))
        CheckoutTextField(password, { password = it }, "رمز عبور", Icons.Default.Lock, KeyboardOptions(keyboardType = KeyboardType.Password))
        AuthStateMessage(authState)
        // register takes the password before the email, unlike the order of the fields on screen,
        // so keep the arguments in this order when changing the call. Taps during Loading do
        // nothing because the button is disabled.
        Button(
            onClick = { authViewModel.register(name, family, mobile, password, email) },
            enabled = authState !is AuthState.Loading,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
        ) { Text(Screen.Register.title) }
    }
}
