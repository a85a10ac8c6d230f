/*
 * Builds a Compose form for adding a new delivery address or editing a stored one, then sends it
 * to the API through RetrofitClient. The form keeps each field in its own saveable state, and
 * several effects fill it. Profile data fills empty fields first. In edit mode the stored address
 * with the matching id replaces the form once; for a new address the user's default address fills
 * only location fields that are still empty. Coordinates handed back from the map screen take over
 * the location. On save, the fields are checked for blanks, an AddAddressRequest is built, and
 * addAddress or updateAddress runs. onAddressSaved is called only when the reply succeeds. The
 * helpers at the end work on MutableState holders instead of delegated locals, and
 * SaveAddressButton adds length checks before handing off to saveAddress.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drarador.ir.components.SelectedAddressMap
import com.drarador.ir.models.AddAddressRequest
import com.drarador.ir.models.ProvinceDto
import com.drarador.ir.models.stripHtml
import com.drarador.ir.models.toPersianDigits
import com.drarador.ir.network.RetrofitClient
import com.drarador.ir.viewmodel.AuthViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * addressId chooses the mode: null means a new address and any value means editing.
 * initialLatitude and initialLongitude carry a point back from the map picker. onSelectLocation
 * receives the coordinates currently in the form, which may be null, so the picker can start
 * there.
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
    // Every initial value and effect below reads this user, and a null user leaves all
    // profile-based fields empty.
    val user = authViewModel.currentUser

    // When the profile has no firstName, the first word of fullName is used. For example, a
    // fullName of "X Y Z" gives "X" here.
    var firstName by rememberSaveable { mutableStateOf(user?.firstName ?: user?.fullName?.split(" ")?.firstOrNull() ?: "") }
    // The counterpart of the line above takes every word after the first, so "X Y Z" gives "Y Z".
    // A one-word fullName gives an empty string.
    var lastName by rememberSaveable { mutableStateOf(user?.lastName ?: user?.fullName?.split(" ")?.drop(1)?.joinToString(" ") ?: "") }
    var phoneNumber by rememberSaveable { mutableStateOf(user?.phoneNumber ?: "") }
    var province by rememberSaveable { mutableStateOf(user?.state ?: "") }
    var city by rememberSaveable { mutableStateOf(user?.city ?: "") }
    var addressDetail by rememberSaveable { mutableStateOf(user?.address ?: "") }
    var postalCode by rememberSaveable { mutableStateOf(user?.postalCode ?: "") }
    var addressTitle by rememberSaveable { mutableStateOf("") }
    var isDefault by rememberSaveable { mutableStateOf(false) }
    // The coordinates start as null and stay nullable. The map preview appears only once both are
    // set, and the request may carry nulls.
    var latitude by rememberSaveable { mutableStateOf<Double?>(null) }
    var longitude by rememberSaveable { mutableStateOf<Double?>(null) }
    // The loading flag uses plain remember, unlike the fields, so it is not restored from saved
    // state. It drives both the button's enabled state and its spinner.
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by rememberSaveable { mutableStateOf<String?>(null) }
    // Set once the stored address has filled the form, so a return from the map keeps the edits.
    var storedLoaded by rememberSaveable { mutableStateOf(false) }

    // The province list is also held with plain remember, so a recreated screen starts with an
    // empty list until the fetch below finishes again.
    var provinces by remember { mutableStateOf<List<com.drarador.ir.models.ProvinceDto>>(emptyList()) }
    var expandedProvince by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    // A user id that is not numeric is sent as null. Any failure leaves the list empty, so the
    // dropdown then offers no choices, and says so.
    LaunchedEffect(user?.id) {
        try {
            // This request replaces the list as a whole and runs again whenever the user id
            // changes.
            provinces = RetrofitClient.apiService.getStatesPost(user?.id?.toIntOrNull())
        } catch(e: Exception) { errorMessage = "خطا در دریافت لیست استان‌ها" }
    }

    // Fill empty fields from the user's profile
    LaunchedEffect(user) {
        // This effect runs again when the user object changes, for example when the profile
        // arrives after the first composition. Only fields that are still empty are filled, so
        // anything already typed or loaded stays as it is.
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

    // This effect is keyed on the pair, so it runs whenever the map picker returns a new point. If
    // either value is null, the current coordinates are kept.
    LaunchedEffect(initialLatitude, initialLongitude) {
        if (initialLatitude != null && initialLongitude != null) {
            latitude = initialLatitude
            longitude = initialLongitude
        }
    }

    // Edit mode fetches all of the user's addresses and matches by id. The stored values replace
    // the profile data filled above, once, so the form shows the address being edited. If no
    // address matches, the form is left as it is.
    LaunchedEffect(addressId, user?.id) {
        if (addressId != null) {
            try {
                // Setting the flag disables the save button while the stored address loads. It is
                // cleared on both the success and failure paths.
                isLoading = true
                // Only the full address list is fetched, and the address is then found by id on
                // the client.
                val addresses = RetrofitClient.apiService.getAddresses(user?.id)
                val address = addresses.find { it.id == addressId }
                if (address != null && !storedLoaded) {
                    storedLoaded = true
                    firstName = address.recipientFirstName
                    lastName = address.recipientLastName
                    phoneNumber = address.phoneNumber
                    province = address.province
                    city = address.city
                    addressDetail = address.fullAddress
                    postalCode = address.postalCode
                    addressTitle = address.title
                    isDefault = address.isDefault
                    // A point already in state, such as one just returned from the map, wins over
                    // the stored coordinates.
                    if (latitude == null) {
                        latitude = address.latitude
                        longitude = address.longitude
                    }
                }
                // If no address matches, the form is unchanged and only the flag is cleared.
                isLoading = false
            } catch (e: Exception) {
                isLoading = false
            }
        } else if (user?.id != null) {
            // New address: prefill location fields from the user's default address
            try {
                // Name and phone fields are not touched here, and a failed fetch is ignored
                // without a message. Fields that the profile effect already filled keep their
                // values, so the default address only supplies what the profile lacked.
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

    // The column scrolls underneath, and the save bar is drawn on top of it at the bottom of this
    // box. The IME and navigation-bar padding keep both above the keyboard and the system bar.
    Box(modifier = Modifier.fillMaxSize().imePadding().navigationBarsPadding(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The error text takes the place of the top 16dp spacer, so the form's first field
            // does not jump by a full extra gap when an error appears.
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
                // This button, the map preview and the empty placeholder all call onSelectLocation
                // with the current coordinates.
                TextButton(onClick = { onSelectLocation(latitude, longitude) }) {
                    Icon(Icons.Default.LocationOn, contentDescription = null)
                }
            }

            if (latitude != null && longitude != null) {
                // The !! is needed because delegated local properties cannot be smart-cast after
                // the null check above.
                SelectedAddressMap(latitude!!, longitude!!) { onSelectLocation(latitude, longitude) }
            } else {
                // This placeholder is shown while either coordinate is null, and tapping it opens
                // location selection as well.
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
                        // The field is read-only with a no-op change handler. The province can
                        // therefore change only through a menu item or the prefill effects, and
                        // the prefills may set a name that is not in the list.
                        OutlinedTextField(
                            value = province,
                            onValueChange = {},
                            readOnly = true,
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedProvince) },
                            modifier = Modifier.menuAnchor().fillMaxWidth()
                        )
                        // The menu lists one entry per fetched province, so an empty list leaves
                        // the menu with no entries. Picking an entry stores its name, or an empty
                        // string if the name is null, and closes the menu.
                        ExposedDropdownMenu(expanded = expandedProvince, onDismissRequest = { expandedProvince = false }) {
                            provinces.forEach { item ->
                                DropdownMenuItem(
                                    text = { Text(item.name ?: "") },
                                    onClick = {
                                        province = item.name ?: ""
                                        expandedProvince = false
                                    }
                                )
                            }
                        }
                    }
                    // The lookup matches names exactly. A prefilled province whose name differs
                    // from every list entry finds nothing, and no price text appears.
                    val selectedProvData = provinces.find { it.name == province }
                    // A null match also counts as blank here, so the text is hidden both when
                    // there is no match and when the match has an empty priceRange.
                    if (!selectedProvData?.priceRange.isNullOrBlank()) {
                        Text(
                            text = selectedProvData?.priceRange?.stripHtml()?.toPersianDigits() ?: "",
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

            // This 100dp spacer lets the last field scroll clear of the save bar that overlaps the
            // bottom of the column.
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
            // This click handler checks only for blank fields and does not check field lengths.
            // The coordinates are optional and may be sent as null.
            Button(
                onClick = {
                    if (addressTitle.isBlank() || firstName.isBlank() || lastName.isBlank() || phoneNumber.isBlank() ||
                        province.isBlank() || city.isBlank() || addressDetail.isBlank() || postalCode.isBlank()) {
                        // The method returns before any coroutine starts, so a form with a blank
                        // field never reaches the network.
                        errorMessage = "لطفاً تمامی فیلدها را پر کنید"
                        return@Button
                    }

                    scope.launch {
                        try {
                            // Raising the flag before any suspension disables the button right
                            // away, which blocks a second tap while this request is in flight.
                            isLoading = true
                            errorMessage = null
                            // fullName is built as "first last". For example, "X" and "Y Z" give
                            // "X Y Z".
                            val address = AddAddressRequest(
                                addressTitle = addressTitle,
                                firstName = firstName,
                                lastName = lastName,
                                fullName = "$firstName $lastName",
                                phoneNumber = phoneNumber,
                                province = province,
                                city = city,
                                addressDetail = addressDetail,
                                postalCode = postalCode,
                                isDefault = isDefault,
                                latitude = latitude,
                                longitude = longitude,
                                userId = user?.id
                            )

                            // This code checks only whether the token exists; it neither adds the
                            // token to the request nor passes it to the API calls. A null token
                            // stops the save before any network call.
                            val token = authViewModel.authToken
                            if (token == null) {
                                errorMessage = "لطفاً ابتدا وارد حساب کاربری شوید"
                                isLoading = false
                                return@launch
                            }

                            // No id means a new address; otherwise the stored one is updated.
                            val response = if (addressId == null) RetrofitClient.apiService.addAddress(address)
                            else RetrofitClient.apiService.updateAddress(addressId, address)

                            // The flag is cleared before the branch, so the button is enabled
                            // again whether the save succeeded or failed.
                            isLoading = false
                            // Runs only on a 2xx reply. Any other status or an exception keeps
                            // the form open with the error text.
                            if (response.isSuccessful) onAddressSaved()
                            else errorMessage = "خطا در ذخیره آدرس: ${response.code()}"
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
                // While the flag is set, a 16dp spinner replaces the label.
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = MaterialTheme.colorScheme.onBackground, strokeWidth = 2.dp)
                } else {
                    Text("ذخیره آدرس", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

// Province dropdown pieces, field change handlers and the save button of the add-address screen.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun expandedProvinceTrailingIcon(expandedProvince: MutableState<Boolean>) {
    // This reads the expanded flag through getExpandedProvince and draws the standard dropdown
    // arrow from that value.
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = getExpandedProvince(expandedProvince))
}

internal fun onProvinceMenuDismiss(expandedProvince: MutableState<Boolean>) {
    // Dismissing the menu only closes it and leaves the chosen province unchanged.
    setExpandedProvince(expandedProvince, false)
}

@Composable
internal fun ColumnScope.provinceMenuContent(
    provinces: MutableState<List<ProvinceDto>>,
    province: MutableState<String>,
    expandedProvince: MutableState<Boolean>
) {
    // Each item's click lambda is remembered, keyed on the province holder and the item. Because
    // holders keep their identity across recompositions, a handler is rebuilt only when the holder
    // or the item changes.
    getProvinces(provinces).forEach { dto ->
        val select = remember(province, dto) {
            {
                // A null name is stored as an empty string, which the save checks treat as blank.
                setProvince(province, dto.name ?: "")
                setExpandedProvince(expandedProvince, false)
            }
        }
        DropdownMenuItem(text = { Text(dto.name ?: "") }, onClick = select)
    }
}

private fun onCityChanged(city: MutableState<String>, value: String) {
    // The field change handlers below only forward the new value to their setter.
    setCity(city, value)
}

private fun onAddressDetailChanged(addressDetail: MutableState<String>, value: String) {
    setAddressDetail(addressDetail, value)
}

private fun onPostalCodeChanged(postalCode: MutableState<String>, value: String) {
    setPostalCode(postalCode, value)
}

private fun toggleIsDefault(isDefault: MutableState<Boolean>) {
    // This flips the current value, reading it through getIsDefault before writing the opposite
    // back.
    setIsDefault(isDefault, !getIsDefault(isDefault))
}

private fun onIsDefaultChanged(isDefault: MutableState<Boolean>, value: Boolean) {
    setIsDefault(isDefault, value)
}

@Composable
private fun SaveAddressButton(
    addressTitle: MutableState<String>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    phoneNumber: MutableState<String>,
    province: MutableState<String>,
    city: MutableState<String>,
    addressDetail: MutableState<String>,
    postalCode: MutableState<String>,
    errorMessage: MutableState<String?>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    isDefault: MutableState<Boolean>,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    authViewModel: AuthViewModel,
    addressId: Int?,
    onAddressSaved: () -> Unit
) {
    val addressBtnShape = RoundedCornerShape(18.dp)
    // The lambda is remembered, keyed on every state holder, the scope, the view model, the id and
    // the callback. It reads field values through the getters at click time, so recompositions
    // that only change values reuse it without going stale.
    val onSaveClick: () -> Unit = remember(
        addressTitle, firstName, lastName, phoneNumber,
        province, city, addressDetail, postalCode, errorMessage,
        scope, isLoading, isDefault, latitude, longitude,
        authViewModel, addressId, onAddressSaved
    ) {
        {
            // Every field is required; postal code must be 10 digits and phone number 11.
            if (getAddressTitle(addressTitle).isNullOrBlank() || getFirstName(firstName).isNullOrBlank() || getLastName(lastName).isNullOrBlank() || 
                getPhoneNumber(phoneNumber).isNullOrBlank() || getProvince(province).isNullOrBlank() || getCity(city).isNullOrBlank() || 
                getAddressDetail(addressDetail).isNullOrBlank() || getPostalCode(postalCode).isNullOrBlank()) {
                // Blank fields are reported first with one message. The length checks below run
                // only when every field is filled.
                setErrorMessage(errorMessage, "لطفاً تمام موارد ستاره\u200cدار (همه موارد) را تکمیل کنید")
            }
            else if (getPostalCode(postalCode).length != 10) {
                setErrorMessage(errorMessage, "کد پستی باید ۱۰ رقم باشد")
            }
            else if (getPhoneNumber(phoneNumber).length != 11) {
                setErrorMessage(errorMessage, "شماره تماس باید ۱۱ رقم باشد")
            }
            else {
                // The call hands all holders and callbacks to saveAddress in a coroutine of the
                // caller's scope, so the work follows that scope's lifetime.
                scope.launch {
                    saveAddress(
                        authViewModel, addressId, onAddressSaved, isLoading, errorMessage,
                        addressTitle, firstName, lastName, phoneNumber,
                        province, city, addressDetail, postalCode, isDefault,
                        latitude, longitude
                    )
                }
            }
        }
    }
    // Enabled and spinner states both come from the same loading holder, which is the one passed
    // to saveAddress.
    Button(
        onClick = onSaveClick,
        modifier = Modifier
            .padding(24.dp)
            .fillMaxWidth()
            .height(56.dp)
            .shadow(8.dp, addressBtnShape),
        enabled = !getIsLoading(isLoading),
        shape = addressBtnShape
    ) {
        if (getIsLoading(isLoading)) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            // The label depends on the mode: a null addressId means a new address, and any id
            // means the edit label.
            Text(
                text = if (addressId == null) "ثبت اطلاعات و بازگشت" else "ذخیره تغییرات",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
