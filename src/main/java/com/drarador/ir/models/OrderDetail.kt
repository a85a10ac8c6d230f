/*
 * Describes one order as Gson reads it from JSON: identifiers, status, money amounts, coupon,
 * shipping and payment details, customer and recipient contact fields, coordinates, a list of
 * OrderItem and an optional nested OrderAddress. Each property's SerializedName lists the key Gson
 * writes when serializing plus alternate keys it also accepts when reading, so payloads in
 * camelCase, PascalCase or snake_case all land in the same property. Money values are kept as
 * strings. When a JSON number arrives for a string property, Gson stores its text, so "total":
 * 1200 becomes "1200", and readers must parse it themselves.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Key matching is exact and case-sensitive, which is why the same key appears in several
 * spellings. For example, {"order_id":"42","status":"sent","items":[]} gives id "42", factorState
 * "sent" and an empty baskets list. If one object carries two keys that map to the same property,
 * such as "total" and "finalPrice", Gson keeps whichever it reads last. Gson rejects the class if
 * any key, alternates included, is claimed by two properties, so a new alternate must not repeat a
 * name used elsewhere here, like "phone" or "count".
 */
data class OrderDetail(
    @SerializedName("id", alternate = ["Id", "OrderId", "orderId", "order_id"])
    val id: String?,
    
    @SerializedName("orderNumber", alternate = ["OrderNumber", "order_number", "number"])
    val orderNumber: String? = null,
    
    @SerializedName("date", alternate = ["Date", "orderDate", "order_date", "creationDate", "time"])
    val date: String? = null,
    
    @SerializedName("factorState", alternate = ["FactorState", "status", "Status", "orderStatus", "order_status", "state"])
    val factorState: String? = null,
    
    @SerializedName("total", alternate = ["Total", "totalAmount", "total_amount", "payableAmount", "payable_amount", "finalPrice"])
    val total: String? = null,

    @SerializedName("subtotal", alternate = ["Subtotal", "itemsPrice", "items_price", "sum"])
    val subtotal: String? = null,

    @SerializedName("totalWithDiscount", alternate = ["TotalWithDiscount"])
    val totalWithDiscount: String? = null,

    @SerializedName("totalDiscount", alternate = ["TotalDiscount", "discount", "Discount", "discountAmount", "discount_amount", "off"])
    val totalDiscount: String? = null,

    @SerializedName("totalPayable", alternate = ["TotalPayable"])
    val totalPayable: String? = null,

    @SerializedName("appliedCouponCode", alternate = ["AppliedCouponCode", "promoCode", "promo_code"])
    val appliedCouponCode: String? = null,

    @SerializedName("appliedDiscountAmount", alternate = ["AppliedDiscountAmount"])
    val appliedDiscountAmount: String? = null,
    
    @SerializedName("itemCount", alternate = ["ItemCount", "count"])
    val itemCount: Int? = null,
    
    @SerializedName("shippingCost", alternate = ["ShippingCost", "shippingPrice", "shipping_price", "deliveryCost"])
    val shippingCost: String? = null,
    
    @SerializedName("tax", alternate = ["Tax", "taxAmount", "tax_amount", "vat"])
    val tax: String? = null,
    
    @SerializedName("paymentMethod", alternate = ["PaymentMethod", "paymentType", "payment_method"])
    val paymentMethod: String? = null,
    
    @SerializedName("trackingCode", alternate = ["TrackingCode", "trackingNumber", "tracking_code"])
    val trackingCode: String? = null,
    
    @SerializedName("deliveryMethod", alternate = ["DeliveryMethod", "shippingMethod", "delivery_method"])
    val deliveryMethod: String? = null,
    
    @SerializedName("baskets", alternate = ["Baskets", "items", "Items", "orderItems", "order_items"])
    val baskets: List<OrderItem> = emptyList(),

    @SerializedName("customerId", alternate = ["CustomerId"])
    val customerId: String? = null,

    @SerializedName("customerName", alternate = ["CustomerName"])
    val customerName: String? = null,

    @SerializedName("customerEmail", alternate = ["CustomerEmail"])
    val customerEmail: String? = null,

    @SerializedName("customerPhone", alternate = ["CustomerPhone"])
    val customerPhone: String? = null,

    @SerializedName("title", alternate = ["Title"])
    val title: String? = null,

    @SerializedName("recipientFirstName", alternate = ["RecipientFirstName", "FirstName", "firstName"])
    val recipientFirstName: String? = null,

    @SerializedName("recipientLastName", alternate = ["RecipientLastName", "LastName", "lastName"])
    val recipientLastName: String? = null,

    @SerializedName("phoneNumber", alternate = ["PhoneNumber", "phone"])
    val phoneNumber: String? = null,

    @SerializedName("province", alternate = ["Province"])
    val province: String? = null,

    @SerializedName("city", alternate = ["City"])
    val city: String? = null,

    @SerializedName("fullAddress", alternate = ["FullAddress"])
    val fullAddress: String? = null,

    @SerializedName("postalCode", alternate = ["PostalCode", "zipCode"])
    val postalCode: String? = null,

    @SerializedName("latitude", alternate = ["Latitude"])
    val latitude: Double? = null,

    @SerializedName("longitude", alternate = ["Longitude"])
    val longitude: Double? = null,

    @SerializedName("orderNotes", alternate = ["OrderNotes", "notes"])
    val orderNotes: String? = null,

    @SerializedName("deliveryAddress", alternate = ["Address"])
    val deliveryAddress: OrderAddress? = null
)
