/*
 * Gson fills this data class from an app update check response. Each field accepts either a
 * PascalCase or a camelCase JSON key through its alternate names. Only hasUpdate and isRequired
 * have no Kotlin default; the other fields are optional details of the offered release.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * The id field matches any of three spellings: "ID", "id" or "Id". The remaining optional fields
 * fall back to false or null when the object is built in Kotlin without them.
 */
data class AppUpdateResponseDto(
    @SerializedName(value = "HasUpdate", alternate = ["hasUpdate"])
    val hasUpdate: Boolean,

    @SerializedName(value = "IsRequired", alternate = ["isRequired"])
    val isRequired: Boolean,

    @SerializedName(value = "ShowAsPopup", alternate = ["showAsPopup"])
    val showAsPopup: Boolean = false,

    @SerializedName(value = "ID", alternate = ["id", "Id"])
    val id: Int? = null,

    @SerializedName(value = "Platform", alternate = ["platform"])
    val platform: Int? = null,

    @SerializedName(value = "VersionName", alternate = ["versionName"])
    val versionName: String? = null,

    @SerializedName(value = "VersionCode", alternate = ["versionCode"])
    val versionCode: Int? = null,

    @SerializedName(value = "DownloadUrl", alternate = ["downloadUrl"])
    val downloadUrl: String? = null,

    @SerializedName(value = "ReleaseNotes", alternate = ["releaseNotes"])
    val releaseNotes: String? = null,

    @SerializedName(value = "PublishedAt", alternate = ["publishedAt"])
    val publishedAt: String? = null
)
