/*
 * Keeps the whole customization flow in one StateFlow and turns each user choice into a copied
 * state. Each update clears the prices and done flags of the steps that depend on it. The order
 * type decides what gets loaded: frame-based types call fetchFrames, while the types mapped to
 * SHASSI and PHOTO_PRINT load sizes through getSizes. These coroutines write their results back
 * into the same state when they finish. getTotalPrice sums the prices gathered so far, and
 * submitCustomOrder turns a snapshot of the state into multipart fields and file parts, then
 * reports the server's outcome through a callback.
 */
package com.drarador.ir.viewmodel

import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarador.ir.models.CustomizationResponse
import com.drarador.ir.models.FrameSizeOption
import com.drarador.ir.models.PrintingType
import com.drarador.ir.models.ThicknessType
import com.drarador.ir.network.RetrofitClient
import com.drarador.ir.network.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * All selections, loaded options, prices and step flags live in one CustomizationState, and every
 * method here replaces that value with a modified copy.
 */
class CustomizationViewModel : ViewModel() {

    /**
     * Each update reads _state.value and writes back a copy. Coroutines copy the value current
     * when they finish, not the snapshot taken when they were launched, so edits made while a
     * request is in flight are kept.
     */
    private val _state = MutableStateFlow(CustomizationState())
    val state: StateFlow<CustomizationState> = _state

    /**
     * Copies the code that SessionManager stores (or creates) into state. resetState keeps
     * rndCode, so the same code lasts across resets.
     */
    fun loadPersistentData(context: android.content.Context) {
        val sm = SessionManager(context)
        val savedRndCode = sm.getOrCreateRndCode()
        if (_state.value.rndCode != savedRndCode) {
            _state.value = _state.value.copy(rndCode = savedRndCode)
        }
    }

    /**
     * Replaces the image with a single one (or clears it when uri is null) and resets all prices
     * and later step flags. The frame step counts as done only for the two order types that have
     * no frame choice. An archive id is kept only when both uri and archiveId are given.
     */
    fun updateImage(uri: String?, archiveId: Int? = null) {
        val oldUri = _state.value.selectedImageUri
        _state.value = _state.value.copy(
            selectedImageUri = uri,
            selectedImages = if (uri != null) listOf(uri) else emptyList(),
            imageArchiveMap = if (uri != null && archiveId != null) mapOf(uri to archiveId) else emptyMap(),
            framePrice = 0.0,
            passepartoutPrice = 0.0,
            servicePrice = 0.0,
            isImageDone = uri != null,
            isSizeDone = false,
            isFrameDone = _state.value.orderType == "تابلو شاسی" || _state.value.orderType == "چاپ عکس",
            isColorDone = false,
            isPrintTypeDone = false,
            isThicknessDone = false,
            isPassepartoutDone = false,
            isServicesDone = false
        )
        
        // The placeholder type and the two frameless types never fetch frames here.
        val type = _state.value.orderType
        val isFrameBased = listOf("تابلو شاسی", "چاپ عکس", "انتخاب نشده").contains(type).not()
        // Parsed as (oldUri == null) != (uri == null), so frames are refetched only when the image
        // goes from absent to present or back. fetchFrames sends haveImage from selectedImageUri.
        // Swapping one picked image for another does not refetch.
        if (isFrameBased && (oldUri == null != (uri == null))) {
            fetchFrames(type)
        }
    }
    
    /**
     * Same reset as updateImage, but for a list: the first uri becomes selectedImageUri.
     * imageArchiveMap is left as it is and frames are never refetched. An empty list leaves no
     * selected image and sets isImageDone to false.
     */
    fun updateImages(uris: List<String>) {
        _state.value = _state.value.copy(
            selectedImageUri = uris.firstOrNull(),
            selectedImages = uris,
            framePrice = 0.0,
            passepartoutPrice = 0.0,
            servicePrice = 0.0,
            isImageDone = uris.isNotEmpty(),
            isSizeDone = false,
            isFrameDone = _state.value.orderType == "تابلو شاسی" || _state.value.orderType == "چاپ عکس",
            isColorDone = false,
            isPrintTypeDone = false,
            isThicknessDone = false,
            isPassepartoutDone = false,
            isServicesDone = false
        )
    }

    // --- Print Library Management (Print Photos) ---
    
    fun addImage(uri: String) {
        // Adds a single image with no archive id.
        addImages(listOf(uri))
    }
    
    /**
     * Appends only uris that are not already selected, without touching prices or other step
     * flags. archiveIds lines up with uris by position in the input list. For example, uris [a, b,
     * c] with archiveIds [7, 9] map a→7 and b→9, and c gets no id. A duplicate uri that is skipped
     * still uses up its slot.
     */
    fun addImages(uris: List<String>, archiveIds: List<Int> = emptyList()) {
        val current = _state.value.selectedImages.toMutableList()
        val currentMap = _state.value.imageArchiveMap.toMutableMap()
        var changed = false
        uris.forEachIndexed { index, uri ->
            if (!current.contains(uri)) {
                current.add(uri)
                if (index < archiveIds.size) {
                    currentMap[uri] = archiveIds[index]
                }
                changed = true
            }
        }
        // When every uri was already present, nothing is written.
        if (changed) {
            _state.value = _state.value.copy(
                selectedImages = current,
                selectedImageUri = current.firstOrNull(),
                imageArchiveMap = currentMap,
                isImageDone = current.isNotEmpty()
            )
        }
    }
    
    /**
     * The uri's archive id is dropped with it, and the first remaining image becomes
     * selectedImageUri. A uri that is not in the list changes nothing.
     */
    fun removeImage(uri: String) {
        val current = _state.value.selectedImages.toMutableList()
        val currentMap = _state.value.imageArchiveMap.toMutableMap()
        if (current.remove(uri)) {
            currentMap.remove(uri)
            _state.value = _state.value.copy(
                selectedImages = current,
                selectedImageUri = current.firstOrNull(),
                imageArchiveMap = currentMap,
                isImageDone = current.isNotEmpty()
            )
        }
    }

    // --- Unified State Methods ---

    fun updateSize(width: Int, height: Int, sizeId: Int? = null, price: Double? = null, priceId: Int? = null) {
        // A null price keeps the current framePrice. For example, a frame chosen at 50000 followed
        // by updateSize(30, 40) still prices 50000. Passepartout and service prices and flags are
        // cleared because they follow from the size.
        _state.value = _state.value.copy(
            artWidth = width,
            artHeight = height,
            framePrice = price ?: _state.value.framePrice,
            passepartoutPrice = 0.0,
            servicePrice = 0.0,
            selectedSizeId = sizeId,
            selectedPriceId = priceId,
            isSizeDone = true,
            isPassepartoutDone = false,
            isServicesDone = false
        )
    }

    /**
     * Looks up the chosen frame among the loaded frames to build its sizes, gallery and colors. If
     * frames are not loaded or the id is missing, those three become empty, but the selection
     * itself is still stored.
     */
    fun updateFrame(id: Int, name: String, material: String, widthLabel: String, color: String, textureUrl: String?, price: Double) {
        val frame = _state.value.frames.find { it.id == id }
        // Each price row becomes a size option. The id falls back to the row id when sizeId is
        // null. finalPrice is used only when positive, otherwise photoPrice: a row with finalPrice
        // 0 and photoPrice 120000 costs 120000. Passepartout prices use the same fallback.
        val dynamicSizes = frame?.prices?.map { 
            FrameSizeOption(
                id = it.sizeId ?: it.id,
                name = it.sizeName ?: it.size?.name ?: "سایز ${it.sizeId ?: ""}",
                printType = it.size?.printType,
                image = it.size?.image,
                price = if (it.finalPrice > 0) it.finalPrice else it.photoPrice,
                pricePasparto = if (it.finalPricePasparto > 0) it.finalPricePasparto else it.photoPricePasparto,
                priceId = it.id,
                quantity = it.quantity
            )
        } ?: emptyList()

        // Gallery: frame images followed by light box images
        val galleryImages = (frame?.frameImages?.map { it.getFullUrl(false) } ?: emptyList()) +
                           (frame?.lightBoxImages?.map { it.getFullUrl(true) } ?: emptyList())

        // Only colors of type FRAME_COLOR are offered for the frame.
        val dynamicFrameColors = frame?.colors?.filter { it.colorType == com.drarador.ir.models.ColorType.FRAME_COLOR } ?: emptyList()
 
        // originalFrameTextureUrl is saved so updateColor can go back to the frame's own texture.
        // The size selection is cleared because the new frame has its own price rows.
        _state.value = _state.value.copy(
            selectedFrameId = id,
            frameName = name,
            frameMaterial = material,
            frameWidthLabel = widthLabel,
            frameColor = color,
            frameTextureUrl = textureUrl,
            originalFrameTextureUrl = textureUrl,
            framePrice = price,
            selectedSizeId = null,
            selectedPriceId = null,
            frameGallery = galleryImages,
            availableSizes = dynamicSizes,
            availableColors = dynamicFrameColors,
            isSizeDone = false, // Must select size (or confirm it) for the new frame
            isFrameDone = true,
            isColorDone = false,
            isPassepartoutDone = false,
            isServicesDone = false
        )
    }

    /**
     * A null textureUrl restores the frame's original texture, not the previous color's texture.
     * Changing the color also reopens the size step.
     */
    fun updateColor(id: Int, color: String, textureUrl: String? = null) {
        _state.value = _state.value.copy(
            selectedFrameColorId = id,
            frameColor = color,
            frameTextureUrl = textureUrl ?: _state.value.originalFrameTextureUrl,
            isSizeDone = false,
            isColorDone = true,
            isPassepartoutDone = false,
            isServicesDone = false
        )
    }

    /**
     * Only the passepartout step is marked done. Service data is kept, and width also feeds
     * getOuterWidth and getOuterHeight.
     */
    fun updatePassepartout(color: Color, width: Float, price: Double, colorName: String = "انتخاب شده") {
        _state.value = _state.value.copy(
            passepartoutColor = color,
            passepartoutColorName = colorName,
            passepartoutWidth = width,
            passepartoutPrice = price,
            isPassepartoutDone = true
        )
    }

    /**
     * Stores backing and hanger ids with their labels, and replaces servicePrice with the given
     * total.
     */
    fun updateServices(backingId: Int, backing: String, hangerId: Int, hanger: String, price: Double) {
        _state.value = _state.value.copy(
            selectedBackingId = backingId,
            backingTypeLabel = backing,
            selectedHangerId = hangerId,
            hangerTypeLabel = hanger,
            servicePrice = price,
            isServicesDone = true
        )
    }

    /**
     * The price comes from isRetouching, not from isGift: 20000 when retouching is on, else 0. It
     * replaces any servicePrice set earlier, including the total from updateServices.
     */
    fun updateGift(isGift: Boolean) {
        val price = if (_state.value.isRetouching) 20000.0 else 0.0
        _state.value = _state.value.copy(
            isGift = isGift,
            servicePrice = price,
            isServicesDone = true
        )
    }

    /**
     * Sets servicePrice to exactly 20000 or 0, replacing the earlier value. For example, services
     * at 35000 followed by retouching on leaves 20000.
     */
    fun updateRetouching(isRetouching: Boolean) {
        val price = if (isRetouching) 20000.0 else 0.0
        _state.value = _state.value.copy(
            isRetouching = isRetouching,
            servicePrice = price,
            isServicesDone = true
        )
    }

    /**
     * Maps the print label to PrintingType. Two labels map to MATTE, and any unknown label maps to
     * NONE. The thickness step is reopened as well.
     */
    fun updatePrintType(type: String) {
        val enumType = when (type) {
            "مات" -> PrintingType.MATTE
            "براق" -> PrintingType.GLOSSY
            "شاین" -> PrintingType.SHINE
            "سیلک" -> PrintingType.SILK
            "متالیک" -> PrintingType.METALLIC
            "لاستر (مات)" -> PrintingType.MATTE
            else -> PrintingType.NONE
        }
        _state.value = _state.value.copy(
            printType = type,
            selectedPrintingType = enumType,
            isSizeDone = false,
            isPrintTypeDone = true,
            isThicknessDone = false,
            isPassepartoutDone = false,
            isServicesDone = false
        )

        // For the two frameless types the size list depends on the print type, so it is reloaded
        // with the new filter.
        if (_state.value.orderType == "تابلو شاسی" || _state.value.orderType == "چاپ عکس") {
            fetchSizesForType()
        }
    }

    /**
     * Unknown labels map to ThicknessType.NONE. The size step is reopened because sizes are
     * filtered by thickness.
     */
    fun updateThickness(thickness: String) {
        val enumType = when (thickness) {
            "16 میلیمتر" -> ThicknessType.MM16
            "8 میلیمتر" -> ThicknessType.MM8
            "30 میلیمتر" -> ThicknessType.MM30
            else -> ThicknessType.NONE
        }
        _state.value = _state.value.copy(
            thickness = thickness,
            selectedThicknessType = enumType,
            isSizeDone = false,
            isThicknessDone = true,
            isPassepartoutDone = false,
            isServicesDone = false
        )

        // Only the type mapped to SHASSI refetches, since fetchSizesForType sends thickness only
        // for panel 1.
        if (_state.value.orderType == "تابلو شاسی") {
            fetchSizesForType()
        }
    }

    /**
     * Reads printType and thickness from the current state before launching, so the request uses
     * the labels just set by the caller.
     */
    private fun fetchSizesForType() {
        val state = _state.value
        // Panel 1 for the SHASSI type and 4 for anything else.
        val panelType = if (state.orderType == "تابلو شاسی") 1 else 4
        
        val pTypeInt = when(state.printType) {
            "مات" -> PrintingType.MATTE.value
            "براق" -> PrintingType.GLOSSY.value
            "شاین" -> PrintingType.SHINE.value
            "سیلک" -> PrintingType.SILK.value
            "متالیک" -> PrintingType.METALLIC.value
            "لاستر (مات)" -> PrintingType.MATTE.value
            else -> null
        }
        
        // Other panels send no thickness filter at all.
        val thicknessInt = if (panelType == 1) {
            when(state.thickness) {
                "16 میلیمتر" -> ThicknessType.MM16.value
                "8 میلیمتر" -> ThicknessType.MM8.value
                "30 میلیمتر" -> ThicknessType.MM30.value
                else -> null
            }
        } else null

        viewModelScope.launch {
            try {
                // The loading flag is set inside the coroutine, so it turns on only once the
                // coroutine starts.
                _state.value = _state.value.copy(isLoadingOptions = true)
                val sizes = RetrofitClient.apiService.getSizes(
                    panel = panelType,
                    printingType = pTypeInt,
                    thicknessType = thicknessInt
                )
                val sizeOptions = sizes.map { 
                    FrameSizeOption(
                        id = it.sizeId ?: it.id,
                        name = it.sizeName ?: it.size?.name ?: "سایز ${it.sizeId ?: ""}",
                        printType = it.size?.printType,
                        image = it.size?.image,
                        price = if (it.finalPrice > 0) it.finalPrice else it.photoPrice,
                        pricePasparto = if (it.finalPricePasparto > 0) it.finalPricePasparto else it.photoPricePasparto,
                        priceId = it.id,
                        quantity = it.quantity
                    ) 
                }
                // Replaces availableSizes completely. When requests overlap, the one that finishes
                // last wins.
                _state.value = _state.value.copy(availableSizes = sizeOptions, isLoadingOptions = false)
            } catch (e: Exception) {
                // On failure the previous availableSizes are kept, and only the loading flag is
                // cleared.
                _state.value = _state.value.copy(isLoadingOptions = false)
            }
        }
    }

    /**
     * Several menu labels are aliases. For example, two different labels both become the type
     * mapped to BACKLIT. Later code compares only against the normalized names.
     */
    fun updateOrderType(type: String) {
        var normalizedType = type
        when (type) {
            "تابلو دکوراتیو" -> normalizedType = "تابلو بکلایت (نوری)"
            "ملزومات قاب" -> normalizedType = "قاب عکس"
            "تخته شاسی" -> normalizedType = "تابلو شاسی"
            "تابلو سفارشی" -> normalizedType = "تابلو بکلایت (نوری)"
        }
        
        // Picking the current type again keeps every selection.
        if (_state.value.orderType == normalizedType) return 
        
        // Reset selections for the new order type
        _state.value = _state.value.copy(
            selectedImageUri = null,
            selectedImages = emptyList(),
            orderType = normalizedType,
            passepartoutColorName = "سفید",
            frames = emptyList(),
            frameGallery = emptyList(),
            availableSizes = emptyList(),
            selectedFrameId = null,
            selectedFrameColorId = null,
            selectedSizeId = null,
            selectedPriceId = null,
            selectedBackingId = null,
            selectedHangerId = null,
            frameTextureUrl = null,
            originalFrameTextureUrl = null,
            framePrice = 0.0,
            isFrameDone = normalizedType == "تابلو شاسی" || normalizedType == "چاپ عکس",
            isImageDone = false,
            isSizeDone = false,
            isPrintTypeDone = false,
            isThicknessDone = false,
            isPassepartoutDone = false,
            isServicesDone = false,
            passepartoutPrice = 0.0,
            servicePrice = 0.0
        )
        
        // Frame-based types load their frames. The two frameless types load an unfiltered size
        // list.
        if (normalizedType != "تابلو شاسی" && normalizedType != "چاپ عکس") {
            fetchFrames(normalizedType)
        } else {
            fetchInitialSizes(normalizedType)
        }
    }

    /**
     * Same mapping as fetchSizesForType, but with no printing or thickness filter, because neither
     * is chosen yet right after a type change.
     */
    private fun fetchInitialSizes(orderType: String) {
        val panelType = if (orderType == "تابلو شاسی") 1 else 4
        
        viewModelScope.launch {
            try {
                _state.value = _state.value.copy(isLoadingOptions = true)
                val sizes = RetrofitClient.apiService.getSizes(panel = panelType)
                val sizeOptions = sizes.map {
                    FrameSizeOption(
                        id = it.sizeId ?: it.id,
                        name = it.sizeName ?: it.size?.name ?: "سایز ${it.sizeId ?: ""}",
                        printType = it.size?.printType,
                        image = it.size?.image,
                        price = if (it.finalPrice > 0) it.finalPrice else it.photoPrice,
                        pricePasparto = if (it.finalPricePasparto > 0) it.finalPricePasparto else it.photoPricePasparto,
                        priceId = it.id,
                        quantity = it.quantity
                    )
                }
                _state.value = _state.value.copy(availableSizes = sizeOptions, isLoadingOptions = false)
            } catch (e: Exception) {
                // On failure the previous sizes stay, and only the loading flag is cleared.
                _state.value = _state.value.copy(isLoadingOptions = false)
            }
        }
    }

    /**
     * Reloads frames for the current type. Nothing happens for the placeholder type or the two
     * frameless types.
     */
    fun refreshFrameData() {
        val type = _state.value.orderType
        if (type != "انتخاب نشده" && type != "تابلو شاسی" && type != "چاپ عکس") {
            fetchFrames(type)
        }
    }

    /**
     * An unlisted order type leaves printTypeVal null, so no print value is sent.
     */
    private fun fetchFrames(orderType: String) {
        // "قاب عکس" and "قاب عکس پاسپارتو" share PHOTO_FRAME and differ only through hasPassepartout.
        val printTypeVal = when (orderType) {
            "تابلو شاسی" -> com.drarador.ir.models.PrintType.SHASSI
            "قاب عکس" -> com.drarador.ir.models.PrintType.PHOTO_FRAME
            "چاپ عکس" -> com.drarador.ir.models.PrintType.PHOTO_PRINT
            "قاب عکس پاسپارتو" -> com.drarador.ir.models.PrintType.PHOTO_FRAME
            "لایت باکس" -> com.drarador.ir.models.PrintType.LIGHTBOX
            "تابلو شاسی معلق" -> com.drarador.ir.models.PrintType.SUSPENDED_SHASSI
            "تابلو بکلایت (نوری)" -> com.drarador.ir.models.PrintType.BACKLIT
            else -> null
        }

        // LIGHTBOX, SUSPENDED_SHASSI and BACKLIT pass null instead of true or false. Other types
        // pass whether an image is currently selected, which is why updateImage refetches when
        // that changes.
        val hasImage = when (printTypeVal) {
            com.drarador.ir.models.PrintType.LIGHTBOX, 
            com.drarador.ir.models.PrintType.SUSPENDED_SHASSI,
            com.drarador.ir.models.PrintType.BACKLIT -> null
            else -> _state.value.selectedImageUri != null
        }
        
        // Only the passepartout photo-frame type passes true. The two types above pass null, and
        // the rest pass false.
        val hasPassepartout = when (printTypeVal) {
            com.drarador.ir.models.PrintType.SUSPENDED_SHASSI,
            com.drarador.ir.models.PrintType.BACKLIT -> null
            else -> orderType == "قاب عکس پاسپارتو"
        }
        
        viewModelScope.launch {
            try {
                // The loading flag is set even when the request fails, and the catch clears it.
                _state.value = _state.value.copy(isLoadingFrames = true)
                val result = RetrofitClient.apiService.getFrames(
                    print = printTypeVal?.value, 
                    haveImage = hasImage, 
                    pasparto = hasPassepartout
                )
                
                // Light box items are tagged with the LIGHTBOX print type
                val updatedResult = if (printTypeVal == com.drarador.ir.models.PrintType.LIGHTBOX) {
                    // The returned items are retagged so that later code, such as the gallery URLs
                    // below, can tell they are light boxes.
                    result.map { it.copy(printType = com.drarador.ir.models.PrintType.LIGHTBOX) }
                } else result

                // Frames without price rows are always dropped, since they would give no size
                // options.
                val filteredResult = updatedResult.filter { frame ->
                    val hasPrices = frame.prices?.isNotEmpty() == true
                    // Backlit and light box items only need prices; other types also need colors
                    if (printTypeVal == com.drarador.ir.models.PrintType.BACKLIT || printTypeVal == com.drarador.ir.models.PrintType.LIGHTBOX) {
                        hasPrices
                    } else {
                        hasPrices && frame.colors?.isNotEmpty() == true
                    }
                }
                 
                // The frames list is replaced before the selected frame's details are rebuilt.
                _state.value = _state.value.copy(frames = filteredResult, isLoadingFrames = false)

                // If a frame was already selected (e.g. re-entering or refreshing), populate its dynamic data
                val currentFrameId = _state.value.selectedFrameId
                // Rebuilds sizes, colors and gallery for a frame that was already selected, in the
                // same way updateFrame does. If that frame is no longer in the result, the
                // previous sizes, colors and gallery are kept.
                if (currentFrameId != null) {
                    val selectedFrame = filteredResult.find { it.id == currentFrameId }
                    if (selectedFrame != null) {
                        val dynamicSizes = selectedFrame.prices?.map {
                            FrameSizeOption(
                                id = it.sizeId ?: it.id,
                                name = it.sizeName ?: it.size?.name ?: "سایز ${it.sizeId ?: ""}",
                                printType = it.size?.printType,
                                image = it.size?.image,
                                price = if (it.finalPrice > 0) it.finalPrice else it.photoPrice,
                                pricePasparto = if (it.finalPricePasparto > 0) it.finalPricePasparto else it.photoPricePasparto,
                                priceId = it.id,
                                quantity = it.quantity
                            )
                        } ?: emptyList()

                        // Frame images use the light-box URL form only for frames tagged LIGHTBOX.
                        // Light-box images always use it.
                        val frameImages = selectedFrame.frameImages?.map { it.getFullUrl(selectedFrame.printType == com.drarador.ir.models.PrintType.LIGHTBOX) } ?: emptyList()
                        val lightImages = selectedFrame.lightBoxImages?.map { it.getFullUrl(true) } ?: emptyList()
                        val galleryImages = frameImages + lightImages

                        _state.value = _state.value.copy(
                            availableSizes = dynamicSizes,
                            availableColors = selectedFrame.colors?.filter { it.colorType == com.drarador.ir.models.ColorType.FRAME_COLOR } ?: emptyList(),
                            frameGallery = galleryImages
                        )
                    }
                }
            } catch (e: Exception) {
                // On failure the previous frames list is kept.
                _state.value = _state.value.copy(isLoadingFrames = false)
            }
        }
    }

    /**
     * Stored as given, with no bounds check. getTotalPrice multiplies by this value.
     */
    fun updateQuantity(quantity: Int) {
        _state.value = _state.value.copy(quantity = quantity)
    }

    /**
     * Builds all parts on the calling thread, including reading the bytes of local images, and
     * sends them only afterward in viewModelScope. onResult receives a success flag and a message
     * to show.
     */
    fun submitCustomOrder(context: android.content.Context, userId: String?, onResult: (Boolean, String) -> Unit) {
        val state = _state.value
        val printTypeVal = when (state.orderType) {
            "تابلو شاسی" -> com.drarador.ir.models.PrintType.SHASSI.value
            "قاب عکس" -> com.drarador.ir.models.PrintType.PHOTO_FRAME.value
            "چاپ عکس" -> com.drarador.ir.models.PrintType.PHOTO_PRINT.value
            "قاب عکس پاسپارتو" -> com.drarador.ir.models.PrintType.PHOTO_FRAME.value
            "لایت باکس" -> com.drarador.ir.models.PrintType.LIGHTBOX.value
            "تابلو شاسی معلق" -> com.drarador.ir.models.PrintType.SUSPENDED_SHASSI.value
            "تابلو بکلایت (نوری)" -> com.drarador.ir.models.PrintType.BACKLIT.value
            else -> null
        }

        // Packs the color as ARGB, scaling each 0–1 channel to 0–255. Opaque white gives
        // #FFFFFFFF. With a width of 0 there is no hex, so the part is left out.
        val passepartoutHex = if (state.passepartoutWidth > 0) {
            val a = (state.passepartoutColor.alpha * 255).toInt()
            val r = (state.passepartoutColor.red * 255).toInt()
            val g = (state.passepartoutColor.green * 255).toInt()
            val b = (state.passepartoutColor.blue * 255).toInt()
            String.format("#%02X%02X%02X%02X", a, r, g, b)
        } else null

        val parts = mutableListOf<MultipartBody.Part>()
        
        // Ensure unique RndCode exists
        val sm = com.drarador.ir.network.SessionManager(context)
        val currentRnd = sm.getOrCreateRndCode()
        // State gets the code only when it had none. The form always sends the stored code.
        if (state.rndCode == null) {
            _state.value = _state.value.copy(rndCode = currentRnd)
        }

        // Adds a form field only when the value is not null
        fun addPart(key: String, value: Any?) {
            if (value != null) {
                parts.add(MultipartBody.Part.createFormData(key, value.toString()))
            }
        }
        
        // A missing user is sent as "0" rather than left out.
        addPart("UserId", userId ?: "0")
        addPart("RndCode", currentRnd)
        addPart("OrderType", state.orderType)
        addPart("ArtWidth", state.artWidth)
        addPart("ArtHeight", state.artHeight)
        
        // Light boxes send the selected id under their own key, and all other types send it under
        // two frame keys.
        if (state.orderType == "لایت باکس") {
            addPart("SelectedLightboxId", state.selectedFrameId)
        } else {
            addPart("SelectedFrameId", state.selectedFrameId)
            addPart("FrameID", state.selectedFrameId)
        }
        
        addPart("FrameName", state.frameName)
        
        // Light-box orders carry no frame color fields.
        if (state.orderType != "لایت باکس") {
            addPart("FrameColor", state.frameColor)
            addPart("FrameColorId", state.selectedFrameColorId)
            addPart("ColorID", state.selectedFrameColorId)
        }

        // Size and price ids under several aliases
        addPart("SizeId", state.selectedSizeId)
        addPart("SizeID", state.selectedSizeId)
        addPart("PriceId", state.selectedPriceId)
        addPart("PriceID", state.selectedPriceId)
        addPart("priceID", state.selectedPriceId)
        
        // Lightbox orders also send the selected price id as LightBoxPriceID
        if (state.orderType == "لایت باکس") {
            // Sent in addition to the generic price keys above.
            addPart("LightBoxPriceID", state.selectedPriceId)
        }

        // Passepartout fields are sent only for the passepartout frame type, whatever width is
        // stored.
        if (state.orderType == "قاب عکس پاسپارتو") {
            addPart("PassepartoutWidth", state.passepartoutWidth)
            addPart("PassepartoutColor", state.passepartoutColorName)
            addPart("PassepartoutColorHex", passepartoutHex)
        }
        
        addPart("PrintType", printTypeVal)
        
        // Light box and backlit always send 0. Other types send the enum value, which is NONE's
        // value when no print type was chosen.
        val printingType = if (state.orderType != "لایت باکس" && state.orderType != "تابلو بکلایت (نوری)") state.selectedPrintingType.value else 0
        // Photo print also sends 0 for thickness.
        val thicknessType = if (state.orderType != "لایت باکس" && state.orderType != "تابلو بکلایت (نوری)" && state.orderType != "چاپ عکس") state.selectedThicknessType.value else 0
        
        addPart("PrintingType", printingType)
        addPart("ThicknessType", thicknessType)
        
        addPart("Quantity", state.quantity)
        addPart("BackingType", state.backingTypeLabel)
        addPart("BackingId", state.selectedBackingId)
        addPart("HangerType", state.hangerTypeLabel)
        addPart("HangerId", state.selectedHangerId)
        addPart("IsGift", state.isGift)
        addPart("IsRetouching", state.isRetouching)
        // The total is computed from state at this moment, so an order with an unfinished size or
        // frame step sends 0.0.
        addPart("TotalPrice", getTotalPrice())
       
        // Add Archive IDs for images that have one
        val archiveIds = state.selectedImages.mapNotNull { uri -> state.imageArchiveMap[uri] }
        // One ArchiveIds field is repeated per image that has an id, in selectedImages order.
        archiveIds.forEach { id -> addPart("ArchiveIds", id) }

        // Remote image URLs are sent as plain fields
        val remoteUrls = state.selectedImages.filter { !it.startsWith("content://") && !it.startsWith("file://") }
        remoteUrls.forEach { urlString -> addPart("Images", urlString) }

        // Add Images by reading bytes (binary upload) for local picked files
        val localUris = state.selectedImages.filter { it.startsWith("content://") || it.startsWith("file://") }
        // If a local image cannot be read, it is logged and skipped, and the order is still sent
        // without it.
        localUris.forEach { urlString ->
            try {
                val uri = Uri.parse(urlString)
                val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                
                if (bytes != null) {
                    val requestFile = bytes.toRequestBody("image/*".toMediaTypeOrNull())
                    val body = MultipartBody.Part.createFormData(
                        "images",
                        "image_${System.currentTimeMillis()}.jpg",
                        requestFile
                    )
                    parts.add(body)
                }
            } catch (e: Exception) {
                android.util.Log.e("CustomizationViewModel", "Error reading URI: $urlString", e)
            }
        }

        // viewModelScope runs on the main dispatcher, so onResult is called there.
        viewModelScope.launch {
            try {
                // Log parts for debugging
                android.util.Log.d("CustomizationViewModel", "Submitting custom order with ${parts.size} parts")
                
                val response = RetrofitClient.apiService.createCustomOrder(parts)
                // A 2xx reply can still report failure through response.success. The server's
                // message is preferred over the default texts.
                if (response.success) {
                    onResult(true, response.message ?: "سفارش با موفقیت ثبت شد")
                } else {
                    onResult(false, response.message ?: "خطا در ثبت سفارش")
                }
            } catch (e: retrofit2.HttpException) {
                // errorBody() can be read only once, and it is read here before the JSON parse.
                val errorBody = e.response()?.errorBody()?.string()
                android.util.Log.e("CustomizationViewModel", "HTTP Error: $errorBody", e)
                
                // Try to parse the backend message
                val errorMsg = try {
                    // An empty body makes Gson return null, so reading message throws and the
                    // inner catch falls back to the status-code message.
                    val errResponse = com.google.gson.Gson().fromJson(errorBody, CustomizationResponse::class.java)
                    errResponse.message ?: "خطای سرور: ${e.code()}"
                } catch (innerEx: Exception) {
                    "خطای سرور: ${e.code()}"
                }
                onResult(false, errorMsg)
            } catch (e: Exception) {
                android.util.Log.e("CustomizationViewModel", "Error in multipart upload", e)
                // Any other failure, such as a network error, reports the exception's localized
                // message.
                onResult(false, "خطا در اتصال: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Everything goes back to defaults except rndCode.
     */
    fun resetState() {
        val currentRndCode = _state.value.rndCode
        _state.value = CustomizationState(rndCode = currentRndCode)
    }

    /**
     * Prices are summed only when the steps that set them are done; otherwise the total is 0.
     * Photo print multiplies by the image count. For example, a photo print with 3 images, size
     * price 15000, no services and quantity 2 gives 15000 × 2 × 3 = 90000.
     */
    fun getTotalPrice(): Double {
        val state = _state.value
        
        // Initial state check (before anything is selected)
        if (state.orderType == "انتخاب نشده" || !state.isSizeDone) return 0.0
        
        // Suspended shassi is listed here as needing no frame step, even though updateImage and
        // updateOrderType mark the frame step done only for the other two types.
        val needsFrame = listOf("تابلو شاسی", "تابلو شاسی معلق", "چاپ عکس").contains(state.orderType).not()
        if (needsFrame && !state.isFrameDone) return 0.0

        val imageCount = if (state.orderType == "چاپ عکس") {
            // With no images selected, the count is 1, so the total is never multiplied by zero.
            state.selectedImages.size.coerceAtLeast(1)
        } else 1

        return (state.framePrice + state.passepartoutPrice + state.servicePrice) * state.quantity * imageCount
    }

    fun getOuterWidth(): Float {
        // The passepartout is added on both sides, plus a fixed 2.6. For example, art width 30
        // with passepartout 5 gives 30 + 10 + 2.6 = 42.6.
        return _state.value.artWidth + (_state.value.passepartoutWidth * 2) + 2.6f
    }

    fun getOuterHeight(): Float {
        // Uses the same formula as getOuterWidth, applied to artHeight.
        return _state.value.artHeight + (_state.value.passepartoutWidth * 2) + 2.6f
    }
}
