/*
 * Tracks sign-in for the UI: login, register, updateProfile and forgetPassword each run in
 * viewModelScope, set authState to Loading, call RetrofitClient.apiService and end in Verified,
 * Success or Error. Sign-in and profile results are written through the shared SessionManager, and
 * currentUser is seeded from it, so a new instance starts signed in without a network call.
 * Compose-observable fields hold the user, two counters and site info. On construction it loads
 * site info and, when a user is stored, the counters. resetState and logout return the flow to
 * Idle, and logout also clears the session.
 */
package com.drarador.ir.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drarador.ir.MyApplication
import com.drarador.ir.models.EditUserRequest
import com.drarador.ir.models.LoginRequest
import com.drarador.ir.models.RegisterRequest
import com.drarador.ir.models.SiteInfoDto
import com.drarador.ir.models.TimeType
import com.drarador.ir.models.UserEditDto
import com.drarador.ir.models.UserProfile
import com.drarador.ir.models.toEnglishDigits
import com.drarador.ir.network.RetrofitClient
import com.drarador.ir.network.SessionManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import retrofit2.HttpException

class AuthViewModel : ViewModel() {
    private val _authState = MutableStateFlow<AuthState>(AuthState.Idle)
    val authState: StateFlow<AuthState> = _authState
    private val sessionManager: SessionManager = MyApplication.sessionManager
    /**
     * Only this class can assign it. It starts from the stored user, so it is null after logout or
     * before any sign-in.
     */
    var currentUser by mutableStateOf<UserProfile?>(sessionManager.getUser())
        private set
    /**
     * Both counters start at 0, and refreshCounters is the only method here that writes them. They
     * stay unchanged when signed out or when a fetch fails.
     */
    var unreadNotificationsCount by mutableIntStateOf(0)
    var ticketsCount by mutableIntStateOf(0)
    var siteInfo by mutableStateOf<SiteInfoDto?>(null)
    /**
     * The session's token (the user id once signed in), or null when signed out.
     */
    val authToken: String? get() = sessionManager.getAuthToken()
    /**
     * currentUser is declared above this block, so it is already set when refreshCounters checks
     * it here.
     */
    init {
        fetchSiteInfo()
        refreshCounters()
    }
    fun fetchSiteInfo() {
        viewModelScope.launch {
            try {
                // Any failure is swallowed, so siteInfo keeps its previous value, which is null on
                // first load.
                siteInfo = RetrofitClient.apiService.getSiteInfo()
            } catch (e: Exception) { }
        }
    }
    fun refreshCounters() {
        // Nothing is launched without a user, so the counters keep their current values.
        val user = currentUser ?: return
        viewModelScope.launch {
            try {
                // The two calls run in sequence inside one try. If notifications fail, tickets are
                // never fetched. If tickets fail, only the unread count has been updated.
                val notifications = RetrofitClient.apiService.getNotifications(user.id)
                unreadNotificationsCount = notifications.count { !it.isRead }
                val tickets = RetrofitClient.apiService.getTickets(user.id)
                ticketsCount = tickets.size
            } catch (e: Exception) { }
        }
    }
    fun login(identifier: String, password: String) {
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                // A missing or non-numeric stored code becomes null and is sent as null.
                val rndCode = sessionManager.getRndCode()?.toIntOrNull()
                // Only the identifier has its digits normalised; the password is sent as typed.
                val request = LoginRequest(identifier.toEnglishDigits(), password, rndCode = rndCode)
                val response = RetrofitClient.apiService.login(request)
                // A result of exactly 1 means success; any other value goes to Error with the
                // server message or a default.
                if (response.result == 1) {
                    currentUser = response.user
                    // Without a user in the response, the literal "logged_in" is saved as the
                    // token. currentUser is then null, so refreshCounters does nothing.
                    val token = response.user?.id ?: "logged_in"
                    sessionManager.saveAuthToken(token)
                    response.user?.let { sessionManager.saveUser(it) }
                    _authState.value = AuthState.Verified(token, response.user)
                } else {
                    _authState.value = AuthState.Error(response.message ?: "نام کاربری یا رمز عبور اشتباه است")
                }
            } catch (e: Exception) {
                _authState.value = AuthState.Error(e.message ?: "خطا در برقراری ارتباط با سرور")
            }
        }
    }
    fun register(name: String, family: String, mobile: String, password: String, email: String = "") {
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                val rndCode = sessionManager.getRndCode()?.toIntOrNull()
                // The password fills two consecutive parameters of RegisterRequest. Email defaults
                // to an empty string and its digits are not normalised.
                val request = RegisterRequest(name, family, mobile.toEnglishDigits(), email, password, password, rndCode = rndCode)
                val response = RetrofitClient.apiService.register(request)
                if (response.result == 1) {
                    currentUser = response.user
                    val token = response.user?.id ?: "logged_in"
                    sessionManager.saveAuthToken(token)
                    response.user?.let { sessionManager.saveUser(it) }
                    _authState.value = AuthState.Verified(token, response.user)
                } else {
                    _authState.value = AuthState.Error(response.message ?: "خطا در ثبت‌نام")
                }
            } catch (e: Exception) {
                _authState.value = AuthState.Error(e.message ?: "خطا در برقراری ارتباط با سرور")
            }
        }
    }
    fun updateProfile(
        name: String?,
        family: String?,
        mobile: String?,
        email: String?,
        address: String?,
        phone: String?,
        postalCode: String?,
        stateId: Int?,
        password: String? = null,
        callMeBeforeSend: Boolean = false,
        callMeBeforePrint: Boolean = false,
        gift: Boolean = false,
        isAppointment: Boolean = false,
        comment: String? = null,
        nationalCode: String? = null,
        dateToReceive: String? = null,
        timeType: TimeType? = null,
        isPrefactor: Boolean = false,
        onResult: (Boolean, String?) -> Unit = { _, _ -> }
    ) {
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                // This throw is caught by the general catch below, which reports its message as
                // Error and calls onResult(false, message).
                val userIdStr = currentUser?.id ?: throw Exception("کاربر یافت نشد")
                // A non-numeric id becomes 0, for example "42" becomes 42 but "abc" becomes 0.
                val currentUserId = userIdStr.toIntOrNull() ?: 0
                val userDto = UserEditDto(
                    id = currentUserId,
                    name = name,
                    family = family,
                    mobile = mobile?.toEnglishDigits(),
                    phone = phone?.toEnglishDigits(),
                    postalCode = postalCode?.toEnglishDigits(),
                    address = address,
                    email = email,
                    nationalCode = nationalCode?.toEnglishDigits(),
                    stateId = stateId,
                    password = password,
                    callMeBeforeSend = callMeBeforeSend,
                    callMeBeforePrint = callMeBeforePrint,
                    gift = gift,
                    isAppointment = isAppointment,
                    comment = comment,
                    dateToReceive = dateToReceive,
                    timeType = timeType
                )
                // The second argument is always false here.
                val request = EditUserRequest(userDto, false, isPrefactor)
                val response = RetrofitClient.apiService.editUser(request)
                if (response.result == 1) {
                    // For a prefactor edit, the returned user is not stored. currentUser and the
                    // session stay as they were, yet Verified still carries response.user.
                    if (!isPrefactor) {
                        currentUser = response.user
                        response.user?.let { sessionManager.saveUser(it) }
                    }
                    // The token is re-read from the session, with an empty string if none is
                    // saved.
                    _authState.value = AuthState.Verified(sessionManager.getAuthToken() ?: "", response.user)
                    onResult(true, response.message)
                } else {
                    _authState.value = AuthState.Error(response.message ?: "خطا در بروزرسانی اطلاعات")
                    onResult(false, response.message)
                }
            } catch (e: HttpException) {
                e.response()?.errorBody()?.string()
                // HttpException must be caught before Exception, or this branch is never reached.
                // A 500 response yields a message ending in ": 500".
                val msg = "خطای سرور: ${e.code()}"
                _authState.value = AuthState.Error(msg)
                onResult(false, msg)
            } catch (e: Exception) {
                _authState.value = AuthState.Error(e.message ?: "خطا در بروزرسانی")
                onResult(false, e.message)
            }
        }
    }
    /**
     * No session data is written here. Success carries only a message and, unlike Verified, no
     * user.
     */
    fun forgetPassword(identifier: String) {
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                val response = RetrofitClient.apiService.forgetPassword(identifier.toEnglishDigits())
                if (response.result == 1) {
                    _authState.value = AuthState.Success(response.message ?: "رمز عبور با موفقیت ارسال شد")
                } else {
                    _authState.value = AuthState.Error(response.message ?: "خطا در بازیابی رمز عبور")
                }
            } catch (e: Exception) {
                _authState.value = AuthState.Error(e.message ?: "خطا در برقراری ارتباط")
            }
        }
    }
    /**
     * StateFlow skips values equal to the current one. Resetting to Idle lets a later Error with
     * the same message be emitted again as a change.
     */
    fun resetState() {
        _authState.value = AuthState.Idle
    }
    /**
     * This runs synchronously, with no network call. unreadNotificationsCount, ticketsCount and
     * siteInfo keep their last values.
     */
    fun logout() {
        sessionManager.clearSession()
        currentUser = null
        _authState.value = AuthState.Idle
    }
}
