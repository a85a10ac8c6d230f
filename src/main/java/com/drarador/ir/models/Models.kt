/*
 * Provides text helpers that swap between ASCII, Persian and Arabic-Indic digits and strip HTML,
 * plus a function that turns an expiry date into a Persian remaining-time label.
 * calculateRemainingTime uses toEnglishDigits to read Persian-calendar dates and toPersianDigits
 * to format its result.
 */
package com.drarador.ir.models

/**
 * Html.fromHtml also decodes entities such as &amp; and turns <br> and <p> into line breaks, so
 * the result can contain newlines.
 */
fun String.stripHtml(): String = android.text.Html.fromHtml(this, android.text.Html.FROM_HTML_MODE_LEGACY).toString()

fun String.toPersianDigits(): String {
    val persian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
    var res = ""
    // Non-digit characters pass through unchanged, so "v2.5" becomes "v۲.۵".
    for (c in this) {
        if (c.isDigit()) {
            // Any Unicode decimal digit is mapped to its Persian form
            val digit = c.toString().toIntOrNull()
            res += if (digit != null) persian[digit] else c
        } else {
            res += c
        }
    }
    return res
}

fun String.toEnglishDigits(): String {
    val persian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
    val arabic = charArrayOf('٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩')
    var res = this
    // Each index i replaces both the Persian and the Arabic-Indic form of digit i with ASCII i,
    // and all other characters are kept.
    for (i in persian.indices) {
        res = res.replace(persian[i], i.toString()[0])
        res = res.replace(arabic[i], i.toString()[0])
    }
    return res
}

fun calculateRemainingTime(expiryDateStr: String?): String? {
    if (expiryDateStr.isNullOrBlank()) return null
    return try {
        // A "T" selects the ISO branch, which is parsed in the device's default time zone. Any
        // other text is read as year/month/day in the Persian calendar. A string shorter than 19
        // characters makes substring throw, and the catch then returns null.
        val expiryTime = if (expiryDateStr.contains("T")) {
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
            val cleanDate = expiryDateStr.substring(0, 19) // Handle milliseconds or Z if present
            sdf.parse(cleanDate)?.time ?: return null
        } else {
            val cleanDate = expiryDateStr.toEnglishDigits()
            val parts = cleanDate.split("/")
            if (parts.size < 3) return null
            val year = parts[0].toInt()
            // Calendar months are zero-based, so month 1 becomes 0.
            val month = parts[1].toInt() - 1
            val day = parts[2].toInt()
            val calendar = android.icu.util.Calendar.getInstance(android.icu.util.ULocale("fa_IR@calendar=persian"))
            calendar.set(year, month, day, 23, 59, 59)
            calendar.timeInMillis
        }
        
        val currentTime = System.currentTimeMillis()
        val diff = expiryTime - currentTime
        
        if (diff <= 0) return "منقضی شده"
        
        val days = diff / (1000 * 60 * 60 * 24)
        // For example, a diff of 90,000,000 ms gives 1 day and 25 % 24 = 1 hour.
        val hours = (diff / (1000 * 60 * 60)) % 24
        if (days > 0) {
            "$days روز و $hours ساعت باقی\u200cمانده".toPersianDigits()
        } else if (hours > 0) {
            "$hours ساعت باقی\u200cمانده".toPersianDigits()
        } else {
            "کمتر از یک ساعت".toPersianDigits()
        }
    } catch (e: Exception) {
        null
    }
}
