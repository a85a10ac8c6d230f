/*
 * Shows the shop's contact details from the site info held by the activity-scoped AuthViewModel.
 * While that info is null, a spinner is shown instead. Once the info is present, the title always
 * appears, and every other field appears only when it is not null. The about-us and introduction
 * texts go through stripHtml first.
 */
package com.drarador.ir.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drarador.ir.models.stripHtml
import com.drarador.ir.viewmodel.AuthViewModel

/**
 * The shop's contact details, from the site info that the activity's AuthViewModel fetched.
 */
@Composable
fun ContactUsScreen() {
    // Passing the activity as the owner gives the same AuthViewModel instance that other screens
    // in that activity receive. The context must be a ComponentActivity, or the cast throws.
    val authViewModel: AuthViewModel = viewModel(LocalContext.current as ComponentActivity)
    val info = authViewModel.siteInfo
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // return@Column only ends this content lambda, so the spinner stays the only child until
        // info arrives.
        if (info == null) {
            CircularProgressIndicator()
            return@Column
        }
        Text(info.siteName ?: "تماس با ما", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        info.aboutUs?.let { Text(it.stripHtml()) }
        // Only the phone row is bold, and only the introduction row uses the small style.
        info.phone?.let { InfoRow(Icons.Default.Phone, it, isMain = true) }
        info.email?.let { InfoRow(Icons.Default.Email, it) }
        info.address?.let { InfoRow(Icons.Default.LocationOn, it) }
        info.workingTime?.let { InfoRow(Icons.Default.Schedule, it) }
        info.introduction?.let { InfoRow(Icons.Default.Info, it.stripHtml(), isSmall = true) }
    }
}
