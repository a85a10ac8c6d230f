/*
 * Hosts the app's navigation. MainApp creates four ViewModels once above the NavHost and hands the
 * same instances to the screens, so state set on one destination, such as the order type or the
 * signed-in user, is seen on the next. Navigation arguments carry ids and start coordinates
 * forward, and a picked location travels back through the previous entry's SavedStateHandle under
 * PICKED_LAT and PICKED_LNG. After the graph, AppContentDialogs draws at most one dialog: a
 * required update, otherwise an optional update, otherwise the current popup notification.
 */
package com.drarador.ir

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.drarador.ir.screens.AddAddressScreen
import com.drarador.ir.screens.AddressesScreen
import com.drarador.ir.screens.HomeScreen
import com.drarador.ir.screens.LoginScreen
import com.drarador.ir.screens.RegisterScreen
import com.drarador.ir.screens.SelectLocationScreen
import com.drarador.ir.screens.SizeSelectionScreen
import com.drarador.ir.screens.updateButtonText
import com.drarador.ir.viewmodel.AppContentViewModel
import com.drarador.ir.viewmodel.AuthViewModel
import com.drarador.ir.viewmodel.CartViewModel
import com.drarador.ir.viewmodel.CustomizationViewModel

/**
 * SelectLocation's callback writes these keys and the AddAddress entry's state flows read them, so
 * both sides must use the same strings or the picked point is lost.
 */
private const val PICKED_LAT = "picked_lat"
private const val PICKED_LNG = "picked_lng"

/**
 * The app's root: the ViewModels shared by every screen, created at activity scope, the
 * navigation graph, and the update and notification dialogs.
 */
@Composable
fun MainApp(isDarkMode: Boolean, onThemeChange: (Boolean) -> Unit) {
    // viewModel() here resolves against the owner above the NavHost, not a back-stack entry, so
    // passing these instances down keeps one of each for all destinations.
    val authViewModel: AuthViewModel = viewModel()
    val cartViewModel: CartViewModel = viewModel()
    val customizationViewModel: CustomizationViewModel = viewModel()
    val appContentViewModel: AppContentViewModel = viewModel()
    val navController = rememberNavController()
    val userId = authViewModel.currentUser?.id

    // Keyed on Unit, so it is not restarted when userId changes: the check runs once, with the
    // userId of the first composition, which is null if no one was signed in then.
    LaunchedEffect(Unit) { appContentViewModel.checkAppStatus(userId) }

    // Every screen is drawn on the theme's background, with its onBackground content colour.
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        NavHost(navController = navController, startDestination = Screen.Home.route) {
            composable(Screen.Home.route) {
                // The order type is set on the shared CustomizationViewModel before navigating, so
                // SizeSelectionScreen, which gets that same instance, sees the chosen title.
                HomeScreen(
                    isDarkMode = isDarkMode,
                    onThemeChange = onThemeChange,
                    authViewModel = authViewModel,
                    onNavigate = { navController.navigate(it) },
                    onOrderBannerClick = { title ->
                        customizationViewModel.updateOrderType(title)
                        navController.navigate(Screen.SizeSelection.route)
                    }
                )
            }
            composable(Screen.Login.route) {
                val authState = authViewModel.authState.collectAsState()
                // Restarted whenever authState holds a different value, so each state change while
                // Login is shown goes to handleLoginSuccess together with the controller and both
                // ViewModels.
                LaunchedEffect(authState.value) { handleLoginSuccess(navController, cartViewModel, authViewModel, authState) }
                LoginScreen(authViewModel, onRegisterClick = { navController.navigate(Screen.Register.route) })
            }
            composable(Screen.Register.route) {
                val authState = authViewModel.authState.collectAsState()
                // Same pattern as Login, with the state changes handled by handleRegisterSuccess.
                LaunchedEffect(authState.value) { handleRegisterSuccess(navController, cartViewModel, authViewModel, authState) }
                RegisterScreen(authViewModel)
            }
            composable(Screen.ContactUs.route, content = ComposableSingletonsMainActivityKt.contactUsContent)
            composable(
                Screen.Addresses.route,
                arguments = listOf(navArgument("selectionMode") { type = NavType.BoolType; defaultValue = false })
            ) {
                // createRoute() with no id opens the form for a new address, and createRoute(it)
                // passes the id of the address being edited.
                AddressesScreen(
                    onAddAddress = { navController.navigate(Screen.AddAddress.createRoute()) },
                    onEditAddress = { navController.navigate(Screen.AddAddress.createRoute(it)) },
                    authViewModel = authViewModel
                )
            }
            // addressId is a nullable string that toIntOrNull turns into an Int, so a missing id
            // and a non-numeric one like "12a" both arrive as null.
            composable(
                Screen.AddAddress.route,
                arguments = listOf(navArgument("addressId") { type = NavType.StringType; nullable = true; defaultValue = null })
            ) { entry ->
                val picked = entry.savedStateHandle
                // These flows over this entry's SavedStateHandle start at null and emit when
                // SelectLocation writes the keys, so the form recomposes with the picked point
                // when the user returns.
                val lat by picked.getStateFlow<Double?>(PICKED_LAT, null).collectAsState()
                val lng by picked.getStateFlow<Double?>(PICKED_LNG, null).collectAsState()
                AddAddressScreen(
                    addressId = entry.arguments?.getString("addressId")?.toIntOrNull(),
                    initialLatitude = lat,
                    initialLongitude = lng,
                    onAddressSaved = { navController.popBackStack() },
                    onSelectLocation = { latitude, longitude -> navController.navigate(Screen.SelectLocation.createRoute(latitude, longitude)) },
                    authViewModel = authViewModel
                )
            }
            composable(
                Screen.SelectLocation.route,
                arguments = listOf(
                    navArgument("lat") { type = NavType.StringType; nullable = true; defaultValue = null },
                    navArgument("lng") { type = NavType.StringType; nullable = true; defaultValue = null }
                )
            ) { entry ->
                SelectLocationScreen(
                    initialLat = entry.arguments?.getString("lat")?.toDoubleOrNull(),
                    initialLng = entry.arguments?.getString("lng")?.toDoubleOrNull(),
                    onLocationPicked = { latitude, longitude ->
                        navController.previousBackStackEntry?.savedStateHandle?.let {
                            // Both values are written to the entry below this one before popping,
                            // so the AddAddress flows already hold the point when that screen
                            // resumes. If there is no previous entry, nothing is stored and the
                            // pop is still attempted.
                            it[PICKED_LAT] = latitude
                            it[PICKED_LNG] = longitude
                        }
                        navController.popBackStack()
                    }
                )
            }
            composable(Screen.SizeSelection.route) {
                SizeSelectionScreen(onBackClick = { navController.popBackStack() }, viewModel = customizationViewModel)
            }
        }
    }

    // Drawn after the graph and given the same userId snapshot, which dismissCurrentPopup receives
    // for each popup action.
    AppContentDialogs(appContentViewModel, userId)
}

/**
 * A required update (no way to dismiss), an optional one, or the next popup notification.
 */
@Composable
private fun AppContentDialogs(appContentViewModel: AppContentViewModel, userId: String?) {
    val context = LocalContext.current
    val required by appContentViewModel.updateState.collectAsState()
    val optional by appContentViewModel.showOptionalUpdate.collectAsState()
    // The popup actions differ only in their flags: dismissing outside the dialog leaves the
    // notification unread, the confirm button marks it read, and the dismiss button also sets
    // dontShowAgain.
    val popup by appContentViewModel.currentPopupNotification.collectAsState()
    // A required update wins over an optional one, and either update hides the popup. With both
    // updates set, the required one is shown with no dismiss button.
    val update = required ?: optional
    if (update != null) {
        val openDownload: () -> Unit = {
            update.downloadUrl?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
        // When required is non-null, outside taps and back presses are ignored and dismissButton
        // is null, so only the download button remains.
        AlertDialog(
            onDismissRequest = { if (required == null) appContentViewModel.dismissOptionalUpdate() },
            title = { Text("نسخه جدید ${update.versionName ?: ""}") },
            text = { Text(update.releaseNotes ?: "نسخه جدیدی از برنامه منتشر شده است") },
            confirmButton = { Button(onClick = openDownload, content = updateButtonText()) },
            dismissButton = if (required == null) {
                {
                    // Differs from the later button only by dontShowAgain = true.
                    TextButton(onClick = { appContentViewModel.dismissOptionalUpdate(dontShowAgain = true) }) { Text("دیگر نشان نده") }
                    TextButton(onClick = { appContentViewModel.dismissOptionalUpdate() }) { Text("بعداً") }
                }
            } else null
        )
    } else popup?.let { notification ->
        AlertDialog(
            onDismissRequest = { appContentViewModel.dismissCurrentPopup(userId, markAsRead = false) },
            title = { Text(notification.displayTitle) },
            text = { Text(notification.displayContent) },
            confirmButton = {
                TextButton(onClick = { appContentViewModel.dismissCurrentPopup(userId, markAsRead = true) }) { Text("متوجه شدم") }
            },
            dismissButton = {
                TextButton(onClick = { appContentViewModel.dismissCurrentPopup(userId, markAsRead = true, dontShowAgain = true) }) { Text("دیگر نشان نده") }
            }
        )
    }
}
