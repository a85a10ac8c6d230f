/*
 * Sends the client's platform and version code under PascalCase JSON keys.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class AppUpdateRequestDto(
    @SerializedName("Platform")
    val platform: AppPlatform,
    @SerializedName("VersionCode")
    val versionCode: Int
)
