package com.drarador.ir.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drarador.ir.components.SelectedAddressMap
import com.drarador.ir.models.Address
import com.drarador.ir.models.toPersianDigits
import com.drarador.ir.network.RetrofitClient
import com.drarador.ir.viewmodel.AuthViewModel
import kotlinx.coroutines.launch

/**
 * Form for adding a new address (addressId is null) or editing the one with that id. Map
 * coordinates come in through initialLatitude and initialLongitude, and are picked elsewhere via
 * onSelectLocation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddAddressScreen(
    addressId: Int? = null,
    initialLatitude: Double? = null,
    initialLongitude: Double? = null,
    onAddressSaved: () -> Unit,
    onSelectLocation: (Double?, Double?) -> Unit,
    authViewModel: AuthViewModel = viewModel()
) {
    val user = authViewModel.currentUser

    // With no firstName, the first word of fullName is used. "Ali Reza Ahmadi" gives "Ali", and an
    // empty fullName gives "".
    var firstName by rememberSaveable { mutableStateOf(user?.firstName ?: user?.fullName?.split(" ")?.firstOrNull() ?: "") }
    // With no lastName, every word of fullName after the first is used. "Ali Reza Ahmadi" gives
    // "Reza Ahmadi", and a one-word name gives "".
    var lastName by rememberSaveable { mutableStateOf(user?.lastName ?: user?.fullName?.split(" ")?.drop(1)?.joinToString(" ") ?: "") }
    var phoneNumber by rememberSaveable { mutableStateOf(user?.phoneNumber ?: "") }
    var province by rememberSaveable { mutableStateOf(user?.state ?: "") }
    var city by rememberSaveable { mutableStateOf(user?.city ?: "") }
    var addressDetail by rememberSaveable { mutableStateOf(user?.address ?: "") }
    var postalCode by rememberSaveable { mutableStateOf(user?.postalCode ?: "") }
    var addressTitle by rememberSaveable { mutableStateOf("") }
    var isDefault by rememberSaveable { mutableStateOf(false) }
    var latitude by rememberSaveable { mutableStateOf<Double?>(null) }
    var longitude by rememberSaveable { mutableStateOf<Double?>(null) }
    var isLoading by rememberSaveable { mutableStateOf(false) }
    var errorMessage by rememberSaveable { mutableStateOf<String?>(null) }

    // Plain remember, not saveable, so the province list is fetched again after the activity is
    // recreated.
    var provinces by remember { mutableStateOf<List<com.drarador.ir.models.ProvinceDto>>(emptyList()) }
    var expandedProvince by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    // A user id that is not numeric is sent as null. Any failure leaves the list empty, so the
    // dropdown then offers no choices.
    LaunchedEffect(user?.id) {
        try {
            val res = RetrofitClient.apiService.getStatesPost(user?.id?.toIntOrNull())
            provinces = res
        } catch(e: Exception) {}
    }

    // Fill empty fields from the user's profile
    LaunchedEffect(user) {
        // Only empty fields are filled. This keeps anything typed or restored from being
        // overwritten when the user object changes later.
        user?.let { profile ->
            if (firstName.isEmpty()) firstName = profile.firstName ?: profile.fullName?.split(" ")?.firstOrNull() ?: ""
            if (lastName.isEmpty()) lastName = profile.lastName ?: profile.fullName?.split(" ")?.drop(1)?.joinToString(" ") ?: ""
            if (phoneNumber.isEmpty()) phoneNumber = profile.phoneNumber ?: ""
            if (province.isEmpty()) province = profile.state ?: ""
            if (city.isEmpty()) city = profile.city ?: ""
            if (addressDetail.isEmpty()) addressDetail = profile.address ?: ""
            if (postalCode.isEmpty()) postalCode = profile.postalCode ?: ""
        }
    }

    // Both values are needed or neither is applied. This effect does not suspend, so it runs
    // before the network effects below resume. Those only set coordinates while latitude is still
    // null, so a location picked on the map takes priority over stored ones.
    LaunchedEffect(initialLatitude, initialLongitude) {
        if (initialLatitude != null && initialLongitude != null) {
            latitude = initialLatitude
            longitude = initialLongitude
        }
    }

    // Edit mode fetches all of the user's addresses and matches by id. Only empty fields take the
    // stored value, so profile data filled above wins over the stored recipient details. If no
    // address matches, the form is left as it is.
    LaunchedEffect(addressId, user?.id) {
        if (addressId != null) {
            try {
                isLoading = true
                val addresses = RetrofitClient.apiService.getAddresses(user?.id)
                val address = addresses.find { it.id == addressId }
                if (address != null) {
                    if (firstName.isEmpty()) firstName = address.recipientFirstName
                    if (lastName.isEmpty()) lastName = address.recipientLastName
                    if (phoneNumber.isEmpty()) phoneNumber = address.phoneNumber
                    if (province.isEmpty()) province = address.province
                    if (city.isEmpty()) city = address.city
                    if (addressDetail.isEmpty()) addressDetail = address.fullAddress
                    if (postalCode.isEmpty()) postalCode = address.postalCode
                    if (addressTitle.isEmpty()) addressTitle = address.title
                    // Unlike the other fields, isDefault is always replaced by the stored value.
                    isDefault = address.isDefault
                    // Latitude and longitude are copied as a pair, and only when latitude is still
                    // unset.
                    if (latitude == null) {
                        latitude = address.latitude
                        longitude = address.longitude
                    }
                }
                isLoading = false
            } catch (e: Exception) {
                // Resets the spinner on failure too. Otherwise the save button would stay
                // disabled.
                isLoading = false
            }
        } else if (user?.id != null) {
            // New address: prefill location fields from the user's default address
            try {
                // A new address copies only location fields from the default address, never the
                // name, phone or title. No default address or a failed request changes nothing.
                val addresses = RetrofitClient.apiService.getAddresses(user?.id)
                val defaultAddress = addresses.find { it.isDefault }
                if (defaultAddress != null) {
                    if (province.isEmpty()) province = defaultAddress.province
                    if (city.isEmpty()) city = defaultAddress.city
                    if (addressDetail.isEmpty()) addressDetail = defaultAddress.fullAddress
                    if (postalCode.isEmpty()) postalCode = defaultAddress.postalCode
                    if (latitude == null) {
                        latitude = defaultAddress.latitude
                        longitude = defaultAddress.longitude
                    }
                }
            } catch (e: Exception) {}
        }
    }

    // imePadding keeps the bottom save bar above the keyboard.
    Box(modifier = Modifier.fillMaxSize().imePadding().navigationBarsPadding(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The error text takes the place of the top spacer, so the fields shift down only by
            // the text's own height.
            if (errorMessage != null) {
                Text(
                    text = errorMessage!!,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(top = 16.dp, bottom = 8.dp)
                )
            } else {
                Spacer(modifier = Modifier.height(16.dp))
            }

            // Address Title Input
            CheckoutTextField(
                value = addressTitle,
                onValueChange = { addressTitle = it },
                label = "عنوان آدرس (مثلاً خانه، محل کار)",
                icon = Icons.Default.Label,
            )

            // Name & Last Name
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    CheckoutTextField(value = firstName, onValueChange = { firstName = it }, label = "نام گیرنده", icon = Icons.Default.Person)
                }
                Spacer(modifier = Modifier.width(16.dp))
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    CheckoutTextField(value = lastName, onValueChange = { lastName = it }, label = "نام خانوادگی", icon = Icons.Default.Person)
                }
            }

            // Phone Number
            CheckoutTextField(value = phoneNumber, onValueChange = { phoneNumber = it }, label = "شماره تماس", icon = Icons.Default.Phone, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))

            // Map location
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                // The current coordinates are passed along, possibly as null, so the picker can
                // start at the chosen point.
                TextButton(onClick = { onSelectLocation(latitude, longitude) }) {
                    Icon(Icons.Default.LocationOn, contentDescription = null)
                }
            }

            if (latitude != null && longitude != null) {
                // Both values were just checked to be non-null. The !! is still needed because
                // delegated state properties are not smart-cast.
                SelectedAddressMap(latitude!!, longitude!!) { onSelectLocation(latitude, longitude) }
            } else {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { onSelectLocation(latitude, longitude) }
                        .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)),
                    color = Color.Transparent
                ) {
                    Icon(Icons.Default.LocationOn, contentDescription = null)
                }
            }

            // Province and City
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // Province Dropdown
                    ExposedDropdownMenuBox(
                        expanded = expandedProvince,
                        onExpandedChange = { expandedProvince = it },
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                    ) {
                        // Read-only, so the province changes only through a menu item or prefill.
                        // A prefilled value may match no loaded province name.
                        OutlinedTextField(
                            value = province,
                            onValueChange = {},
                            readOnly = true,
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedProvince) },
                            modifier = Modifier.menuAnchor().fillMaxWidth()
                        )
                        ExposedDropdownMenu(expanded = expandedProvince, onDismissRequest = { expandedProvince = false }) {
                            provinces.forEach { item ->
                                DropdownMenuItem(
                                    text = { Text(item.name) },
                                    onClick = {
                                        province = item.name
                                        expandedProvince = false
                                    }
                                )
                            }
                        }
                    }
                    // The price note appears only when the province text exactly matches a loaded
                    // item's name. HTML is stripped and digits are shown in Persian.
                    val selectedProvData = provinces.find { it.name == province }
                    if (!selectedProvData?.priceRange.isNullOrBlank()) {
                        Text(
                            text = selectedProvData?.priceRange?.let { com.drarador.ir.models.stripHtml(it) }?.toPersianDigits() ?: "",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            color = MaterialTheme.colorScheme.secondary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }

                Spacer(modifier = Modifier.width(16.dp))

                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    CheckoutTextField(value = city, onValueChange = { city = it }, label = "شهر", icon = Icons.Default.LocationCity)

                }
            }

            // Address Details
            CheckoutTextField(value = addressDetail, onValueChange = { addressDetail = it }, label = "نشانی دقیق (خیابان، کوچه، پلاک)", icon = Icons.Default.Home, singleLine = false)

            // Postal Code
            CheckoutTextField(value = postalCode, onValueChange = { postalCode = it }, label = "کد پستی (۱۰ رقم)", icon = Icons.Default.Email, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))

            // Set as default switch
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).clickable { isDefault = !isDefault }, horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(text = "ثبت به عنوان آدرس پیش\u200cفرض", style = MaterialTheme.typography.bodyLarge)
                Switch(
                    checked = isDefault,
                    onCheckedChange = { isDefault = it },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White,
                        checkedTrackColor = MaterialTheme.colorScheme.secondary,
                        uncheckedThumbColor = MaterialTheme.colorScheme.outline,
                        uncheckedTrackColor = MaterialTheme.colorScheme.surfaceVariant
                    )
                )
            }

            // Leaves room so the last fields can scroll above the sticky save bar, which overlays
            // the column.
            Spacer(modifier = Modifier.height(100.dp))
        }

        // Sticky "Save" button
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .shadow(16.dp, RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp)),
            shape = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 4.dp
        ) {
            // Every text field must be non-blank; whitespace alone fails. Coordinates are optional
            // and may be sent as null. The button is disabled while isLoading, which blocks a
            // second submit during a request.
            Button(
                onClick = {
                    if (addressTitle.isBlank() || firstName.isBlank() || lastName.isBlank() || phoneNumber.isBlank() ||
                        province.isBlank() || city.isBlank() || addressDetail.isBlank() || postalCode.isBlank()) {
                        errorMessage = "لطفاً تمامی فیلدها را پر کنید"
                        return@Button
                    }

                    scope.launch {
                        try {
                            isLoading = true
                            errorMessage = null
                            // A new address is sent with id 0. An edit sends its own id through
                            // the same create-or-update call.
                            val address = Address(
                                id = addressId ?: 0,
                                title = addressTitle,
                                recipientFirstName = firstName,
                                recipientLastName = lastName,
                                phoneNumber = phoneNumber,
                                province = province,
                                city = city,
                                fullAddress = addressDetail,
                                postalCode = postalCode,
                                isDefault = isDefault,
                                latitude = latitude,
                                longitude = longitude
                            )

                            // The token is checked before any request. Without it, the login
                            // message is shown and nothing is sent.
                            val token = authViewModel.authToken
                            if (token == null) {
                                errorMessage = "لطفاً ابتدا وارد حساب کاربری شوید"
                                isLoading = false
                                return@launch
                            }

                            RetrofitClient.apiService.createOrUpdateAddress(
                                token = token,
                                address = address
                            )

                            isLoading = false
                            // Runs only once the request has returned without throwing. Any
                            // exception instead keeps the form open with the error text.
                            onAddressSaved()
                        } catch (e: Exception) {
                            isLoading = false
                            errorMessage = "خطا در ذخیره آدرس: ${e.message}"
                        }
                    }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth().padding(16.dp).padding(bottom = 16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.tertiary,
                    contentColor = MaterialTheme.colorScheme.onTertiary
                ),
                shape = RoundedCornerShape(50.dp)
            ) {
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = MaterialTheme.colorScheme.onBackground, strokeWidth = 2.dp)
                } else {
                    Text("ذخیره آدرس", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
