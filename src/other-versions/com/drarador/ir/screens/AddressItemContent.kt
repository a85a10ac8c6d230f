/*
 * Renders one address row of a lazy list as a clickable card, and can be passed directly as item
 * content because the class is itself a composable lambda over LazyItemScope taking the item
 * index. Clicks go to an AddressSelectAction that shares this row's scope, snackbar host,
 * isUpdatingId and addresses state. The card body is drawn by AddressCardContent, and the default
 * address is styled differently.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.drarador.ir.models.Address

import kotlinx.coroutines.CoroutineScope

/**
 * Item content for address list
 */
internal class AddressItemContent(
    private val items: List<Address>,
    private val scope: CoroutineScope,
    private val onAddressSelected: (Address) -> Unit,
    private val isUpdatingId: MutableState<Int?>,
    private val snackbarHostState: SnackbarHostState,
    private val addresses: MutableState<List<Address>>,
    private val onEditAddress: (Address) -> Unit,
    private val userId: String
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must be inside items, or the lookup throws IndexOutOfBoundsException.
        val address = items[index]
        // Only the row whose id equals isUpdatingId counts as busy; when it is null, every card
        // stays clickable.
        val isUpdating = isUpdatingId.value == address.id
        // Only scope, address and onAddressSelected are remember keys, so swapping in a different
        // snackbarHostState, isUpdatingId or addresses object alone keeps the old action.
        val onClick = remember(scope, address, onAddressSelected) {
            AddressSelectAction(
                scope = scope,
                address = address,
                onAddressSelected = onAddressSelected,
                snackbarHostState = snackbarHostState,
                isUpdatingId = isUpdatingId,
                addresses = addresses
            )
        }
        Card(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .clickable(enabled = !isUpdating, onClick = onClick),
            shape = RoundedCornerShape(16.dp),
            colors = androidx.compose.material3.CardDefaults.cardColors(
                containerColor = if (address.isDefault()) {
                    // The default address gets a 15% primary tint and a 2dp primary border, while
                    // other addresses use a plain surface and a faint 1dp outline.
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                } else {
                    MaterialTheme.colorScheme.surface
                }
            ),
            border = if (address.isDefault()) {
                BorderStroke(2.dp, MaterialTheme.colorScheme.primary)
            } else {
                BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f))
            },
            content = AddressCardContent(
                address = address,
                isUpdating = isUpdating,
                isDefault = address.isDefault(),
                onEditAddress = onEditAddress,
                scope = scope,
                userId = userId,
                snackbarHostState = snackbarHostState,
                addresses = addresses
            )
        )
    }

}
