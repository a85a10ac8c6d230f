/*
 * Holds nullable site details and builds absolute logo and favicon URLs from stored file names on
 * each read.
 */
package com.drarador.ir.models

data class SiteInfoDto(
    val siteName: String?,
    val introduction: String?,
    val aboutUs: String?,
    val phone: String?,
    val address: String?,
    val workingTime: String?,
    val email: String?,
    val mapAddress: String?,
    val logoUrl: String?,
    val favIconUrl: String?
) {
    /**
     * Null or empty gives "", any value starting with "http" is returned unchanged, and anything
     * else, such as "logo.png", is appended to the fixed siteinfoes content path.
     */
    val fullLogoUrl: String
        get() = when {
            logoUrl.isNullOrEmpty() -> ""
            logoUrl.startsWith("http") -> logoUrl
            else -> "https://www.shop-site.example/content/siteinfoes/$logoUrl"
        }

    /**
     * Applies the same three rules as fullLogoUrl to favIconUrl.
     */
    val fullFavIconUrl: String
        get() = when {
            favIconUrl.isNullOrEmpty() -> ""
            favIconUrl.startsWith("http") -> favIconUrl
            else -> "https://www.shop-site.example/content/siteinfoes/$favIconUrl"
        }
}
