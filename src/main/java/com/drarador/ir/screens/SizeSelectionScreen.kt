/*
 * Lets the user pick an artwork's width and height in centimetres, either by stepping or typing
 * custom values or by tapping one of the standard sizes in the view model's state, and on confirm
 * sends the size and a price back to CustomizationViewModel. SizeSelectionScreen holds width,
 * height and selectedSizeId as local Compose state. SizeStepperCompact edits one dimension and
 * reports changes through a callback, and any manual edit sets selectedSizeId to -1. splitSizeName
 * and digitsOf parse size names. findSizeId uses them to match the current dimensions to an
 * option, and estimatePrice uses them to derive an area-based price for custom sizes. Whether
 * orderType equals PASPARTO_ORDER decides, in the same way for sorting, display and estimation,
 * whether price or pricePasparto is used.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drarador.ir.models.FrameSizeOption
import com.drarador.ir.models.toEnglishDigits
import com.drarador.ir.models.toPersianDigits
import com.drarador.ir.viewmodel.CustomizationViewModel
import java.text.DecimalFormat

/**
 * Order type that switches every price lookup in this file from price to pricePasparto; it is
 * compared by exact string equality with state.orderType.
 */
private const val PASPARTO_ORDER = "قاب عکس پاسپارتو"

/**
 * Edits to width, height and the selected option stay local to this composable until the confirm
 * button runs onConfirm, which writes them through viewModel.updateSize and then calls
 * onBackClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SizeSelectionScreen(
    onBackClick: () -> Unit,
    viewModel: CustomizationViewModel = viewModel()
) {
    // collectAsState recomposes the screen on every new state emission, for example when the
    // options finish loading and isLoadingOptions or availableSizes change.
    val state by viewModel.state.collectAsState()
    val sizes = state.availableSizes

    val orderType = state.orderType
    // Sorted in ascending order by the price field the current order type uses, so the grid lists
    // the cheapest size first and estimatePrice receives the same list. The remember keys re-sort
    // only when the list or the order type changes.
    val sortedSizes = remember(sizes, orderType) {
        val isPasparto = orderType == PASPARTO_ORDER
        sizes.sortedBy { if (isPasparto) it.pricePasparto else it.price }
    }

    // remember has no key here, so artWidth and artHeight are read only on first composition, and
    // later state emissions do not overwrite what the user has entered.
    var width by remember { mutableIntStateOf(state.artWidth) }
    var height by remember { mutableIntStateOf(state.artHeight) }
    // Keyed on sortedSizes, so when options arrive or the order type changes, the selection is
    // recomputed from the current width and height. -1 means no standard option matches. Because
    // findSizeId accepts either orientation, 40x30 still selects an option named 30x40.
    var selectedSizeId by remember(sortedSizes) {
        mutableIntStateOf(findSizeId(sortedSizes, width, height))
    }

    val isLoading = state.isLoadingOptions


    fun onConfirm() {
        // If a standard size is selected, use its price; otherwise estimate from all sizes (even if width/height changed manually)
        val selectedOption = sortedSizes.find { it.id == selectedSizeId }
        // There are three price cases. A selected option gives its exact price as a Double. A
        // custom size with options present gives estimatePrice, which can itself return null when
        // no name parses into two positive numbers. An empty option list gives null.
        val price = if (selectedOption != null) {
            val isPasparto = orderType == PASPARTO_ORDER
            (if (isPasparto) selectedOption.pricePasparto else selectedOption.price).toDouble()
        } else if (sortedSizes.isNotEmpty()) {
            estimatePrice(sortedSizes, width, height, orderType)
        } else {
            null
        }
        // For a custom size, selectedOption is null, so the id and priceId passed are null and
        // only the dimensions and the estimated price identify the choice.
        viewModel.updateSize(width, height, selectedOption?.id, price, selectedOption?.priceId)
        onBackClick()
    }

    // The confirm button lives in the bottomBar, outside the loading branch below, so it stays on
    // screen while options are loading.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(16.dp, shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)),
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                color = MaterialTheme.colorScheme.surface
            ) {
                Button(
                    onClick = { onConfirm() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp)
                        .height(56.dp),
                    shape = RoundedCornerShape(28.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7950F2)),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 4.dp)
                ) {
                    ConfirmButtonLabel()
                }
            }
        }
    ) { paddingValues ->
        if (isLoading) {
            // While options load, the spinner replaces the whole form, including the steppers and
            // the standard-size grid.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFF7950F2))
            }
        } else {
            // padding(paddingValues) comes before verticalScroll so the scrolling area stops above
            // the bottom bar, while the inner 20.dp padding scrolls with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "سایز دلخواه شما (سانتی‌متر)",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier.padding(bottom = 12.dp)
                )

                ElevatedCard(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.elevatedCardElevation(defaultElevation = 2.dp)
                ) {
                    Box(modifier = Modifier.padding(20.dp), contentAlignment = Alignment.Center) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(
                                modifier = Modifier.weight(1f),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    "عرض (سانتی‌متر)",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    modifier = Modifier.padding(bottom = 8.dp)
                                )
                                // Any manual change of width clears the selection to -1. Confirm
                                // then uses an estimated price even if the new numbers happen to
                                // equal a standard size.
                                SizeStepperCompact(value = width) {
                                    width = it
                                    selectedSizeId = -1 
                                }
                            }

                            // Exchanges width and height through a temporary value and, like the
                            // steppers, drops the standard selection. zIndex draws it above its
                            // sibling columns in the row.
                            Surface(
                                onClick = {
                                    val temp = width
                                    width = height
                                    height = temp
                                    selectedSizeId = -1
                                },
                                modifier = Modifier
                                    .padding(top = 24.dp)
                                    .size(36.dp)
                                    .zIndex(1f),
                                shape = CircleShape,
                                color = Color(0xFF7950F2),
                                shadowElevation = 4.dp
                            ) {
                                SwapIcon()
                            }

                            Column(
                                modifier = Modifier.weight(1f),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    "ارتفاع (سانتی‌متر)",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    modifier = Modifier.padding(bottom = 8.dp)
                                )
                                SizeStepperCompact(value = height) {
                                    height = it
                                    selectedSizeId = -1
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.height(32.dp))

                // Standard sizes, only when any are available
                if (sortedSizes.isNotEmpty()) {
                    Text(
                        "سایزهای استاندارد",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onBackground,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )

                    // chunked(2) makes rows of two cards. With an odd number of sizes the last row
                    // holds one card, and the spacer below keeps that card at half width.
                    val rows = sortedSizes.chunked(2)
                    rows.forEach { rowItems ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            rowItems.forEach { option ->
                                val isSelected = selectedSizeId == option.id
                                val isPasparto = orderType == PASPARTO_ORDER
                                // Uses the same price field as the sorting and onConfirm, so the
                                // price shown on a card equals the price confirmed for it.
                                val price = if (isPasparto) option.pricePasparto else option.price
                                
                                // Tapping a card selects it and also copies its parsed dimensions
                                // into width and height. For example, "30 x 40 cm" splits into
                                // "30" and "40 cm", and digitsOf yields 30 and 40. A name that
                                // does not split into two parts still becomes selected but leaves
                                // the dimensions unchanged.
                                Surface(
                                    onClick = {
                                        selectedSizeId = option.id
                                        val parts = splitSizeName(option.name)
                                        if (parts.size >= 2) {
                                            // toIntOrNull rejects an empty digit string, so a part
                                            // without digits leaves that dimension as it was,
                                            // while the other one may still change.
                                            digitsOf(parts[0]).toIntOrNull()?.let { width = it }
                                            digitsOf(parts[1]).toIntOrNull()?.let { height = it }
                                        }
                                    },
                                    modifier = Modifier.weight(1f),
                                    shape = RoundedCornerShape(16.dp),
                                    color = if (isSelected) Color(0xFF7950F2).copy(alpha = 0.08f) else MaterialTheme.colorScheme.surface,
                                    border = BorderStroke(
                                        width = if (isSelected) 2.dp else 1.dp,
                                        color = if (isSelected) Color(0xFF7950F2)
                                        else MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                                    ),
                                    tonalElevation = if (isSelected) 2.dp else 0.dp
                                ) {
                                    Column(
                                        modifier = Modifier.padding(12.dp),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        Text(
                                            option.name.toPersianDigits(),
                                            fontWeight = FontWeight.Bold,
                                            style = MaterialTheme.typography.bodyMedium,
                                            textAlign = TextAlign.Center
                                        )
                                        Spacer(Modifier.height(4.dp))
                                        // "#,###" groups thousands, so 1250000 is formatted as
                                        // 1,250,000 before toPersianDigits converts the digits; a
                                        // new formatter is built each time the card recomposes.
                                        Text(
                                            "${DecimalFormat("#,###").format(price).toPersianDigits()} تومان",
                                            fontSize = 11.sp,
                                            color = if (isSelected) Color(0xFF7950F2) else MaterialTheme.colorScheme.onSurfaceVariant,
                                            fontWeight = FontWeight.Medium,
                                            textAlign = TextAlign.Center
                                        )
                                    }
                                }
                            }
                            // Fill empty space if only one item in row
                            if (rowItems.size == 1) {
                                Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                    
                    Spacer(Modifier.height(24.dp))
                }



                Spacer(Modifier.height(24.dp))
                
                // Hint
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.1f),
                    border = BorderStroke(1.dp, Color(0xFF7950F2).copy(alpha = 0.1f))
                ) {
                    SizeHintContent()
                }

                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

/**
 * Controlled by value but keeps its own TextFieldValue so that the caret and selection survive
 * recomposition. It never changes value itself; new numbers only leave through onValueChange, and
 * the parent decides whether to apply them.
 */
@Composable
fun SizeStepperCompact(value: Int, onValueChange: (Int) -> Unit) {
    // Initialised once with the caret after the last digit. Later changes of value reach the text
    // through the LaunchedEffect below, not through this remember.
    var textFieldValue by remember {
        mutableStateOf(TextFieldValue(value.toString(), TextRange(value.toString().length)))
    }

    // Runs when value changes from outside, for example from the plus or minus buttons, the swap
    // button or a tapped standard size. The equality check skips the reset when the change came
    // from typing; otherwise every keystroke would rebuild the value and move the caret to the
    // end.
    LaunchedEffect(value) {
        if (value.toString() != textFieldValue.text) {
            textFieldValue = TextFieldValue(value.toString(), TextRange(value.toString().length))
        }
    }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // The press is ignored at 1, so the minus button never takes a dimension below 1. The plus
        // button below adds 1 without a check here.
        Surface(
            onClick = { if (value > 1) onValueChange(value - 1) },
            shape = RoundedCornerShape(topStart = 16.dp, bottomStart = 16.dp),
            color = Color(0xFF7950F2).copy(alpha = 0.1f),
            modifier = Modifier.size(32.dp, 44.dp),
            border = BorderStroke(1.dp, Color(0xFF7950F2).copy(alpha = 0.2f))
        ) { DecrementIcon() }

        Surface(
            modifier = Modifier.width(50.dp).height(44.dp),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, Color(0xFF7950F2).copy(alpha = 0.3f))
        ) {
            Box(contentAlignment = Alignment.Center) {
                // Forces left-to-right inside the surrounding layout, so multi-digit numbers and
                // the caret keep their normal reading order.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    BasicTextField(
                        value = textFieldValue,
                        onValueChange = { newVal ->
                            val digits = newVal.text.filter { it.isDigit() }

                            if (digits.length <= 3) {
                                // Non-digits are stripped, and an edit that would exceed three
                                // digits is ignored entirely. An empty field or a 0 is shown but
                                // not reported, so the parent keeps its last value, as the minus
                                // button never goes below 1.
                                textFieldValue = newVal.copy(text = digits)
                                digits.toIntOrNull()?.takeIf { it > 0 }?.let { onValueChange(it) }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .onFocusChanged { focusState ->
                                if (focusState.isFocused) {
                                    // Selects the whole text on focus, so the first typed digit
                                    // replaces the old number instead of being appended to it.
                                    textFieldValue = textFieldValue.copy(
                                        selection = TextRange(0, textFieldValue.text.length)
                                    )
                                }
                            },
                        textStyle = TextStyle(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.ExtraBold,
                            textAlign = TextAlign.Center
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                        singleLine = true
                    )
                }
            }
        }

        Surface(
            onClick = { onValueChange(value + 1) },
            shape = RoundedCornerShape(topEnd = 16.dp, bottomEnd = 16.dp),
            color = Color(0xFF7950F2).copy(alpha = 0.1f),
            modifier = Modifier.size(32.dp, 44.dp),
            border = BorderStroke(1.dp, Color(0xFF7950F2).copy(alpha = 0.2f))
        ) { IncrementIcon() }
    }
}

/**
 * Passes the name through toEnglishDigits, then lowercases it so "X" also acts as a separator,
 * then splits on any listed separator, including the word separator with and without spaces.
 * Trimming and dropping empty pieces turns "30 x 40" into ["30", "40"]. A name with no separator
 * yields one element, which every caller treats as not parseable.
 */
private fun splitSizeName(name: String): List<String> {
    return name
        .toEnglishDigits()
        .lowercase()
        .split("x", "*", "×", " در ", "در", "-")
        .map { it.trim() }
        .filter { it.isNotEmpty() }
}

/**
 * Keeps digit characters only, dropping units and also decimal points, so "40.5" becomes "405".
 * estimatePrice instead uses its own filter that keeps '.'.
 */
private fun digitsOf(text: String): String = text.filter { it.isDigit() }

/**
 * Returns the id of the first option, in list order, whose parsed dimensions equal width and
 * height in either orientation, or -1 when none does. A part without digits counts as 0, so it
 * matches only a dimension of 0.
 */
private fun findSizeId(sizes: List<FrameSizeOption>, width: Int, height: Int): Int {
    val target = "${width}x${height}"
    return sizes.find { opt ->
        val parts = splitSizeName(opt.name)
        if (parts.size >= 2) {
            val w = digitsOf(parts[0]).toIntOrNull() ?: 0
            val h = digitsOf(parts[1]).toIntOrNull() ?: 0
            (w == width && h == height) || (w == height && h == width)
        } else {
            // Only for names that do not split into two parts: compares the lowercased name, with
            // spaces removed, against "WxH" built from the current values.
            opt.name.lowercase().replace(" ", "") == target
        }
    }?.id ?: -1
}

/**
 * Prices an arbitrary size by area (width times height, in square centimetres) from the parsed
 * options. It returns null when no option name yields two numbers with a positive product.
 */
private fun estimatePrice(
    sizes: List<FrameSizeOption>,
    w: Int,
    h: Int,
    orderType: String
): Double? {
    val targetArea = w.toDouble() * h.toDouble()

    // Precise area interpolation
    data class SizeData(val area: Double, val price: Double, val pricePerCm: Double)

    // Each usable option becomes its area, its price for the current order type and its price per
    // square centimetre. Names with fewer than two parts are dropped here, and zero areas are
    // dropped below.
    val validData = sizes.mapNotNull { opt ->
        val parts = splitSizeName(opt.name)
        if (parts.size < 2) return@mapNotNull null
        
        val a = parts[0].filter { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0
        val b = parts[1].filter { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0
        val area = a * b
        if (area <= 0.0) return@mapNotNull null
        
        val isPasparto = orderType == PASPARTO_ORDER
        val p = if (isPasparto) opt.pricePasparto.toDouble() else opt.price.toDouble()
        
        SizeData(area, p, p / area)
    }

    if (validData.isEmpty()) return null

    // lower is the largest area not above the target, and upper is the smallest area not below it;
    // an exact area match makes both refer to options of that area.
    val sorted = validData.sortedBy { it.area }
    val lower = sorted.lastOrNull { it.area <= targetArea }
    val upper = sorted.firstOrNull { it.area >= targetArea }

    val estimated = when {
        lower != null && upper != null -> {
            // Equal areas mean the target equals an option's area, so that price is used directly
            // without interpolation.
            if (upper.area == lower.area) lower.price
            else {
                // Linear interpolation on area. With 600 cm² at 100000 and 1200 cm² at 160000, a
                // 25x30 target of 750 gives ratio 0.25 and 100000 + 60000 * 0.25 = 115000.
                val ratio = (targetArea - lower.area) / (upper.area - lower.area)
                lower.price + (upper.price - lower.price) * ratio
            }
        }
        // Above the largest option, its rate is scaled up. 160000 / 1200 is about 133.33 per cm²,
        // so 40x50 = 2000 gives about 266667.
        lower != null -> {
            lower.pricePerCm * targetArea
        }
        // Below the smallest option, its rate is scaled down. 100000 / 600 is about 166.67 per
        // cm², so 10x10 = 100 gives about 16667.
        upper != null -> {
            upper.pricePerCm * targetArea
        }
        else -> {
            // Average rate as a last resort
            targetArea * sorted.map { it.pricePerCm }.average()
        }
    }

    // Cap at the bracketing price if we are within range
    val result = estimated * 1.05 // 5% buffer
    // Inside the range, the 5% uplift is clamped to the bracketing prices: 115000 becomes 120750
    // and stays, while an exact match at 100000 becomes 105000 and is clamped back to 100000.
    // Above the range, the result is held at least at lower.price: 266667 becomes 280000. Below
    // the range, it is returned unclamped: 16667 becomes 17500.
    return if (lower != null && upper != null) {
        result.coerceIn(minOf(lower.price, upper.price), maxOf(lower.price, upper.price))
    } else if (lower != null) {
        result.coerceAtLeast(lower.price)
    } else {
        result
    }
}
