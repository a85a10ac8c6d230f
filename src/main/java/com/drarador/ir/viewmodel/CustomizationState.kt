/*
 * Holds one immutable snapshot of a frame-order customization: the chosen images, frame,
 * passepartout, print, size and price details, the option lists for the chosen frame, loading
 * flags and per-step completion flags. Because it is a data class with every field defaulted, a
 * fresh instance is the starting state, and each change is made by copying it with the altered
 * fields.
 */
package com.drarador.ir.viewmodel

import androidx.compose.ui.graphics.Color
import com.drarador.ir.models.CustomColor
import com.drarador.ir.models.Frame
import com.drarador.ir.models.FrameSizeOption
import com.drarador.ir.models.PrintingType
import com.drarador.ir.models.ThicknessType

/**
 * Several choices are stored twice, as a display label and as an id or enum, such as printType
 * with selectedPrintingType and thickness with selectedThicknessType. Nothing here keeps each pair
 * in step, so any copy that changes one should change the other. The selected id fields stay null
 * until a choice is made, and the done flags are independent, so none implies another.
 */
data class CustomizationState(
    val selectedImageUri: String? = null,
    val selectedImages: List<String> = emptyList(),
    val imageArchiveMap: Map<String, Int> = emptyMap(), // Path -> ArchiveId

    val frameName: String = "F7",
    val frameMaterial: String = "PVC",
    val frameWidthLabel: String = "خیلی باریک",
    val frameColor: String = "مشکی", // Default color name
    val frameTextureUrl: String? = "https://picsum.photos/400/400",
    val originalFrameTextureUrl: String? = null,

    val passepartoutColor: Color = Color.Transparent,
    val passepartoutColorName: String = "سفید",
    val passepartoutWidth: Float = 0f,

    val artWidth: Int = 40,
    val artHeight: Int = 30,
    val quantity: Int = 1,
    
    val framePrice: Double = 0.0,
    val passepartoutPrice: Double = 0.0,
    val servicePrice: Double = 0.0,
    val backingTypeLabel: String = "",
    val hangerTypeLabel: String = "",
    val isGift: Boolean = false,
    
    val isRetouching: Boolean = false,
    
    val printType: String = "متالیک",
    val selectedPrintingType: PrintingType = PrintingType.METALLIC,
    val thickness: String = "8 میلیمتر", 
    val selectedThicknessType: ThicknessType = ThicknessType.MM8,
    val orderType: String = "انتخاب نشده",
    val rndCode: String? = null,
    
    // --- Dynamic Options ---
    val frames: List<Frame> = emptyList(),
    val frameGallery: List<String> = emptyList(), // Images of the selected frame
    val selectedFrameId: Int? = null,
    val selectedFrameColorId: Int? = null,
    val selectedSizeId: Int? = null, // FrameSizeOption ID
    val selectedPriceId: Int? = null,
    val selectedBackingId: Int? = null,
    val selectedHangerId: Int? = null,
    
    val availableSizes: List<FrameSizeOption> = emptyList(),
    val availableColors: List<CustomColor> = emptyList(),
    
    val isLoadingFrames: Boolean = false,
    val isLoadingOptions: Boolean = false,
    val isImageDone: Boolean = false,
    val isSizeDone: Boolean = false,
    val isFrameDone: Boolean = false,
    val isColorDone: Boolean = false,
    val isPrintTypeDone: Boolean = false,
    val isThicknessDone: Boolean = false,
    val isPassepartoutDone: Boolean = false,
    val isServicesDone: Boolean = false
)
