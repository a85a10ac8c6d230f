/*
 * Keeps the add-address form's fields as separate Compose MutableState objects. Each field has a
 * create function that seeds it from an optional UserProfile or a fixed default, plus getter and
 * setter functions over its value. None of the create functions remember their state, so the
 * caller must keep each object across recompositions and pass that same instance to every function
 * here. ProvinceDropdown reads the province, expanded-flag and province-list states and writes
 * back through onProvinceChange. The confirmLocation functions hand the current coordinates to a
 * callback.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarador.ir.models.UserProfile

/**
 * An explicit firstName wins. Otherwise the first word of fullName is used, split on single
 * spaces, so "Ali Reza Ahmadi" gives "Ali". A null user, or a null fullName when firstName is also
 * null, gives "".
 */
fun createFirstNameState(user: UserProfile?) =
    androidx.compose.runtime.mutableStateOf(user?.firstName ?: user?.fullName?.split(" ")?.firstOrNull() ?: "")

fun getFirstName(firstNameState: MutableState<String>) = firstNameState.value

private fun setFirstName(firstNameState: MutableState<String>, value: String) {
    firstNameState.value = value
}

/**
 * Mirrors createFirstNameState by dropping the first word of fullName and rejoining the rest with
 * single spaces, so "Ali Reza Ahmadi" gives "Reza Ahmadi". A one-word fullName gives "", because
 * the remaining list is empty.
 */
fun createLastNameState(user: UserProfile?) =
    androidx.compose.runtime.mutableStateOf(user?.lastName ?: user?.fullName?.split(" ")?.drop(1)?.joinToString(" ") ?: "")

fun getLastName(lastNameState: MutableState<String>) = lastNameState.value

private fun setLastName(lastNameState: MutableState<String>, value: String) {
    lastNameState.value = value
}

/**
 * Falls back to "" for a null user or a null phone number, so the text field always gets a
 * non-null value.
 */
fun createPhoneNumberState(user: UserProfile?) = 
    androidx.compose.runtime.mutableStateOf(user?.phoneNumber ?: "")

fun getPhoneNumber(phoneNumberState: MutableState<String>) = phoneNumberState.value

private fun setPhoneNumber(phoneNumberState: MutableState<String>, value: String) {
    phoneNumberState.value = value
}

/**
 * The province field is seeded from the profile's state property.
 */
fun createProvinceState(user: UserProfile?) =
    androidx.compose.runtime.mutableStateOf(user?.state ?: "")

fun getProvince(provinceState: MutableState<String>) = provinceState.value

internal fun setProvince(provinceState: MutableState<String>, value: String) {
    provinceState.value = value
}

fun createCityState(user: UserProfile?) =
    androidx.compose.runtime.mutableStateOf(user?.city ?: "")

fun getCity(cityState: MutableState<String>) = cityState.value

internal fun setCity(cityState: MutableState<String>, value: String) {
    cityState.value = value
}

/**
 * The free-text address detail is seeded from the profile's address property.
 */
fun createAddressDetailState(user: UserProfile?) =
    androidx.compose.runtime.mutableStateOf(user?.address ?: "")

fun getAddressDetail(addressDetailState: MutableState<String>) = addressDetailState.value

internal fun setAddressDetail(addressDetailState: MutableState<String>, value: String) {
    addressDetailState.value = value
}

fun createPostalCodeState(user: UserProfile?) =
    androidx.compose.runtime.mutableStateOf(user?.postalCode ?: "")

fun getPostalCode(postalCodeState: MutableState<String>) = postalCodeState.value

internal fun setPostalCode(postalCodeState: MutableState<String>, value: String) {
    postalCodeState.value = value
}

/**
 * Unlike the name and location fields, the title is never taken from the profile and always starts
 * empty.
 */
fun createAddressTitleState() =
    androidx.compose.runtime.mutableStateOf("")

fun getAddressTitle(addressTitleState: MutableState<String>) = addressTitleState.value

private fun setAddressTitle(addressTitleState: MutableState<String>, value: String) {
    addressTitleState.value = value
}

/**
 * A new address starts marked as default until setIsDefault changes it.
 */
fun createIsDefaultState() =
    androidx.compose.runtime.mutableStateOf(true)

fun getIsDefault(isDefaultState: MutableState<Boolean>) = isDefaultState.value

internal fun setIsDefault(isDefaultState: MutableState<Boolean>, value: Boolean) {
    isDefaultState.value = value
}

/**
 * Latitude starts null and stays null until set. The confirmLocation functions pass it on
 * unchanged, so their callback must accept null.
 */
fun createLatitudeState() =
    androidx.compose.runtime.mutableStateOf<Double?>(null)

fun getLatitude(latitudeState: MutableState<Double?>) = latitudeState.value

private fun setLatitude(latitudeState: MutableState<Double?>, value: Double?) {
    latitudeState.value = value
}

/**
 * Longitude starts null like latitude, and the two are read together when confirming.
 */
fun createLongitudeState() =
    androidx.compose.runtime.mutableStateOf<Double?>(null)

fun getLongitude(longitudeState: MutableState<Double?>) = longitudeState.value

private fun setLongitude(longitudeState: MutableState<Double?>, value: Double?) {
    longitudeState.value = value
}

/**
 * Loading starts off. setIsLoading is public while getIsLoading is internal, so outside callers
 * can toggle the flag but only this module reads it.
 */
fun createIsLoadingState() =
    androidx.compose.runtime.mutableStateOf(false)

internal fun getIsLoading(isLoadingState: MutableState<Boolean>) = isLoadingState.value

fun setIsLoading(isLoadingState: MutableState<Boolean>, value: Boolean) {
    isLoadingState.value = value
}

/**
 * A null value represents no message. Passing null to setErrorMessage clears any earlier one.
 */
fun createErrorMessageState() =
    androidx.compose.runtime.mutableStateOf<String?>(null)

private fun getErrorMessage(errorMessageState: MutableState<String?>) = errorMessageState.value

fun setErrorMessage(errorMessageState: MutableState<String?>, value: String?) {
    errorMessageState.value = value
}

/**
 * Returns the province list held in the caller-supplied state. It is the list provinceMenuContent
 * receives.
 */
internal fun getProvinces(provincesState: MutableState<List<com.drarador.ir.models.ProvinceDto>>): List<com.drarador.ir.models.ProvinceDto> = 
    provincesState.value

private fun setProvinces(provincesState: MutableState<List<com.drarador.ir.models.ProvinceDto>>, value: List<com.drarador.ir.models.ProvinceDto>) {
    provincesState.value = value
}

/**
 * Reports whether the province menu is currently open. ExposedDropdownMenu reads this flag to
 * decide visibility.
 */
internal fun getExpandedProvince(expandedProvinceState: MutableState<Boolean>): Boolean = 
    expandedProvinceState.value

internal fun setExpandedProvince(expandedProvinceState: MutableState<Boolean>, value: Boolean) {
    expandedProvinceState.value = value
}

/**
 * The on...Change wrappers are the public write path for the title, names and phone. Their setters
 * are private, so other code cannot call those setters directly.
 */
fun onAddressTitleChange(addressTitleState: MutableState<String>, value: String) = setAddressTitle(addressTitleState, value)

fun onFirstNameChange(firstNameState: MutableState<String>, value: String) = setFirstName(firstNameState, value)

fun onLastNameChange(lastNameState: MutableState<String>, value: String) = setLastName(lastNameState, value)

fun onPhoneNumberChange(phoneNumberState: MutableState<String>, value: String) = setPhoneNumber(phoneNumberState, value)

/**
 * Typing and menu selection both end up in setProvince, which replaces the whole string.
 */
fun onProvinceChange(provinceState: MutableState<String>, value: String) = setProvince(provinceState, value)

// Province field and its dropdown list, shown inside the exposed dropdown box.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.ProvinceDropdown(
    provinceState: MutableState<String>,
    expandedProvinceState: MutableState<Boolean>,
    provincesState: MutableState<List<com.drarador.ir.models.ProvinceDto>>
) {
    // The field stays editable, so any typed text is stored as the province even if it matches no
    // listed province. menuAnchor ties the menu's position and open gesture to this field.
    OutlinedTextField(
        value = getProvince(provinceState),
        onValueChange = { onProvinceChange(provinceState, it) },
        label = { Text("استان") },
        leadingIcon = { Icon(Icons.Default.LocationOn, contentDescription = null) },
        trailingIcon = { expandedProvinceTrailingIcon(expandedProvinceState) },
        modifier = Modifier.menuAnchor().fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = MaterialTheme.colorScheme.secondary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
            focusedLabelColor = MaterialTheme.colorScheme.secondary
        )
    )

    // Menu visibility comes only from the expanded flag. Closing on an outside tap goes through
    // onProvinceMenuDismiss.
    ExposedDropdownMenu(
        expanded = getExpandedProvince(expandedProvinceState),
        onDismissRequest = { onProvinceMenuDismiss(expandedProvinceState) }
    ) {
        // Receives the list, the selected-province state and the expanded flag together.
        provinceMenuContent(provincesState, provinceState, expandedProvinceState)
    }
}

// Toggles the menu regardless of the requested value.
fun onExpandedChangeToggle(expandedProvinceState: MutableState<Boolean>, expanded: Boolean) {
    // The requested expanded value is ignored, so each expand request flips the current state. A
    // request to open an already open menu closes it.
    setExpandedProvince(expandedProvinceState, !getExpandedProvince(expandedProvinceState))
}

/**
 * Reads both coordinates at call time and passes them, possibly null, to the callback. Nothing
 * checks that a location was actually set.
 */
fun confirmLocation1(
    onSelectLocation: (Double?, Double?) -> Unit,
    latitudeState: MutableState<Double?>,
    longitudeState: MutableState<Double?>
) = onSelectLocation(getLatitude(latitudeState), getLongitude(longitudeState))

/**
 * Behaves exactly like confirmLocation1, reading the same two states in the same order.
 */
fun confirmLocation2(
    onSelectLocation: (Double?, Double?) -> Unit,
    latitudeState: MutableState<Double?>,
    longitudeState: MutableState<Double?>
) = onSelectLocation(getLatitude(latitudeState), getLongitude(longitudeState))

/**
 * Behaves exactly like confirmLocation1 and confirmLocation2, forwarding latitude first and
 * longitude second.
 */
fun confirmLocation3(
    onSelectLocation: (Double?, Double?) -> Unit,
    latitudeState: MutableState<Double?>,
    longitudeState: MutableState<Double?>
) = onSelectLocation(getLatitude(latitudeState), getLongitude(longitudeState))
