package com.drarador.ir.network

import android.content.Context
import com.drarador.ir.models.UserProfile
import com.google.gson.Gson
import kotlin.random.Random

/**
 * The signed-in user, the auth token, the guest rnd code and the dark-mode choice, kept in
 * SharedPreferences so that every instance sees the same values.
 */
class SessionManager(val context: Context) {
    private val prefs = context.getSharedPreferences("session_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun isDarkMode(): Boolean = prefs.getBoolean(KEY_DARK_MODE, false)

    fun saveDarkMode(dark: Boolean) = prefs.edit().putBoolean(KEY_DARK_MODE, dark).apply()

    fun getUser(): UserProfile? =
        prefs.getString(KEY_USER, null)?.let { gson.fromJson(it, UserProfile::class.java) }

    fun saveUser(user: UserProfile) = prefs.edit().putString(KEY_USER, gson.toJson(user)).apply()

    fun saveAuthToken(token: String) = prefs.edit().putString(KEY_TOKEN, token).apply()

    fun getAuthToken(): String? = prefs.getString(KEY_TOKEN, null)

    fun getRndCode(): String? = prefs.getString(KEY_RND_CODE, null)

    /**
     * A decimal code within Int range, created once per install: callers send it as an Int.
     */
    fun getOrCreateRndCode(): String = getRndCode() ?: Random.nextInt(100_000, Int.MAX_VALUE).toString()
        .also { prefs.edit().putString(KEY_RND_CODE, it).apply() }

    /**
     * Signs out: the user and the token go; the rnd code and the dark-mode choice stay.
     */
    fun clearSession() = prefs.edit().remove(KEY_USER).remove(KEY_TOKEN).apply()

    private companion object {
        const val KEY_DARK_MODE = "dark_mode"
        const val KEY_USER = "user"
        const val KEY_TOKEN = "auth_token"
        const val KEY_RND_CODE = "rnd_code"
    }
}
