package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Holds one order as returned by the server, under whichever key spelling a response uses. Gson
 * reads a field from its `value` name or any of its `alternate` names, but writes only the `value`
 * name. If one object carries several of these names for the same field, the one that appears last
 * wins. Several properties are read from names unlike their own: subtotal from "sumPrice", tax
 * from "addedValuePrice", paymentMethod from "gatewayPayment" and deliveryMethod from
 * "deliveryTime". Renaming a property therefore never changes its JSON key, but changing `value`
 * does. Money amounts are kept as String, so a JSON number such as 125000 arrives as the text
 * "125000" and is not parsed. Address data can arrive both as flat fields and as the nested
 * deliveryAddress object, and the two are not merged. Each key belongs to one field only:
 * "FirstName" and "LastName" fill the recipient, "state" the order's state and "Address" the nested
 * deliveryAddress.
 */
data class Order(
    @SerializedName(alternate = ["Id", "OrderId", "orderId", "order_id"], value = "id")
    val id: String?,
    @SerializedName(alternate = ["OrderNumber", "order_number", "number", "FactorCode"], value = "orderNumber")
    val orderNumber: String? = null,
    @SerializedName(alternate = ["TrackingCode", "trackingNumber", "tracking_code"], value = "trackingCode")
    val trackingCode: String? = null,
    @SerializedName(alternate = ["Date", "orderDate", "order_date", "creationDate", "time"], value = "date")
    val date: String? = null,
    @SerializedName(alternate = ["FactorState", "status", "Status", "orderStatus", "order_status", "state"], value = "factorState")
    val factorState: String? = null,
    @SerializedName(alternate = ["PayState"], value = "payState")
    val payState: String? = null,
    @SerializedName(alternate = ["Total", "totalAmount", "total_amount", "payableAmount", "payable_amount", "finalPrice", "FinalPrice"], value = "total")
    val total: String? = null,
    @SerializedName(alternate = ["ItemCount", "itemsCount", "items_count", "count"], value = "itemCount")
    val itemCount: Int? = null,
    @SerializedName(alternate = ["DeliveryDate", "expectedDeliveryDate", "delivery_date"], value = "deliveryDate")
    val deliveryDate: String? = null,
    @SerializedName(alternate = ["Items", "items", "Baskets"], value = "baskets")
    val baskets: List<OrderItem> = emptyList(),

    // Customer Info
    @SerializedName(alternate = ["Name"], value = "name")
    val name: String? = null,
    @SerializedName(alternate = ["Family"], value = "family")
    val family: String? = null,
    @SerializedName(alternate = ["Mobile"], value = "mobile")
    val mobile: String? = null,
    @SerializedName(alternate = ["Title"], value = "title")
    val title: String? = null,

    // Address Info
    @SerializedName(alternate = ["RecipientFirstName", "FirstName", "firstName"], value = "recipientFirstName")
    val recipientFirstName: String? = null,
    @SerializedName(alternate = ["RecipientLastName", "LastName", "lastName"], value = "recipientLastName")
    val recipientLastName: String? = null,
    @SerializedName(alternate = ["PhoneNumber", "phone", "Phone"], value = "phoneNumber")
    val phoneNumber: String? = null,
    @SerializedName(alternate = ["Province"], value = "province")
    val province: String? = null,
    @SerializedName(alternate = ["City"], value = "city")
    val city: String? = null,
    @SerializedName(alternate = ["FullAddress", "address"], value = "fullAddress")
    val fullAddress: String? = null,
    @SerializedName(alternate = ["PostalCode", "zipCode"], value = "postalCode")
    val postalCode: String? = null,
    @SerializedName(alternate = ["Latitude", "lat"], value = "latitude")
    val latitude: Double? = null,
    @SerializedName(alternate = ["Longitude", "lng"], value = "longitude")
    val longitude: Double? = null,
    @SerializedName(alternate = ["OrderNotes", "notes", "Comment"], value = "orderNotes")
    val orderNotes: String? = null,

    // Financial Details
    @SerializedName(alternate = ["SumPrice", "subtotal", "Subtotal"], value = "sumPrice")
    val subtotal: String? = null,
    @SerializedName(alternate = ["DiscountPrice", "totalDiscount", "TotalDiscount"], value = "discountPrice")
    val totalDiscount: String? = null,
    @SerializedName(alternate = ["DeliveryPrice", "shippingCost", "ShippingCost"], value = "deliveryPrice")
    val shippingCost: String? = null,
    @SerializedName(alternate = ["AddedValuePrice", "tax", "Tax"], value = "addedValuePrice")
    val tax: String? = null,

    @SerializedName(alternate = ["GatewayPayment", "paymentMethod", "PaymentMethod"], value = "gatewayPayment")
    val paymentMethod: String? = null,
    @SerializedName(alternate = ["DeliveryTime", "deliveryMethod", "DeliveryMethod"], value = "deliveryTime")
    val deliveryMethod: String? = null,

    @SerializedName(alternate = ["NationalCode"], value = "nationalCode")
    val nationalCode: String? = null,
    @SerializedName(alternate = ["CustomerId"], value = "customerId")
    val customerId: String? = null,
    @SerializedName(alternate = ["AppliedCouponCode", "promoCode"], value = "appliedCouponCode")
    val appliedCouponCode: String? = null,
    @SerializedName(alternate = ["AppliedDiscountAmount"], value = "appliedDiscountAmount")
    val appliedDiscountAmount: String? = null,
    @SerializedName(alternate = ["TotalPayable"], value = "totalPayable")
    val totalPayable: String? = null,
    @SerializedName(alternate = ["IsDeleted"], value = "isDeleted")
    val isDeleted: Boolean? = null,
    @SerializedName(alternate = ["Email"], value = "email")
    val email: String? = null,

    // Nested address object
    @SerializedName(alternate = ["Address"], value = "deliveryAddress")
    val deliveryAddress: OrderAddress? = null
)
