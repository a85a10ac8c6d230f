/*
 * Keeps a shopping cart in sync with a remote service through RetrofitClient.apiService, and
 * exposes it to the UI as a CartState flow plus a stream of one-off text events. Every call that
 * changes the cart runs in viewModelScope: adding, changing quantity, deleting, and applying or
 * removing a coupon. On success each one triggers a silent fetchCart, so the shown basket is
 * reloaded from the server rather than edited locally. Guests are identified by a user id of 0
 * together with a temp id kept in SharedPreferences, which addToCart saves from the server reply
 * and later requests reuse. createOrder builds its order from the last successful cart snapshot
 * and the coupon code remembered by applyPromoCode, so the cart must have loaded first.
 */
package com.drarador.ir.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.drarador.ir.models.ApplyDiscountRequest
import com.drarador.ir.models.BasketResponse
import com.drarador.ir.models.CartCreateDto
import com.drarador.ir.models.OrderCreateDto
import com.drarador.ir.models.toEnglishDigits
import com.drarador.ir.network.RetrofitClient
import com.drarador.ir.network.SessionManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class CartViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts as Idle. It moves to Loading, Success or Error in fetchCart, apart from the snapshot
     * restores in the two coupon methods.
     */
    private val _cartState = MutableStateFlow<CartState>(CartState.Idle)
    val cartState: StateFlow<CartState> = _cartState

    /**
     * Has no replay or buffer, so messages emitted while no collector is active are dropped rather
     * than queued.
     */
    private val _events = MutableSharedFlow<String>()
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * Set by applyPromoCode and cleared on a failed apply, a removal or a placed order;
     * createOrder sends whatever value is held here.
     */
    var appliedCouponCode: String? = null
        private set
        
    var pendingMessage: String? by mutableStateOf(null)
    var isGiftGlobal by mutableStateOf(false)

    private val prefs = application.getSharedPreferences("shop_prefs", Context.MODE_PRIVATE)
    
    /**
     * Backed directly by SharedPreferences, so the guest temp id survives process death and every
     * read goes to prefs.
     */
    private var tempId: String?
        get() = prefs.getString("temp_id", null)
        set(value) = prefs.edit { putString("temp_id", value) }

    fun showMessage(message: String) {
        viewModelScope.launch {
            _events.emit(message)
        }
    }

    /**
     * isSilent skips the Loading state, so a refresh after an edit keeps the current list on
     * screen instead of showing a spinner. The outer try catches failures before the request, such
     * as building the session, and reports a connection error.
     */
    fun fetchCart(userId: String? = null, isSilent: Boolean = false) {
        viewModelScope.launch {
            if (!isSilent) _cartState.value = CartState.Loading
            try {
                val sessionManager = SessionManager(getApplication())
                // A non-numeric code becomes null and is sent as null.
                val rndCode = sessionManager.getOrCreateRndCode().toIntOrNull()
                // A missing or non-numeric user id falls back to 0, the guest id used across this
                // class.
                val uid = userId?.toIntOrNull() ?: 0
                
                try {
                    val data = RetrofitClient.apiService.getBasketList(
                        userId = uid,
                        factorId = 0L,
                        rndCode = rndCode
                    )
                    _cartState.value = CartState.Success(data)
                } catch (e: Exception) {
                    Log.e("CartViewModel", "Error fetching cart: ${e.message}", e)
                    // Guests (uid 0), and any failure whose message contains "500", get an empty
                    // cart instead of an error. For example, uid 12 with a timeout ends in Error,
                    // while uid 0 with the same timeout shows an empty basket.
                    if (uid == 0 || e.message?.contains("500") == true) {
                        _cartState.value = CartState.Success(BasketResponse(baskets = emptyList()))
                    } else {
                        _cartState.value = CartState.Error("خطا در دریافت اطلاعات سبد خرید")
                    }
                }
            } catch (e: Exception) {
                Log.e("CartViewModel", "Critical error in fetchCart: ${e.message}", e)
                _cartState.value = CartState.Error("خطا در برقراری ارتباط با سرور")
            }
        }
    }

    fun addToCart(
        productId: Int,
        sizeId: Int = 0,
        quantity: Int,
        panel: Int = 6,
        colorId: Int = 0,
        userId: String? = null,
        onResult: (Boolean, String) -> Unit = { _, _ -> }
    ) {
        viewModelScope.launch {
            try {
                // Rejects only when both ids are non-positive, so productId 0 with sizeId 5 still
                // passes.
                if (productId <= 0 && sizeId <= 0) {
                    onResult(false, "شناسه محصول یا سایز معتبر نیست")
                    return@launch
                }
                val sessionManager = SessionManager(getApplication())
                val currentRndCode = sessionManager.getOrCreateRndCode().toIntOrNull()
                val uid = userId?.toIntOrNull() ?: 0
                // Only guests send the stored temp id; a logged-in user sends null.
                val currentTempId = if (uid == 0) this@CartViewModel.tempId else null

                // The arguments are positional and must match the order of the service method's
                // parameters, so reordering them changes which field each value fills.
                val response = RetrofitClient.apiService.addToCart(
                    0, 0, quantity, sizeId, 0, panel, 0, false, uid, null, true, false,
                    productId, colorId, 0, false, currentRndCode, currentTempId
                )
                
                Log.d("CartViewModel", "Add to cart response: Success=${response.successVal}, Result=${response.result}, Msg=${response.message}")
                if (response.success) {
                    // Keeps the temp id the server issued to a guest, so later adds, coupon calls
                    // and orders attach to the same basket.
                    if (uid == 0 && response.tempId != null) {
                        this@CartViewModel.tempId = response.tempId
                    }
                    // fetchCart launches its own coroutine and returns at once, so onResult runs
                    // before the refreshed cart arrives.
                    fetchCart(userId, isSilent = true)
                    onResult(true, response.message ?: "محصول با موفقیت به سبد خرید اضافه شد")
                } else {
                    Log.e("CartViewModel", "Failed to add to cart: SuccessVal=${response.successVal}, Result=${response.result}, Message=${response.message}")
                    onResult(false, response.message ?: "خطا در افزودن به سبد خرید")
                }
            } catch (e: Exception) {
                Log.e("CartViewModel", "Error adding to cart: ${e.message}", e)
                onResult(false, e.localizedMessage ?: "خطا در برقراری ارتباط با سرور")
            }
        }
    }

    fun updateQuantity(id: Int, quantity: Int, userId: String? = null) {
        viewModelScope.launch {
            try {
                val sessionManager = SessionManager(getApplication())
                // Unlike fetchCart and addToCart, reads the existing code without creating one, so
                // it is null when none is stored or it is not numeric.
                val rndCode = sessionManager.getRndCode()?.toIntOrNull()
                val uid = userId?.toIntOrNull() ?: 0
                val response = RetrofitClient.apiService.updateCartQuantity(id, quantity, uid, rndCode)
                if (response.success) {
                    fetchCart(userId, isSilent = true)
                } else {
                    _events.emit(response.message ?: "خطا در بروزرسانی تعداد")
                }
            } catch (e: Exception) {
                Log.e("CartViewModel", "Error updating quantity: ${e.message}", e)
                _events.emit("خطا در برقراری ارتباط با سرور")
            }
        }
    }

    fun deleteItem(id: Int, userId: String? = null) {
        viewModelScope.launch {
            try {
                val response = RetrofitClient.apiService.deleteCartItem(id)
                // Success here is judged by result being equal to 1, not by a success flag.
                if (response.result == 1) {
                    fetchCart(userId, isSilent = true)
                    _events.emit("محصول از سبد خرید حذف شد")
                } else {
                    _events.emit(response.message ?: "خطا در حذف آیتم")
                }
            } catch (e: Exception) {
                Log.e("CartViewModel", "Error deleting item: ${e.message}", e)
                if (e.message?.contains("500") == true) {
                    _events.emit("خطای سرور: امکان حذف برای کاربر مهمان وجود ندارد")
                } else {
                    _events.emit("خطا در برقراری ارتباط با سرور")
                }
                // Refreshes even after a failure, so the screen shows what the server actually
                // holds.
                fetchCart(userId, isSilent = true)
            }
        }
    }

    fun applyPromoCode(code: String, userId: String?, onResult: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            // Snapshot taken before the request, so the catch block can put back a Success state.
            val currentState = _cartState.value
            try {
                val request = ApplyDiscountRequest(
                    userId = userId,
                    tempId = tempId ?: "",
                    code = code.toEnglishDigits()
                )
                val response = RetrofitClient.apiService.applyPromoCode(request)
                if (response.success == true) {
                    // Stored as sent, with English digits, for createOrder.
                    appliedCouponCode = code.toEnglishDigits()
                    fetchCart(userId, isSilent = true)
                    onResult(true, response.message ?: "کد تخفیف با موفقیت اعمال شد")
                } else {
                    // A rejected code also drops any previously applied one, so createOrder will
                    // then send no coupon.
                    appliedCouponCode = null
                    onResult(false, response.message ?: "کد تخفیف معتبر نیست")
                }
            } catch (e: Exception) {
                if (currentState is CartState.Success) {
                    _cartState.value = currentState
                }
                onResult(false, "کد تخفیف معتبر نیست یا منقضی شده است")
            }
        }
    }

    fun removeDiscount(userId: String?, onResult: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val currentState = _cartState.value
            try {
                // Reuses the apply request shape, with the code field left empty.
                val request = ApplyDiscountRequest(
                    userId = userId,
                    tempId = tempId ?: "",
                    code = ""
                )
                val response = RetrofitClient.apiService.removeDiscount(request)
                if (response.success == true) {
                    appliedCouponCode = null
                    fetchCart(userId, isSilent = true)
                    onResult(true, response.message ?: "کد تخفیف حذف شد")
                } else {
                    onResult(false, response.message ?: "خطا در حذف کد تخفیف")
                }
            } catch (e: Exception) {
                if (currentState is CartState.Success) {
                    _cartState.value = currentState
                }
                onResult(false, "خطا در برقراری ارتباط با سرور")
            }
        }
    }

    /**
     * Applies a code to an existing order by its id. It leaves cartState and appliedCouponCode
     * untouched, and sends the code without digit conversion.
     */
    fun applyDiscountToInvoice(orderId: Int, code: String, onResult: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            try {
                val request = com.drarador.ir.models.ApplyDiscountToInvoiceRequest(orderId, code)
                val response = RetrofitClient.apiService.applyDiscountToInvoice(request)
                if (response.success == true) {
                    onResult(true, response.message ?: "کد تخفیف اعمال شد")
                } else {
                    onResult(false, response.message ?: "کد تخفیف معتبر نیست")
                }
            } catch (e: Exception) {
                onResult(false, "خطا در اعمال کد تخفیف")
            }
        }
    }

    /**
     * Works only from a Success snapshot; in any other state it reports failure without calling
     * the server. The third callback value carries the new order id only on success.
     */
    fun createOrder(
        userId: String?,
        onResult: (Boolean, String, Int?) -> Unit
    ) {
        viewModelScope.launch {
            val currentState = _cartState.value
            if (currentState is CartState.Success) {
                try {
                    // Null product or size ids are sent as 0, and each item carries the current
                    // temp id.
                    val cartItems = currentState.data.baskets.map {
                        CartCreateDto(
                            productId = it.productId ?: 0,
                            sizeId = it.sizeId ?: 0,
                            quantity = it.quantity,
                            tempId = tempId
                        )
                    }
                    // giftFee is fixed at 0, so the total equals the cart's allPrice; for example,
                    // allPrice 150000 gives a total of "150000".
                    val giftFee = 0L
                    val finalTotal = currentState.data.allPrice + giftFee
                    
                    val orderRequest = OrderCreateDto(
                        userId = userId,
                        tempId = tempId,
                        couponCode = appliedCouponCode,
                        date = "",
                        factorState = 0,
                        carts = cartItems,
                        total = finalTotal.toString()
                    )

                    val response = RetrofitClient.apiService.createOrder(orderRequest)
                    if (response.success) {
                        // Clearing the coupon after a placed order stops it from being sent with
                        // the next order.
                        appliedCouponCode = null
                        onResult(true, "سفارش با موفقیت ثبت شد", response.orderId)
                    } else {
                        onResult(false, response.message ?: "خطا در ثبت سفارش", null)
                    }
                } catch (e: Exception) {
                    onResult(false, e.message ?: "خطا در برقراری ارتباط با سرور", null)
                }
            } else {
                onResult(false, "سبد خرید در دسترس نیست", null)
            }
        }
    }
}
