/*
 * Holds composable lambdas for the checkout screen: labels, icons, a dialog title, button contents
 * and two price renderers. Each is a val created once in this object, so callers reuse the same
 * lambda instance on every recomposition. Both price lambdas take the animated Long target and
 * draw it with PriceText at 20sp, Black weight and the secondary color; they differ only in how
 * the number is turned into text.
 */
package com.drarador.ir.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.drarador.ir.components.PriceText
import com.drarador.ir.models.toPersianDigits
import java.text.DecimalFormat

object ComposableSingletonsCheckoutScreenKt {
    /**
     * Passes the plain toString of the Long, so 1250000 is shown as "1250000" with no grouping or
     * digit conversion.
     */
    internal val rawPriceContent: @Composable AnimatedContentScope.(Long) -> Unit = { targetPrice ->
        PriceText(
            price = targetPrice.toString(),
            fontSize = 20.sp,
            fontWeight = FontWeight.Black,
            primaryColor = MaterialTheme.colorScheme.secondary,
        )
    }

    internal val provinceLabel = @Composable {
        Text("استان")
    }

    /**
     * A null contentDescription leaves the icon out of accessibility output, so the neighbouring
     * label is what gets announced.
     */
    internal val provinceIcon = @Composable {
        Icon(
            imageVector = Icons.Default.Map,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.secondary
        )
    }

    internal val deliveryDateLabel = @Composable {
        Text("تاریخ پیشنهادی تحویل")
    }

    internal val deliveryDateIcon = @Composable {
        Icon(
            imageVector = Icons.Default.Event,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.secondary
        )
    }

    /**
     * A new "#,###" DecimalFormat is built on each call and groups by thousands with the default
     * locale's separator, so 1250000 becomes "1,250,000" in an English locale before
     * toPersianDigits runs on it.
     */
    internal val formattedPriceContent: @Composable AnimatedContentScope.(Long) -> Unit = { targetPrice ->
        val formattedPrice = DecimalFormat("#,###").format(targetPrice).toPersianDigits()
        PriceText(
            price = formattedPrice,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black,
            primaryColor = MaterialTheme.colorScheme.secondary,
        )
    }

    internal val dateSelectionTitle = @Composable {
        // fillMaxWidth with Center arrangement centers the title across the whole width.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
            Text("انتخاب تاریخ تحویل", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
        }
    }

    internal val nextIcon = @Composable {
        // Unlike the other icons, this one carries a content description.
        Icon(Icons.Default.ChevronLeft, contentDescription = "Next")
    }

    /**
     * The RowScope receiver lets this lambda be passed directly where button content is expected.
     */
    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text("انصراف", color = MaterialTheme.colorScheme.onSurface)
    }

    internal val confirmButtonContent: @Composable RowScope.() -> Unit = {
        Text("تایید", fontWeight = FontWeight.Bold)
    }
}
