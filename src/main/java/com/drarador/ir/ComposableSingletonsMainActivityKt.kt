/*
 * Holds ready-made composable lambdas: the root content, some icon emitters, a run of slots that
 * draw nothing, and one navigation destination body. The root content keeps a saveable dark-mode
 * flag seeded from the session manager. It hands that flag and a setter to MainApp inside the app
 * theme under a forced right-to-left layout. Each theme change updates local state first, so the
 * UI recomposes, then persists the choice, so the next launch starts in the same mode.
 */
package com.drarador.ir

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import com.drarador.ir.screens.ContactUsScreen
import com.drarador.ir.ui.theme.MyApplicationTheme

/**
 * Composable lambdas of MainActivity.kt that capture nothing from their surroundings,
 * held once as singletons.
 */
internal object ComposableSingletonsMainActivityKt {
    /**
     * The rememberSaveable initializer reads sessionManager only when no saved value exists, so
     * the flag survives configuration changes and process recreation. Once held, it ignores
     * changes made to the stored preference elsewhere.
     */
    val appContent: @Composable () -> Unit = {
        val sessionManager = MyApplication.sessionManager
        var isDarkMode by rememberSaveable { mutableStateOf(sessionManager.isDarkMode()) }
        MyApplicationTheme(darkTheme = isDarkMode) {
            // Everything below is laid out right-to-left whatever the device locale, so start and
            // end padding swap sides and AutoMirrored icons flip; ArrowBack, for example, points
            // right.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                // MainApp gets both the current flag and the callback, so a toggle it renders
                // shows the live value while the callback keeps MyApplicationTheme and the stored
                // setting in step.
                MainApp(
                    isDarkMode = isDarkMode,
                    onThemeChange = { dark -> isDarkMode = dark; sessionManager.saveDarkMode(dark) },
                )
            }
        }
    }
    // ── Icon composables (pure emits, no captures) ──
    val homeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Home, "Home")
    }
    /**
     * Icons.Default refers to the filled set, matching the filled imports used here.
     */
    val storeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Storefront, "Store")
    }
    /**
     * Default size and inherited tint; tintedCartIcon is the sized, tinted variant.
     */
    val cartIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.ShoppingCart, "Cart")
    }
    /**
     * Like the other plain icons, it takes size and tint from the surrounding LocalContentColor
     * and the icon defaults.
     */
    val profileIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Person, "Profile")
    }
    // ── Back + cart icons ──
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }
    /**
     * The tint is read from the active color scheme at composition, so it changes when isDarkMode
     * swaps the theme at the root.
     */
    val tintedCartIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.ShoppingCart, "Cart", Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.secondary)
    }
    // ── Notifications / Orders icons ──
    val notificationsIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Notifications, "Notifications")
    }
    /**
     * Being AutoMirrored, the list glyph is flipped under the right-to-left provider above.
     */
    val ordersIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ListAlt, "Orders")
    }

    // -- empty content slots --
    val lambda2111766279: @Composable () -> Unit = { }

    /**
     * Each of these has an empty body, so passing one to a composable slot satisfies a non-null
     * parameter while emitting no UI.
     */
    val lambda1848583344: @Composable () -> Unit = { }

    val lambda260322400: @Composable () -> Unit = { }

    val lambda1575952284: @Composable () -> Unit = { }

    val lambda1226007784: @Composable () -> Unit = { }

    val lambda1735565232: @Composable () -> Unit = { }

    val lambda360333997: @Composable () -> Unit = { }

    val lambda61013365: @Composable () -> Unit = { }

    val lambda1135508833: @Composable () -> Unit = { }

    val lambda26901499: @Composable () -> Unit = { }

    val lambda2106762481: @Composable () -> Unit = { }

    val lambda1551725981: @Composable () -> Unit = { }

    val lambda544944752: @Composable () -> Unit = { }

    val lambda2042953586: @Composable () -> Unit = { }

    val lambda444075025: @Composable () -> Unit = { }

    val lambda2092486530: @Composable () -> Unit = { }

    val lambda1845485151: @Composable () -> Unit = { }

    val lambda1044068603: @Composable () -> Unit = { }

    val lambda1883558593: @Composable () -> Unit = { }

    val lambda1880558345: @Composable () -> Unit = { }

    val lambda783877054: @Composable () -> Unit = { }

    val lambda1035558147: @Composable () -> Unit = { }

    val lambda209308115: @Composable () -> Unit = { }

    val lambda1408414599: @Composable () -> Unit = { }

    val lambda2062765668: @Composable () -> Unit = { }

    val lambda473375382: @Composable () -> Unit = { }

    val lambda1745486664: @Composable () -> Unit = { }

    val lambda1784502342: @Composable () -> Unit = { }

    val lambda80777487: @Composable () -> Unit = { }

    val lambda693894021: @Composable () -> Unit = { }

    /**
     * Neither the AnimatedContentScope receiver nor the NavBackStackEntry is used, so no route
     * arguments reach ContactUsScreen.
     */
    val contactUsContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { ContactUsScreen() }
}
