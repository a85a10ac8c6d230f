/*
 * Bundles the home page response into slider and banner items, special products, gallery image
 * categories and home categories, so one Gson parse yields all of them.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class HomePageDataResponse(
    @SerializedName("MainSliders") val mainSliders: List<SliderItem>,
    @SerializedName("SpecialProducts") val specialProducts: List<Product>,
    @SerializedName("OrderBanners") val orderBanners: List<SliderItem>,
    @SerializedName("GalleryCategories") val galleryCategories: List<MainImageCategory>,
    @SerializedName("HomeCategories") val homeCategories: List<Category>
)
