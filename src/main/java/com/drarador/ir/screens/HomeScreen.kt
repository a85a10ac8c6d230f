/*
 * Builds a Compose home screen that collects HomeViewModel's state and picks a body from it:
 * Success draws a lazy list of rows, Error draws an icon, the message and a retry button, and any
 * other state draws placeholder cards. Loading starts from a LaunchedEffect keyed on the signed-in
 * user's id, and each category row asks the view model for its own products the first time it is
 * composed. A top bar with a dropdown menu sends routes out through onNavigate and theme changes
 * through onThemeChange. Most small helpers here return composable lambdas instead of drawing, so
 * callers must invoke the result or pass it on as content.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drarador.ir.Screen
import com.drarador.ir.components.PriceText
import com.drarador.ir.components.SkeletonBox
import com.drarador.ir.models.Product
import com.drarador.ir.viewmodel.AuthViewModel
import com.drarador.ir.viewmodel.HomeState
import com.drarador.ir.viewmodel.HomeViewModel

// ─── Error Elements ───────────────────────────────────────────────────────────

@Composable
internal fun wifiOffIcon() = @Composable {
    // Nothing is drawn when wifiOffIcon() is called; the returned lambda must be invoked as well,
    // which is why the error branch writes wifiOffIcon()().
    Box(Modifier, contentAlignment = Alignment.Center) {
        Icon(Icons.Default.WifiOff, null, Modifier.size(56.dp), MaterialTheme.colorScheme.error)
    }
}

/**
 * The RowScope receiver matches the type of Button's content parameter, so the result can be
 * passed straight in, as the retry button does.
 */
@Composable
internal fun refreshButtonContent(): @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Refresh, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("تلاش مجدد", fontWeight = FontWeight.Bold)
}

// ─── Top Bar Elements ─────────────────────────────────────────────────────────

@Composable
internal fun userMenuIcon(): @Composable BoxScope.() -> Unit = {
    Icon(Icons.Default.AccountCircle, "User Menu", Modifier.size(32.dp), MaterialTheme.colorScheme.secondary)
}

/**
 * Like the other helpers, this returns the 22.dp secondary-tinted icon as a lambda that draws only
 * when a caller invokes it.
 */
@Composable
internal fun searchIcon() = @Composable { Icon(Icons.Default.Search, "Search", Modifier.size(22.dp), MaterialTheme.colorScheme.secondary) }

/**
 * Same pattern as searchIcon: only the returned lambda emits the icon.
 */
@Composable
internal fun cartIcon() = @Composable {
    Icon(Icons.Outlined.ShoppingCart, "Cart", Modifier.size(22.dp), MaterialTheme.colorScheme.secondary)
}

// ─────────────────────────────────────────────────────────────────────────────

@Composable
internal fun skeletonItem(): @Composable LazyItemScope.(Int) -> Unit = { _ ->
    SkeletonBox(Modifier.size(width = 170.dp, height = 230.dp), RoundedCornerShape(24.dp))
}

/**
 * The Box centres the chevron within whatever size the caller gives it.
 */
@Composable
internal fun chevronBox() = @Composable {
    Box(Modifier, contentAlignment = Alignment.Center) {
        Icon(Icons.Default.ChevronLeft, null, tint = MaterialTheme.colorScheme.secondary)
    }
}

// ─────────────────────────────────────────────────────────────────────────────

@Composable
internal fun seeAllCard(): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // A 48.dp circle filled with the secondary colour at 10% alpha, so the chevron inside
        // keeps full contrast against a faint background.
        Surface(Modifier.size(48.dp), CircleShape, MaterialTheme.colorScheme.secondary.copy(0.1f)) {
            Box(Modifier, contentAlignment = Alignment.Center) {
                Icon(Icons.Default.ChevronLeft, null, tint = MaterialTheme.colorScheme.secondary)
            }
        }
        Spacer(Modifier.height(12.dp))
        Text("مشاهده همه", color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Arrangement.Start keeps the label first and the 12.dp chevron after it, separated by a 2.dp
 * spacer.
 */
@Composable
internal fun seeAllRow() = @Composable {
    Row(Modifier.padding(horizontal = 10.dp, vertical = 5.dp), Arrangement.Start, Alignment.CenterVertically) {
        Text("مشاهده همه", color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.width(2.dp))
        Icon(Icons.Default.ChevronLeft, null, Modifier.size(12.dp), MaterialTheme.colorScheme.secondary)
    }
}

// ─────────────────────────────────────────────────────────────────────────────

@Composable
internal fun updateButtonText(): @Composable RowScope.() -> Unit = { Text("بروزرسانی") }

// ─── Screen ──────────────────────────────────────────────────────────────────

/**
 * The start screen: banners, order types, special products, gallery categories and the home
 * categories with their products. The user menu leads to everything else.
 */
@Composable
fun HomeScreen(
    isDarkMode: Boolean,
    onThemeChange: (Boolean) -> Unit,
    authViewModel: AuthViewModel,
    onNavigate: (String) -> Unit,
    onOrderBannerClick: (String) -> Unit,
    viewModel: HomeViewModel = viewModel()
) {
    // collectAsState recomposes this screen every time the view model emits a new HomeState.
    val state by viewModel.state.collectAsState()
    // userId is null when no one is signed in, and loadData and refresh then receive null.
    val userId = authViewModel.currentUser?.id
    // Runs on first composition and again only when userId changes, for example on login or
    // logout; plain recompositions with the same id do not reload.
    LaunchedEffect(userId) { viewModel.loadData(userId) }

    Column(Modifier.fillMaxSize()) {
        HomeTopBar(isDarkMode, onThemeChange, authViewModel, onNavigate)
        // Binding the state to s lets each branch smart-cast it, so the Error branch can read
        // s.message and the Success branch can pass s on.
        when (val s = state) {
            is HomeState.Success -> HomeContent(s, viewModel, onOrderBannerClick)
            is HomeState.Error -> Column(
                Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally
            ) {
                wifiOffIcon()()
                Spacer(Modifier.height(12.dp))
                Text(s.message, color = MaterialTheme.colorScheme.error)
                Spacer(Modifier.height(12.dp))
                // The retry uses the userId captured in this composition.
                Button(onClick = { viewModel.refresh(userId) }, content = refreshButtonContent())
            }
            else -> {
                // The lambda's LazyItemScope.(Int) type matches items(count, itemContent), so it
                // fills four 170x230.dp placeholders and ignores the index.
                val skeleton = skeletonItem()
                LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(4, itemContent = skeleton)
                }
            }
        }
    }
}

@Composable
private fun HomeTopBar(
    isDarkMode: Boolean,
    onThemeChange: (Boolean) -> Unit,
    authViewModel: AuthViewModel,
    onNavigate: (String) -> Unit
) {
    // remember keeps the open flag across recompositions but not across a configuration change,
    // which closes the menu.
    var menuOpen by remember { mutableStateOf(false) }
    val user = authViewModel.currentUser
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        Text(Screen.Home.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Box {
            val icon = userMenuIcon()
            Box(Modifier.clickable { menuOpen = true }) { icon() }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Every navigating item goes through go, so the menu is closed before the route is
                // handed to onNavigate.
                val go = { route: String -> menuOpen = false; onNavigate(route) }
                if (user == null) {
                    DropdownMenuItem(text = { Text(Screen.Login.title) }, onClick = { go(Screen.Login.route) })
                    DropdownMenuItem(text = { Text(Screen.Register.title) }, onClick = { go(Screen.Register.route) })
                } else {
                    // Disabled and with an empty onClick, this item only shows the signed-in
                    // user's name.
                    DropdownMenuItem(text = { Text(user.getDisplayFullName(), fontWeight = FontWeight.Bold) }, onClick = {}, enabled = false)
                    DropdownMenuItem(text = { Text(Screen.Addresses.title) }, onClick = { go(Screen.Addresses.createRoute()) })
                    // Logout closes the menu but navigates nowhere; the menu contents switch to
                    // the signed-out items once currentUser reads null.
                    DropdownMenuItem(text = { Text("خروج") }, onClick = { menuOpen = false; authViewModel.logout() })
                }
                DropdownMenuItem(text = { Text(Screen.ContactUs.title) }, onClick = { go(Screen.ContactUs.route) })
                // The row click and the switch both change the theme: the row sends the negation
                // of isDarkMode, and the switch sends its new checked value. Neither one closes
                // the menu.
                DropdownMenuItem(
                    text = { Text("حالت تاریک") },
                    onClick = { onThemeChange(!isDarkMode) },
                    trailingIcon = { Switch(checked = isDarkMode, onCheckedChange = onThemeChange) }
                )
            }
        }
    }
}

@Composable
private fun HomeContent(state: HomeState.Success, viewModel: HomeViewModel, onOrderBannerClick: (String) -> Unit) {
    // The 24.dp bottom padding keeps the last category row clear of the screen edge.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        // Each slider title prefers bigText, then name, and becomes an empty title when both are
        // null.
        item { HomeRow(state.sliders.map { it.bigText ?: it.name ?: "" }) }
        item { SectionTitle("سفارش") }
        // Only the map's keys are shown, in the map's iteration order, and a tapped key is passed
        // unchanged to onOrderBannerClick.
        item { HomeRow(state.orderBanners.keys.toList(), onClick = onOrderBannerClick) }
        item { SectionTitle("محصولات ویژه") }
        item { ProductRow(state.specialProducts) }
        item { SectionTitle("آرشیو تصاویر") }
        item { HomeRow(state.galleryCategories.map { it.name }) }
        // Keying by category id keeps each item's state, including its LaunchedEffect, tied to its
        // category when the list changes. Loading therefore fires once per id as the item is
        // composed, not on every recomposition. LazyColumn throws if two categories share an id.
        items(state.categories, key = { it.id }) { category ->
            LaunchedEffect(category.id) { viewModel.loadCategoryProducts(category.id) }
            // products stays null until that category's load completes, so the row starts empty
            // rather than failing.
            SectionTitle(category.name)
            ProductRow(category.products.orEmpty())
        }
    }
}

@Composable
private fun SectionTitle(title: String) {
    // The start padding of 16.dp lines titles up with the 16.dp horizontal content padding of the
    // rows below.
    Text(title, Modifier.padding(start = 16.dp, top = 16.dp, bottom = 8.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun HomeRow(titles: List<String>, onClick: ((String) -> Unit)? = null) {
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Cards become clickable only when onClick is given. The slider and gallery rows pass
        // none, so only the order row reacts to taps.
        items(titles) { title ->
            Surface(
                Modifier.size(width = 150.dp, height = 90.dp).then(if (onClick != null) Modifier.clickable { onClick(title) } else Modifier),
                RoundedCornerShape(16.dp),
                MaterialTheme.colorScheme.secondaryContainer
            ) {
                // The 8.dp inner padding keeps long titles off the edges of the 150x90.dp card.
                Box(Modifier.padding(8.dp), contentAlignment = Alignment.Center) {
                    Text(title, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSecondaryContainer)
                }
            }
        }
    }
}

@Composable
private fun ProductRow(products: List<Product>) {
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keys are product ids; a duplicate id within one list makes LazyRow throw.
        items(products, key = { it.id }) { product ->
            Surface(Modifier.size(width = 170.dp, height = 110.dp), RoundedCornerShape(24.dp), MaterialTheme.colorScheme.surfaceVariant) {
                // SpaceBetween pins the name to the top and the price to the bottom of the 110.dp
                // card, and maxLines = 2 stops a long name from pushing the price out.
                Column(Modifier.padding(12.dp), Arrangement.SpaceBetween) {
                    Text(product.name, fontWeight = FontWeight.Bold, maxLines = 2)
                    // PriceText gets the product's preformatted price string, along with 14.sp,
                    // bold weight and the secondary colour.
                    PriceText(product.formattedPrice, 14.sp, FontWeight.Bold, MaterialTheme.colorScheme.secondary)
                }
            }
        }
    }
}
