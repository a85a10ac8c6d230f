/*
 * Describes one notification read from JSON with Gson, and accepts several spellings of most keys.
 */
package com.drarador.ir.models

/**
 * Alternate names are used only when deserializing, and Gson always writes the value name. If a
 * payload holds more than one matching key, such as both message and description, Gson keeps the
 * last one it reads. id, title, message and createdAt have no defaults, so code that builds this
 * object directly must pass them. The other fields declare defaults of null, 0 or false.
 */
data class NotificationDto(
    @com.google.gson.annotations.SerializedName(value = "id", alternate = ["Id", "ID"])
    val id: Int,
    @com.google.gson.annotations.SerializedName(value = "title", alternate = ["Title"])
    val title: String,
    @com.google.gson.annotations.SerializedName(value = "message", alternate = ["Message", "Description", "description", "Text", "text"])
    val message: String,
    @com.google.gson.annotations.SerializedName(value = "link", alternate = ["Link", "Url", "url"])
    val link: String? = null,
    @com.google.gson.annotations.SerializedName(value = "audience", alternate = ["Audience"])
    val audience: String? = null,
    @com.google.gson.annotations.SerializedName(value = "level", alternate = ["Level", "NotificationLevel"])
    val level: Int = 0,
    @com.google.gson.annotations.SerializedName(value = "levelText", alternate = ["LevelText"])
    val levelText: String? = null,
    @com.google.gson.annotations.SerializedName(value = "minAppVersion", alternate = ["MinAppVersion"])
    val minAppVersion: String? = null,
    @com.google.gson.annotations.SerializedName(value = "isAppUpdateMandatory", alternate = ["IsAppUpdateMandatory"])
    val isAppUpdateMandatory: Boolean = false,
    @com.google.gson.annotations.SerializedName(value = "sendAsPush", alternate = ["SendAsPush"])
    val sendAsPush: Boolean = false,
    @com.google.gson.annotations.SerializedName(value = "isRead", alternate = ["IsRead"])
    val isRead: Boolean = false,
    @com.google.gson.annotations.SerializedName(value = "createdAt", alternate = ["CreatedAt", "Date", "date", "Time", "time"])
    val createdAt: String,
    @com.google.gson.annotations.SerializedName(value = "expiresAt", alternate = ["ExpiresAt"])
    val expiresAt: String? = null
)
