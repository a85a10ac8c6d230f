/*
 * Holds prebuilt composable lambdas for an order screen as top-level values, so each lambda is
 * created once when the file's class loads. Some carry a receiver scope so they fit specific
 * slots: a Row-scoped label, a lazy-list item and plain content blocks. The success path runs from
 * OrderSuccessCelebration or orderSuccessItem into orderSuccessContent. That draws a flat green
 * circle whose content slot is whiteCheckIcon, followed by a heading and a body text.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver means this can only be passed where a Row-scoped content lambda is
 * expected, such as a button's content slot; it shows one fixed label.
 */
val retryButtonText: @Composable RowScope.() -> Unit =
    @Composable {
        Text("تلاش مجدد")
    }

/**
 * The LazyItemScope receiver lets it be handed directly to a lazy list as an item block; it
 * ignores that scope and delegates to OrderSuccessCelebration.
 */
val orderSuccessItem: @Composable LazyItemScope.() -> Unit =
    @Composable {
        OrderSuccessCelebration()
    }

val discountCodePrompt: @Composable () -> Unit =
    @Composable {
        // SpaceBetween places the icon-and-label group at the start and the add icon at the end of
        // this row.
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Icon(Icons.Filled.ConfirmationNumber, null, tint = MaterialTheme.colorScheme.primary)
                Spacer(modifier = Modifier.width(12.dp))
                Text("کد تخفیف دارید؟", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            }

            Icon(Icons.Filled.Add, null, tint = MaterialTheme.colorScheme.primary)
        }
    }

/**
 * A no-op block for places that require a composable slot but should draw nothing.
 */
val emptyContent: @Composable () -> Unit =
    @Composable { }

/**
 * The Box centers the 48dp check inside its host; inside the 80dp circle of orderSuccessContent
 * that leaves 16dp on every side.
 */
val whiteCheckIcon: @Composable () -> Unit =
    @Composable {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                Icons.Filled.Check,
                null,
                modifier = Modifier.size(48.dp),
                tint = Color.White,
            )
        }
    }

val orderSuccessContent: @Composable () -> Unit =
    @Composable {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Zero elevations and no border keep the circle a flat fill; its inner icon comes from
            // the shared whiteCheckIcon value.
            Surface(
                modifier = Modifier.size(80.dp),
                shape = CircleShape,
                color = Color(0xFF4CAF50),
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                border = null,
                content = whiteCheckIcon,
            )

            Spacer(modifier = Modifier.height(16.dp))
            Text(
                "سفارش شما با موفقیت ثبت شد!",
                color = Color(0xFF2E7D32),
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall,
            )

            Spacer(modifier = Modifier.height(8.dp))
            Text(
                "از خرید شما متشکریم. سفارش شما در مرحله پردازش قرار گرفت و به زودی آماده ارسال خواهد شد.",
                color = Color(0xFF455A64),
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

/**
 * The expression body reads orderSuccessContent on each call, so changes to that lambda show up
 * here and in orderSuccessItem.
 */
@Composable
fun OrderSuccessCelebration() = orderSuccessContent()
