/*
 * Maps the numeric slider type codes in JSON to named constants through Gson's SerializedName, and
 * each constant's value field holds the same number as its serialized name. A code that matches no
 * name, such as 26, is read by Gson's enum adapter as null, which the nullable sliderType field of
 * SliderItem can hold.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class SliderType(val value: Short) {
    @SerializedName("0")
    SLIDER(0),
    
    @SerializedName("1")
    BANNER(1),
    
    @SerializedName("2")
    APP_SLIDER(2),
    
    @SerializedName("23")
    LEFT_ORDER_BANNER(23),
    
    @SerializedName("24")
    RIGHT_ORDER_BANNER(24),
    
    @SerializedName("270")
    BIG_ORDER_BANNER(270),
    
    @SerializedName("3")
    INTRO_SHASI(3),
    
    @SerializedName("4")
    INTRO_BACKLIT(4),
    
    @SerializedName("5")
    INTRO_LIGHTBOX(5),
    
    @SerializedName("6")
    INTRO_GHAB_AKS(6),
    
    @SerializedName("7")
    INTRO_CHAP_AKS(7),
    
    @SerializedName("8")
    PRICE_SHASI(8),
    
    @SerializedName("9")
    PRICE_BACKLIT(9),
    
    @SerializedName("10")
    PRICE_LIGHTBOX(10),
    
    @SerializedName("11")
    PRICE_GHAB_AKS(11),
    
    @SerializedName("12")
    PRICE_CHAP_AKS(12),
    
    @SerializedName("13")
    SLIDER_CHAP_AKS(13),
    
    @SerializedName("14")
    SLIDER_TAKHTE_SHASI(14),
    
    @SerializedName("15")
    IMAGE_CHAP_AKS(15),
    
    @SerializedName("16")
    IMAGE_TAKHTE_SHASI(16),
    
    @SerializedName("17")
    IMAGE_INTRO_BACKLIT_HOME(17),
    
    @SerializedName("19")
    IMAGE_QUICK_ACCESS_HOME(19),
    
    @SerializedName("20")
    FIXED_SLIDER_1(20),
    
    @SerializedName("21")
    FIXED_SLIDER_2(21),
    
    /**
     * Code 18 is declared after 21, and 270 sits between 24 and 3, so the ordinal never equals the
     * code; compare or send value instead.
     */
    @SerializedName("18")
    VIDEO_INTRO_BACKLIT_HOME(18),
    
    @SerializedName("22")
    ICON_IMAGE_HOME(22),
    
    @SerializedName("78")
    SMALL_SLIDER(78),
    
    @SerializedName("25")
    IMAGE_QUICK_ACCESS(25)
}
