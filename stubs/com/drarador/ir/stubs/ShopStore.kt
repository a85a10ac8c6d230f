// Stand-in for the shop's server (its in-memory state and rules), for tests and the start; not the real server.
package com.drarador.ir.stubs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UserRec(val id: Int, var name: String, var family: String, var mobile: String, var email: String, var password: String) {
    /** The other profile fields under their UserProfile JSON keys (Address, Phone, postalCode, State_ID, ...). */
    val profile = mutableMapOf<String, Any?>()
}

class CatRec(val id: Int, val name: String, val parentId: Int? = null, val home: Boolean = false)
class ProductRec(val id: Int, val name: String, val catId: Int, val price: Long, val sold: Int = 0, val off: Long = 0)
class ProvinceRec(val id: Int, val name: String, val price: Long, val big: Int = 0)
class SliderRec(val id: Int, val name: String, val type: Int)
class ImageCatRec(val id: Int, val name: String, val parentId: Int? = null)
class ImageRec(val id: Int, val name: String, val catId: Int)
class ColorRec(val id: Int, val name: String, val type: Int) // 0 frame colour, 1 passepartout colour
class FramePriceRec(val id: Int, val sizeId: Int, val price: Long, val pasparto: Long, val haveImage: Boolean)
class FrameRec(val id: Int, val name: String, val printType: Int, val prices: List<FramePriceRec>, val colors: List<ColorRec>)
class PromoRec(val code: String, val percent: Int, val amount: Long = 0, var active: Boolean = true)
class VersionRec(val id: Int, val code: Int, val name: String, var required: Boolean = false, var showAsPopup: Boolean = true)
class ReviewRec(val id: Int, val productId: Int, val name: String, val rating: Int, val text: String)

class AddressRec(val id: Int, val userId: Int) {
    var title = ""; var firstName = ""; var lastName = ""; var phone = ""; var province = ""; var city = ""
    var fullAddress = ""; var postalCode = ""; var isDefault = false; var lat: Double? = null; var lng: Double? = null
}

/** A basket line; unit is the price of one item when it was added (the product's or the size's). */
class LineRec(val id: Int, val productId: Int, val sizeId: Int, val panel: Int, var quantity: Int, val unit: Long, val name: String)

class BasketRec(val key: String) {
    val lines = mutableListOf<LineRec>()
    var promo: String? = null
}

class OrderRec(val id: Int, val userId: Int, val lines: List<LineRec>, val subtotal: Long, var discount: Long, var code: String?)

class MsgRec(val id: Int, val ticketId: Int, val userId: Int, var text: String, val isAdmin: Boolean, val userName: String?, val via: String) {
    val at = System.currentTimeMillis()
    var isRead = false
}

class TicketRec(val id: Int, val userId: Int, val subject: String, val priority: Int, val factorId: Int?, val name: String, val phone: String) {
    var status = 0 // 0 new, 1 under review, 2 answered, 3 closed
    val createdAt = stamp()
    var updatedAt = createdAt
    val msgs = mutableListOf<MsgRec>()
}

/** A badge notification for "all" or one user id. */
class NoticeRec(val id: Int, val title: String, val audience: String, val readBy: MutableSet<String> = mutableSetOf())

/** An app popup; targetUserId null means everyone. Times are device-zone yyyy-MM-dd'T'HH:mm:ss. */
class PopupRec(val id: Int, val title: String, val startAt: String?, val endAt: String?, val targetUserId: Int? = null, var isActive: Boolean = true) {
    val readBy = mutableSetOf<Int>()
}

class FilePart(val name: String, val filename: String, val contentType: String, val size: Long)

/** A multipart custom order: its form fields (repeated ones in order) and its file parts. */
class CustomOrderRec(val id: Int, val fields: Map<String, List<String>>, val files: List<FilePart>) {
    fun field(name: String) = fields[name]?.firstOrNull()
}

fun stamp(pattern: String = "yyyy-MM-dd HH:mm:ss", at: Long = System.currentTimeMillis()): String =
    SimpleDateFormat(pattern, Locale.US).format(Date(at))

class ShopStore(seeded: Boolean = true) {
    val users = mutableListOf<UserRec>()
    val categories = mutableListOf<CatRec>()
    val products = mutableListOf<ProductRec>()
    val provinces = mutableListOf<ProvinceRec>()
    val sliders = mutableListOf<SliderRec>()
    val imageCategories = mutableListOf<ImageCatRec>()
    val images = mutableListOf<ImageRec>()
    val magazine = mutableListOf<SliderRec>()
    val frames = mutableListOf<FrameRec>()
    /** Size id to name ("30x40"). */
    val sizes = linkedMapOf<Int, String>()
    val promos = mutableListOf<PromoRec>()
    val versions = mutableListOf<VersionRec>()
    val notices = mutableListOf<NoticeRec>()
    val popups = mutableListOf<PopupRec>()
    val reviews = mutableListOf<ReviewRec>()
    val addresses = mutableListOf<AddressRec>()
    /** Baskets by key: "u<userId>", or "g<rndCode>" for a guest. */
    val baskets = mutableMapOf<String, BasketRec>()
    /** A guest's TempID to its basket key. */
    val tempIds = mutableMapOf<String, String>()
    val orders = mutableListOf<OrderRec>()
    /** Favourite product ids by user id. */
    val favorites = mutableMapOf<Int, MutableSet<Int>>()
    val tickets = mutableListOf<TicketRec>()
    val customOrders = mutableListOf<CustomOrderRec>()
    var siteInfo = mapOf<String, String>()
    /** Products per page of HomeCategories and search. */
    var pageSize = 6
    /** Gets a ticket id and a socket frame whenever that ticket changes. */
    var listener: (Int, Map<String, Any?>) -> Unit = { _, _ -> }
    private var lastId = 1000

    init {
        if (seeded) ShopSeed.fill(this)
    }

    fun newId() = ++lastId
    fun user(id: Int?) = users.find { it.id == id }
    fun product(id: Int?) = products.find { it.id == id }
    fun ticket(id: Int?) = tickets.find { it.id == id }
    fun promo(code: String?) = promos.find { it.active && it.code.equals(code?.trim(), true) }

    /** The id with the ids of all its descendants. */
    fun catTree(id: Int): Set<Int> = setOf(id) + categories.filter { it.parentId == id }.flatMap { catTree(it.id) }
    fun imageTree(id: Int): Set<Int> = setOf(id) + imageCategories.filter { it.parentId == id }.flatMap { imageTree(it.id) }

    fun basket(key: String) = baskets.getOrPut(key) { BasketRec(key) }
    fun subtotal(b: BasketRec) = b.lines.sumOf { it.unit * it.quantity }
    fun discount(b: BasketRec) = discountOf(b.promo, subtotal(b))

    fun discountOf(code: String?, subtotal: Long): Long {
        val p = promo(code) ?: return 0
        return (if (p.percent > 0) subtotal * p.percent / 100 else p.amount).coerceAtMost(subtotal)
    }

    /** One item's price: the product's, else the size's on a panel (1 shassi, 4 photo print), else a frame price of that size. */
    fun unitPrice(productId: Int, sizeId: Int, panel: Int, printing: Int? = null, thickness: Int? = null): Long? =
        product(productId)?.price ?: if (sizeId <= 0) null
        else ShopSeed.sizePrices(this, panel, printing, thickness).find { it.sizeId == sizeId }?.price
            ?: frames.flatMap { it.prices }.find { it.sizeId == sizeId }?.price

    /** Moves a guest basket's lines into the user's basket (on log in or register). */
    fun mergeGuest(rnd: String?, userId: Int) {
        basket("u$userId").lines += baskets.remove("g${rnd ?: return}")?.lines ?: return
    }

    fun createTicket(userId: Int, subject: String, text: String, priority: Int, factorId: Int?, name: String, phone: String): TicketRec {
        val t = TicketRec(newId(), userId, subject, priority, factorId, name, phone)
        tickets += t
        addMessage(t, userId, text, false, name, "rest")
        return t
    }

    /**
     * Adds a message and broadcasts it. The same user text arriving over the socket and over REST
     * within 10 s (the chat screen sends both) stays one message. An admin reply marks the ticket
     * answered; a user's message on an answered ticket puts it under review.
     */
    fun addMessage(t: TicketRec, userId: Int, text: String, isAdmin: Boolean, userName: String?, via: String): MsgRec {
        val last = t.msgs.lastOrNull()
        if (last != null && !isAdmin && !last.isAdmin && last.text == text && last.userId == userId &&
            last.via != via && System.currentTimeMillis() - last.at < 10_000) return last
        val m = MsgRec(newId(), t.id, userId, text, isAdmin, userName ?: if (isAdmin) "پشتیبان" else t.name, via)
        t.msgs += m
        t.updatedAt = stamp()
        listener(t.id, msgFrame(m, "send"))
        if (isAdmin && t.status != 3) setStatus(t, 2) else if (!isAdmin && t.status == 2) setStatus(t, 1)
        return m
    }

    fun editMessage(t: TicketRec, m: MsgRec, text: String) {
        m.text = text
        listener(t.id, msgFrame(m, "edit"))
    }

    fun deleteMessage(t: TicketRec, m: MsgRec) {
        t.msgs.remove(m)
        listener(t.id, mapOf("type" to "delete", "messageId" to "${m.id}", "ticketId" to "${t.id}"))
    }

    fun clearMessages(t: TicketRec) {
        t.msgs.clear()
        listener(t.id, mapOf("type" to "clear", "ticketId" to "${t.id}"))
    }

    fun deleteTicket(t: TicketRec) {
        tickets.remove(t)
        listener(t.id, mapOf("type" to "ticketdeleted", "ticketId" to "${t.id}"))
    }

    fun setStatus(t: TicketRec, status: Int) {
        if (t.status == status) return
        t.status = status
        listener(t.id, mapOf("type" to "statuschanged", "status" to status, "ticketId" to "${t.id}"))
    }

    /** The support team's reply to a ticket, sent live to its sockets. */
    @Synchronized
    fun adminReply(ticketId: Int, text: String): MsgRec? = ticket(ticketId)?.let { addMessage(it, 0, text, true, null, "admin") }

    /** A message frame both socket readers parse (Message: id/isFromAdmin/time; SupportSocketEvent: id/isAdmin/userId). */
    fun msgFrame(m: MsgRec, type: String) = mapOf(
        "type" to type, "id" to "${m.id}", "text" to m.text, "isFromAdmin" to m.isAdmin, "isAdmin" to m.isAdmin,
        "time" to stamp("HH:mm", m.at), "ticketId" to "${m.ticketId}", "userId" to m.userId, "userName" to m.userName
    )
}
