package com.drarador.ir.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarador.ir.models.ProvinceDto
import com.drarador.ir.viewmodel.AuthViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Province dropdown pieces, field change handlers and the save button of the add-address screen.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun provinceTrailingIcon(expandedProvince: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedProvinceOf(expandedProvince))
}

private fun closeProvinceMenu(expandedProvince: MutableState<Boolean>) {
    setExpandedProvince(expandedProvince, false)
}

@Composable
private fun ColumnScope.provinceMenuItems(
    provinces: MutableState<List<ProvinceDto>>,
    province: MutableState<String>,
    expandedProvince: MutableState<Boolean>
) {
    provincesOf(provinces).forEach { dto ->
        val select = remember(province, dto) {
            {
                // A province with a null name is stored as an empty string, which the save
                // button's blank check then rejects.
                setProvince(province, dto.name ?: "")
                setExpandedProvince(expandedProvince, false)
            }
        }
        DropdownMenuItem(text = { Text(dto.name ?: "") }, onClick = select)
    }
}

private fun onCityChanged(city: MutableState<String>, value: String) {
    setCity(city, value)
}

private fun onAddressDetailChanged(addressDetail: MutableState<String>, value: String) {
    setAddressDetail(addressDetail, value)
}

private fun onPostalCodeChanged(postalCode: MutableState<String>, value: String) {
    setPostalCode(postalCode, value)
}

private fun toggleIsDefault(isDefault: MutableState<Boolean>) {
    // Flips whatever value isDefault holds when called.
    setIsDefault(isDefault, !isDefaultOf(isDefault))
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
    errorMessage: MutableState<String>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    isDefault: MutableState<Boolean>,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    authViewModel: AuthViewModel,
    addressId: Int?,
    onAddressSaved: () -> Unit
) {
    // One shape feeds both the shadow and the button, so the shadow follows the same 18dp corners.
    val addressBtnShape = RoundedCornerShape(18.dp)
    // The handler is rebuilt when any key changes, so it never calls an older onAddressSaved or
    // addressId.
    val onSaveClick: () -> Unit = remember(
        addressTitle, firstName, lastName, phoneNumber,
        province, city, addressDetail, postalCode, errorMessage,
        scope, isLoading, isDefault, latitude, longitude,
        authViewModel, addressId, onAddressSaved
    ) {
        {
            // Every field is required; postal code must be 10 digits and phone number 11.
            if (addressTitleOf(addressTitle).isNullOrBlank() || firstNameOf(firstName).isNullOrBlank() || lastNameOf(lastName).isNullOrBlank() || 
                phoneNumberOf(phoneNumber).isNullOrBlank() || provinceOf(province).isNullOrBlank() || cityOf(city).isNullOrBlank() || 
                addressDetailOf(addressDetail).isNullOrBlank() || postalCodeOf(postalCode).isNullOrBlank()) {
                // The blank check runs first, so the length checks below only ever see non-blank
                // values.
                setErrorMessage(errorMessage, "لطفاً تمام موارد ستاره\u200cدار (همه موارد) را تکمیل کنید")
            }
            else if (postalCodeOf(postalCode).length != 10) {
                setErrorMessage(errorMessage, "کد پستی باید ۱۰ رقم باشد")
            }
            else if (phoneNumberOf(phoneNumber).length != 11) {
                setErrorMessage(errorMessage, "شماره تماس باید ۱۱ رقم باشد")
            }
            else {
                // Only input that passes every check reaches saveAddress; each failure just sets
                // errorMessage and returns.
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
    // Taps are ignored while isLoading is true, because enabled is false.
    Button(
        onClick = onSaveClick,
        modifier = Modifier
            .padding(24.dp)
            .fillMaxWidth()
            .height(56.dp)
            .shadow(8.dp, addressBtnShape),
        enabled = !isLoadingOf(isLoading),
        shape = addressBtnShape
    ) {
        // While loading, the 24dp spinner replaces the label inside the 56dp-high button.
        if (isLoadingOf(isLoading)) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            // A null addressId gets the first label, used for a new address; any id gets the label
            // for saving changes.
            Text(
                text = if (addressId == null) "ثبت اطلاعات و بازگشت" else "ذخیره تغییرات",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
