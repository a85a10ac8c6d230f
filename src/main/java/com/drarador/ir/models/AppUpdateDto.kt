/*
 * Holds one published app release that Gson reads from PascalCase JSON keys: its platform, version
 * name and code, whether it is required or shown as a popup, and an optional download link and
 * release notes.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class AppUpdateDto(
    @SerializedName("ID")
    val id: Int,
    @SerializedName("Platform")
    val platform: AppPlatform,
    @SerializedName("VersionName")
    val versionName: String,
    @SerializedName("VersionCode")
    val versionCode: Int,
    @SerializedName("IsRequired")
    val isRequired: Boolean,
    @SerializedName("ShowAsPopup")
    val showAsPopup: Boolean,
    @SerializedName("DownloadUrl")
    val downloadUrl: String?,
    @SerializedName("ReleaseNotes")
    val releaseNotes: String?,
    @SerializedName("PublishedAt")
    val publishedAt: String,
    @SerializedName("IsActive")
    val isActive: Boolean
)
