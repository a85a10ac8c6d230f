package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * مدل درخواست ثبت‌نام
 */
data class RegisterRequest(
    @SerializedName("Name")
    val name: String,

    @SerializedName("Family")
    val family: String,

    @SerializedName("Mobile")
    val mobile: String,

    @SerializedName("Email")
    val email: String,

    @SerializedName("Password")
    val password: String,

    @SerializedName("ConfirmPassword")
    val confirmPassword: String,

    // اگر ورود با گوگل باشد ترو و در غیر این صورت فالس
    @SerializedName("isGoogleLogin")
    val isGoogleLogin: Boolean = false,

    // مقدار پیش‌فرض "40" ارسال می‌شود
    @SerializedName("Address")
    val address: String = "40",

    // کد تصادفی، در صورت نبود مقدار نال است
    @SerializedName("RndCode")
    val rndCode: Int? = null
)
