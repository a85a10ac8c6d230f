/*
 * A Compose screen that shows the signed-in user's saved addresses, fetched through
 * RetrofitClient, and lets the user swipe an address away to delete it, mark one as default, or
 * open it for editing. When a selection callback is given, each card also gets a button to pick
 * that address. Three remembered states are shared by the loader, the delete and default handlers,
 * and the `when` that chooses what to draw: the list, a loading flag, and the id being made
 * default. Loading is driven by a LaunchedEffect keyed on the user id. Delete and set-default
 * change the local list in place instead of fetching it again.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drarador.ir.models.Address
import com.drarador.ir.network.RetrofitClient
import com.drarador.ir.viewmodel.AuthViewModel
import kotlinx.coroutines.launch

/**
 * A null onAddressSelected means plain management mode, and a non-null one switches on selection
 * mode, which changes the card colour and adds a pick button. authViewModel defaults to the
 * view-model instance that viewModel() supplies for this screen.
 */
@Composable
fun AddressesScreen(
    onAddAddress: () -> Unit,
    onEditAddress: (Int) -> Unit,
    onAddressSelected: ((Address) -> Unit)? = null,
    authViewModel: AuthViewModel = viewModel()
) {
    // userId is read during this composition and captured by loadAddresses. Comparing it with the
    // view model's current id when a reply arrives shows whether the signed-in user changed while
    // the request was running.
    val currentUser = authViewModel.currentUser
    val userId = currentUser?.id

    // The list is held in state, so each assignment redraws the screen. It starts empty, and once
    // loading ends the `when` below treats empty as "no addresses yet".
    val addresses = remember { mutableStateOf<List<Address>>(emptyList()) }
    // This starts as true, so the first frame for a signed-in user shows the spinner instead of
    // the empty-list message while the first fetch is pending.
    val isLoading = remember { mutableStateOf(true) }
    
    // Id of the address whose default flag is currently being updated
    val isUpdatingId = remember { mutableStateOf<Int?>(null) }
    
    // Coroutines started in this scope are cancelled when the screen leaves composition, which
    // also cancels any pending fetch, delete or default request.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // This is a local function, created again on each recomposition, and it closes over that
    // composition's userId.
    fun loadAddresses() {
        // With no user, nothing is fetched and the flag is cleared. The login prompt shows either
        // way, because the spinner branch needs a non-null id.
        if (userId == null) {
            isLoading.value = false
            return
        }
        
        // This launches in the screen's own scope, not in the LaunchedEffect's scope, so a fetch
        // started for an earlier user is not cancelled when the key changes. The id check after
        // the call covers that case.
        scope.launch {
            try {
                // Silent refresh: Don't show loading if we already have data
                if (addresses.value.isEmpty()) isLoading.value = true
                
                // getAddresses returns the list itself, not a Response, so a failed request shows
                // up here only as an exception caught below.
                val res = RetrofitClient.apiService.getAddresses(userId)
                // A reply for a user who is no longer signed in is dropped.
                if (userId != authViewModel.currentUser?.id) return@launch
                // The newest-looking order comes from sorting ids descending. For example, ids 3,
                // 7, 5 are shown as 7, 5, 3.
                addresses.value = res.sortedByDescending { it.id }
                isLoading.value = false
            } catch (e: Exception) {
                // The same stale-user check runs on failure, so an error from a previous user's
                // request neither clears the loading flag nor shows a snackbar.
                if (userId != authViewModel.currentUser?.id) return@launch
                isLoading.value = false
                // showSnackbar suspends until the message is dismissed. It is the last step, so
                // nothing waits on it.
                snackbarHostState.showSnackbar("خطا در دریافت آدرس‌ها")
            }
        }
    }

    // Reload whenever the user changes
    LaunchedEffect(userId) {
        // Keyed on userId, so it runs on first composition and again on every id change, including
        // a change to null. The list of the user before is cleared first.
        addresses.value = emptyList()
        // Because the list was just emptied, loadAddresses sets isLoading to true, and the spinner
        // shows until the new user's reply arrives.
        loadAddresses()
    }

    // The snackbar host shares snackbarHostState, so messages from the loader, delete and default
    // handlers all appear here.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            if (userId != null) {
                // The button is shown only when signed in, and clicking it just calls
                // onAddAddress. The screen does nothing else here.
                ExtendedFloatingActionButton(
                    onClick = onAddAddress,
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    icon = { Icon(Icons.Default.Add, "افزودن") },
                    text = { Text("آدرس جدید", fontWeight = FontWeight.Bold) },
                    shape = CircleShape
                )
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // Branch order matters. The spinner shows only while loading with nothing to display
            // and a user present, so a refresh over a non-empty list keeps the list visible.
            when {
                isLoading.value && addresses.value.isEmpty() && userId != null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                userId == null -> {
                    // User not logged in state
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Default.LocationOn, null, modifier = Modifier.size(80.dp), tint = MaterialTheme.colorScheme.primary.copy(alpha=0.2f))
                            Spacer(Modifier.height(16.dp))
                            Text("برای مدیریت آدرس‌ها وارد شوید", color = Color.Gray, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
                // This branch is reached after loading ends with an empty list. That covers a user
                // with no addresses and also a failed fetch, which additionally shows the error
                // snackbar.
                addresses.value.isEmpty() -> {
                    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.LocationOn, null, modifier = Modifier.size(80.dp), tint = Color.LightGray.copy(alpha=0.5f))
                        Spacer(Modifier.height(16.dp))
                        Text("هنوز هیچ آدرسی ثبت نکرده‌اید", color = Color.Gray, style = MaterialTheme.typography.titleMedium)
                    }
                }
                else -> {
                    // The 80dp bottom content padding leaves empty space below the last card,
                    // where the floating button sits.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp), 
                        contentPadding = PaddingValues(top = 16.dp, bottom = 80.dp), 
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Keying by id keeps each item's remembered state with the right address
                        // when cards are removed. Ids must be unique, because LazyColumn rejects
                        // duplicate keys.
                        items(
                            items = addresses.value,
                            key = { it.id }
                        ) { addr ->
                            val isSelection = onAddressSelected != null
                            
                            // Only the server delete and the list update are decided here. How the
                            // swipe is confirmed is up to SwipeToDeleteWrapper.
                            SwipeToDeleteWrapper(
                                onConfirmDelete = {
                                    scope.launch {
                                        try {
                                            // A non-2xx status gives no message and leaves the
                                            // card in the list.
                                            val res = RetrofitClient.apiService.deleteAddress(addr.id)
                                            // The list changes only on a 2xx status; any other
                                            // status counts as not deleted.
                                            if (res.isSuccessful) {
                                                // Remove locally without reloading the list
                                                addresses.value = addresses.value.filter { it.id != addr.id }
                                                // Filtering by id is harmless if the entry is
                                                // already gone; the list simply stays as it is.
                                                snackbarHostState.showSnackbar("آدرس حذف شد")
                                            }
                                        } catch (e: Exception) {
                                            // A network or conversion exception shows an error,
                                            // and the list is not touched.
                                            snackbarHostState.showSnackbar("خطا در حذف")
                                        }
                                    }
                                }
                            ) {
                                // In selection mode the card uses the theme's surface colour;
                                // otherwise it uses a fixed light grey.
                                Card(
                                    modifier = Modifier.fillMaxWidth(), 
                                    shape = RoundedCornerShape(20.dp), 
                                    colors = CardDefaults.cardColors(containerColor = if (isSelection) MaterialTheme.colorScheme.surface else Color(0xFFF8F9FA)), 
                                    elevation = CardDefaults.cardElevation(2.dp)
                                ) {
                                    Box(modifier = Modifier.padding(16.dp)) {
                                        Column {
                                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                                                Row(verticalAlignment = Alignment.CenterVertically) {
                                                    Icon(Icons.Default.MyLocation, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(16.dp))
                                                    Spacer(Modifier.width(6.dp))
                                                    Text(addr.title, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary, fontSize = 16.sp)
                                                    // The badge follows the local isDefault flag, which
                                                    // the set-default handler below rewrites.
                                                    if (addr.isDefault) {
                                                        Surface(modifier = Modifier.padding(start = 8.dp), color = Color(0xFF2196F3), shape = RoundedCornerShape(6.dp)) {
                                                            Text("پیش‌فرض", color = Color.White, fontSize = 10.sp, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), fontWeight = FontWeight.Bold)
                                                        }
                                                    }
                                                }
                                                
                                                Row {
                                                    // While this address's default request is running, a
                                                    // small spinner replaces both the star and the edit
                                                    // button. Only one id is held at a time, so a tap on
                                                    // another card moves the spinner there.
                                                    if (isUpdatingId.value == addr.id) {
                                                        Box(modifier = Modifier.padding(8.dp).size(20.dp)) {
                                                            CircularProgressIndicator(strokeWidth = 2.dp, color = MaterialTheme.colorScheme.primary)
                                                        }
                                                    } else {
                                                        // The star appears only on non-default addresses;
                                                        // the current default shows the badge instead.
                                                        if (!addr.isDefault) {
                                                            IconButton(onClick = {
                                                                isUpdatingId.value = addr.id
                                                                scope.launch {
                                                                    try {
                                                                        // Success is recognised only on a 2xx status whose
                                                                        // body has success true. Anything else, including an
                                                                        // exception, leaves every default flag untouched.
                                                                        val r = RetrofitClient.apiService.setDefaultAddress(addr.id)
                                                                        // The safe call makes an empty body count as
                                                                        // failure, the same as success being false.
                                                                        if (r.isSuccessful && r.body()?.success == true) {
                                                                            // Mark only this address as default
                                                                            addresses.value = addresses.value.map { 
                                                                                // Every other address is unflagged. For example,
                                                                                // with 7 as the default, tapping the star on 5
                                                                                // leaves 5 flagged and 7 not.
                                                                                if (it.id == addr.id) it.copy(isDefault = true) else it.copy(isDefault = false) 
                                                                            }
                                                                        }
                                                                    } catch (_: Exception) {
                                                                        // The snackbar runs in a child coroutine so its
                                                                        // suspension does not hold up the finally block. The
                                                                        // spinner clears at once, not when the message is
                                                                        // dismissed.
                                                                        launch { snackbarHostState.showSnackbar("خطا در تنظیم آدرس پیش‌فرض") }
                                                                    } finally { 
                                                                        // This runs after success, refusal, exception or
                                                                        // cancellation, so the spinner never stays stuck on
                                                                        // this card.
                                                                        isUpdatingId.value = null 
                                                                    }
                                                                }
                                                            }, modifier = Modifier.size(24.dp)) {
                                                                Icon(Icons.Outlined.Star, "پیش‌فرض", tint = Color(0xFFFFA000), modifier = Modifier.size(20.dp))
                                                            }
                                                            Spacer(Modifier.width(12.dp))
                                                        }
                                                        // Only the id is passed on. The edit target has to
                                                        // look up the address itself.
                                                        IconButton(onClick = { onEditAddress(addr.id) }, modifier = Modifier.size(24.dp)) {
                                                            Icon(Icons.Default.Edit, "ویرایش", tint = Color.Gray, modifier = Modifier.size(18.dp))
                                                        }
                                                    }
                                                }
                                            }
                                            Spacer(Modifier.height(12.dp))
                                            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                                // isMain and isSmall mark the name row and the
                                                // address-text row for different styling inside
                                                // InfoRow. isSelection is passed to every row.
                                                InfoRow(Icons.Default.AccountCircle, addr.fullName, isMain = true, isSelection = isSelection)
                                                InfoRow(Icons.Default.Phone, addr.phoneNumber, isSelection = isSelection)
                                                InfoRow(Icons.Default.Description, addr.fullAddress, isSmall = true, isSelection = isSelection)
                                            }
                                            // The pick button appears only when a selection
                                            // callback was supplied, so onAddressSelected cannot
                                            // be null when it is invoked.
                                            if (isSelection) {
                                                Spacer(Modifier.height(12.dp))
                                                Button(
                                                    onClick = { onAddressSelected?.invoke(addr) }, 
                                                    modifier = Modifier.fillMaxWidth(), 
                                                    shape = RoundedCornerShape(12.dp)
                                                ) {
                                                    Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(18.dp))
                                                    Spacer(Modifier.width(8.dp))
                                                    Text("انتخاب این آدرس", fontWeight = FontWeight.Bold)
                                                }
                                            }
                                        }
                                        // A Box stacks its children, so this faint icon at alpha
                                        // 0.1 is drawn over the card's bottom-end corner, on top
                                        // of the column.
                                        Icon(Icons.Default.LocalShipping, null, tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f), modifier = Modifier.align(Alignment.BottomEnd).size(32.dp))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
