/*
 * Holds fixed pieces of Compose UI for a frame customization screen as reusable composable
 * lambdas: bottom-sheet drag handles, icons, and button contents with Persian labels. Each
 * property is built once when the object is first loaded, and composes only when a caller invokes
 * it. The `RowScope` ones can only be called where a Row receiver is available, such as row-shaped
 * content slots. Theme-based tints are read at each composition, while `Color(...)` tints stay the
 * same whatever the theme.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The opt-in applies to every member, so experimental Material 3 APIs can be used without marking
 * each property.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsFrameCustomizationScreenKt {
    /**
     * Draws the default bottom-sheet handle. It has the same body as `secondDragHandle`, so either
     * can be passed.
     */
    internal val dragHandle: @Composable () -> Unit = @Composable {
      BottomSheetDefaults.DragHandle()
    }

    /**
     * At 6.dp it is far below the default 24.dp icon size, small enough for a badge. A null
     * description makes accessibility services treat it as decorative.
     */
    internal val tinyWhiteCloseIcon: @Composable () -> Unit = @Composable {
      Icon(
              imageVector = Icons.Default.Close,
              contentDescription = null,
              tint = Color.White,
              modifier = Modifier.size(6.dp),
          )
    }

    /**
     * With no size modifier it uses the default icon size. Unlike the tiny variants, it has a
     * description that screen readers announce.
     */
    internal val whiteCloseIcon: @Composable () -> Unit = @Composable {
      Icon(
              imageVector = Icons.Default.Close,
              contentDescription = "Close",
              tint = Color.White,
          )
    }

    /**
     * `onSurfaceVariant` is read from the current `MaterialTheme`, so the tint follows light and
     * dark themes.
     */
    internal val decreaseIcon: @Composable () -> Unit = @Composable {
      Icon(
              imageVector = Icons.Default.Remove,
              contentDescription = "Decrease",
              tint = MaterialTheme.colorScheme.onSurfaceVariant,
              modifier = Modifier.size(18.dp),
          )
    }

    /**
     * Lays out icon, 12.dp gap, then bold 16.sp text in the caller's Row. The label is a literal,
     * not a string resource.
     */
    internal val viewCartButtonContent: @Composable RowScope.() -> Unit = @Composable {
      Icon(
              imageVector = Icons.Outlined.ShoppingCart,
              contentDescription = null,
              modifier = Modifier.size(20.dp),
          )
          // Without this spacer the icon would sit directly against the text.
          Spacer(modifier = Modifier.width(12.dp))
          Text(
              text = "مشاهده سبد خرید",
              fontSize = 16.sp,
              fontWeight = FontWeight.Bold,
          )
    }

    /**
     * Unlike `decreaseIcon`, the tint is a fixed packed ARGB literal, so it does not change with
     * the theme.
     */
    internal val increaseIcon: @Composable () -> Unit = @Composable {
      Icon(
              imageVector = Icons.Default.Add,
              contentDescription = "Increase",
              tint = Color(4286140658),
              modifier = Modifier.size(18.dp),
          )
    }

    /**
     * The Box only centers the 48.dp check inside whatever space the caller gives it.
     */
    internal val greenCheckIcon: @Composable () -> Unit = @Composable {
      Box(contentAlignment = Alignment.Center) {
    Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                tint = Color(4283215696),
                modifier = Modifier.size(48.dp),
            )
      }
    }

    /**
     * Text comes before the icon here, the reverse of `viewCartButtonContent`.
     */
    internal val reviewOrderButtonContent: @Composable RowScope.() -> Unit = @Composable {
      // `fillMaxSize` makes this inner Row take all of the caller's space, so the centering
      // applies across that whole area rather than within the content's own width.
      Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
        Text(
                    text = "مشاهده و تایید سفارش",
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                    imageVector = Icons.Outlined.ShoppingCart,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(20.dp),
                )
      }
    }

    /**
     * A 20.dp, theme-tinted variant of `whiteCloseIcon`.
     */
    internal val closeIcon: @Composable () -> Unit = @Composable {
      Icon(
              imageVector = Icons.Default.Close,
              contentDescription = "Close",
              tint = MaterialTheme.colorScheme.onSurfaceVariant,
              modifier = Modifier.size(20.dp),
          )
    }

    /**
     * Text-only row content, so nothing else shares the row.
     */
    internal val backButtonText: @Composable RowScope.() -> Unit = @Composable {
      Text(
                    text = "بازگشت",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
    }

    /**
     * Same layout and spacing as `viewCartButtonContent`, with a different icon and label.
     */
    internal val newOrderButtonContent: @Composable RowScope.() -> Unit = @Composable {
      Icon(
              imageVector = Icons.Default.Autorenew,
              contentDescription = null,
              modifier = Modifier.size(20.dp),
          )
          Spacer(modifier = Modifier.width(12.dp))
          Text(
              text = "ثبت یک سفارش دیگر",
              fontSize = 16.sp,
              fontWeight = FontWeight.Bold,
          )
    }

    /**
     * `copy(alpha = 0.7f)` dims the theme color to 70% opacity. `bodyMedium` sets the size, and
     * the explicit `fontWeight` overrides the style's weight.
     */
    internal val backToHomeButtonText: @Composable RowScope.() -> Unit = @Composable {
      Text(
                    text = "بازگشت به صفحه اصلی",
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium,
                )
    }

    /**
     * At 8.dp it is slightly larger than `tinyWhiteCloseIcon`, and it is also decorative.
     */
    internal val tinyWhiteDeleteIcon: @Composable () -> Unit = @Composable {
      Icon(
              imageVector = Icons.Default.Delete,
              contentDescription = null,
              tint = Color.White,
              modifier = Modifier.size(8.dp),
          )
    }

    /**
     * Identical to `dragHandle`, so changing one does not change the other.
     */
    internal val secondDragHandle: @Composable () -> Unit = @Composable {
      BottomSheetDefaults.DragHandle()
    }
}
