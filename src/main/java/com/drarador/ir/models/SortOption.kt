/*
 * Each constant pairs a Persian label for display with the sort token sent to the server.
 */
package com.drarador.ir.models

enum class SortOption(val displayName: String, val serverValue: String) {
    NEWEST("جدیدترین", "newest"),
    CHEAPEST("ارزانترین", "price_asc"),
    MOST_EXPENSIVE("گرانترین", "price_desc"),
    BEST_SELLING("پرفروش\u200cترین", "bestselling")
}
