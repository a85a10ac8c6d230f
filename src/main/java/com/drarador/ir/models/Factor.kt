/*
 * Describes one factor record that Gson builds from JSON, holding nested user and driver profiles,
 * basket items, messages, enum states, contact and location strings and price fields; it has no
 * behaviour of its own beyond what a data class generates.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class Factor(
    @SerializedName("Id") val id: Int,
    @SerializedName("TrackingCode") val trackingCode: Long,
    @SerializedName("FactorCode") val factorCode: Long,
    @SerializedName("User_ID") val userId: Int,
    @SerializedName("User") val user: UserProfile?,
    @SerializedName("Driver_ID") val driverId: Int?,
    @SerializedName("Driver") val driver: UserProfile?,
    @SerializedName("IsDeleted") val isDeleted: Boolean,
    @SerializedName("Date") val date: String?,
    @SerializedName("ValueAdded") val valueAdded: Int,
    @SerializedName("SendSMS") val sendSms: Boolean,
    @SerializedName("GatewayPayment") val gatewayPayment: String?,
    @SerializedName("Baskets") val baskets: List<BasketItem>?,
    @SerializedName("FactorState") val factorState: FactorType,
    @SerializedName("timeState") val timeState: TimeState?,
    @SerializedName("PayState") val payState: PayState,
    @SerializedName("Discount_ID") val discountId: Int?,
    @SerializedName("Discount") val discount: PromoCodeDto?,
    @SerializedName("FinalPrice") val finalPrice: Long,
    @SerializedName("Name") val name: String?,
    @SerializedName("Family") val family: String?,
    @SerializedName("Mobile") val mobile: String?,
    @SerializedName("Address") val address: String?,
    @SerializedName("Phone") val phone: String?,
    @SerializedName("lng") val lng: String?,
    @SerializedName("lat") val lat: String?,
    @SerializedName("PostalCode") val postalCode: String?,
    @SerializedName("Comment") val comment: String?,
    @SerializedName("CallMeBeforeSend") val callMeBeforeSend: Boolean,
    @SerializedName("CallMeBeforePrint") val callMeBeforePrint: Boolean,
    @SerializedName("Gift") val gift: Boolean,
    @SerializedName("IsAppointment") val isAppointment: Boolean,
    @SerializedName("Image") val image: String?,
    @SerializedName("Email") val email: String?,
    @SerializedName("State_ID") val stateId: Int?,
    @SerializedName("State") val state: ProvinceDto?,
    @SerializedName("DeliveryPrice") val deliveryPrice: String?,
    @SerializedName("AddedValuePrice") val addedValuePrice: String?,
    @SerializedName("GiftPrice") val giftPrice: String?,
    @SerializedName("RetuchPrice") val retouchPrice: String?,
    @SerializedName("NationalCode") val nationalCode: String?,
    @SerializedName("SumPrice") val sumPrice: String?,
    @SerializedName("GetPrice") val getPrice: String?,
    @SerializedName("DiscountPrice") val discountPrice: String?,
    @SerializedName("FactorPriceByAdmin") val factorPriceByAdmin: String?,
    @SerializedName("FactorDeliveryPriceByAdmin") val factorDeliveryPriceByAdmin: Long?,
    @SerializedName("DeliveryPricePayed") val deliveryPricePaid: Boolean,
    @SerializedName("Manual") val manual: Boolean?,
    @SerializedName("DeliveryTime") val deliveryTime: String?,
    @SerializedName("DiscountCodes") val discountCodes: String?,
    @SerializedName("BackMoneyToAdminbyDriver") val backMoneyToAdminByDriver: Boolean,
    @SerializedName("SupportDescriptions") val supportDescriptions: String?,
    @SerializedName("DateToReceive") val dateToReceive: String?,
    @SerializedName("TimeType") val timeType: TimeType,
    @SerializedName("sentButtonNoColor") val sentButtonNoColor: Boolean,
    @SerializedName("FactorMessages") val factorMessages: List<FactorMessage>?
)
