package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * مدل بررسی (نظر و امتیاز) کاربران
 */
data class Review(

    @SerializedName("ID")
    val id: Int,

    // نام کاربری که این نظر رو ثبت کرده
    @SerializedName("Name")
    val userName: String,

    // امتیاز
    @SerializedName("Rating")
    val rating: String? = "0",

    // متن نظر کاربر
    @SerializedName("Description")
    val comment: String,

    // تاریخ ثبت نظر
    @SerializedName("Date")
    val date: String,

    // پاسخ این نظر (در صورت وجود)
    @SerializedName("Answer")
    val answer: String? = null,

    // تاریخ ثبت پاسخ
    @SerializedName("AnswerDate")
    val answerDate: String? = null
)
