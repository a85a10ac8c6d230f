// Stand-in for the shop's server (HTTP on MockWebServer, ticket chat WebSocket), for tests and the start; not the real server.
package com.drarador.ir.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** A JSON object from alternating keys and values; null values are left out. */
fun o(vararg kv: Any?): Map<String, Any?> = LinkedHashMap<String, Any?>().apply { for (i in kv.indices step 2) put(kv[i] as String, kv[i + 1]) }

/**
 * The shop's server in memory: `start()` listens on 127.0.0.1:8080 (the app's base_url), `store`
 * holds all state. Unknown paths answer 404; every reply is JSON.
 */
class ShopServer(val store: ShopStore = ShopStore()) {
    val server = MockWebServer()
    private val gson = Gson()
    /** Open chat sockets per ticket id. */
    val sockets = ConcurrentHashMap<Int, CopyOnWriteArrayList<WebSocket>>()
    private val wsTokens = ConcurrentHashMap<String, Int>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        store.listener = { id, frame ->
            val text = gson.toJson(frame)
            sockets[id]?.forEach { it.send(text) }
            if (frame["type"] == "ticketdeleted") sockets.remove(id)?.forEach { it.close(1000, null) }
        }
    }

    val port get() = server.port

    fun start(port: Int = 8080) = server.start(InetAddress.getByName("127.0.0.1"), port)

    fun shutdown() = server.shutdown()

    /** Posts a support reply to a ticket; it reaches the ticket's open sockets at once. */
    fun adminReply(ticketId: Int, text: String) = store.adminReply(ticketId, text)

    fun socketCount(ticketId: Int) = sockets[ticketId]?.size ?: 0

    private fun json(body: Any?, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun j(vararg kv: Any?) = json(o(*kv))

    private fun fail(message: String, code: Int = 404) = json(o("success", false, "Success", false, "Result", 0, "Message", message), code)

    private fun handle(r: RecordedRequest): MockResponse = try {
        val q = Req(r)
        if (q.seg.size == 3 && q.seg[0] == "ws") socket(q) else synchronized(store) { route(q) } ?: fail("مسیر یافت نشد")
    } catch (e: Exception) {
        fail("خطای سرور: $e", 500)
    }

    private class Req(val r: RecordedRequest) {
        val url = r.requestUrl!!
        val m = r.method
        val seg = url.pathSegments.filter { it.isNotEmpty() }.map { it.lowercase() }
        /** "VERB path" without the leading WebApi, e.g. "POST users/login". */
        val key = "$m ${seg.drop(1).joinToString("/")}"
        val text by lazy { r.body.clone().readUtf8() }
        val body: JsonObject by lazy { runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: JsonObject() }
        val form by lazy {
            text.split('&').filter { '=' in it }.associate {
                val (k, v) = it.split('=', limit = 2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
        }

        fun q(name: String) = url.queryParameter(name)?.takeIf { it.isNotEmpty() }
        fun qi(name: String) = q(name)?.toIntOrNull()
        fun fi(name: String) = form[name]?.toIntOrNull()
    }

    private fun JsonObject.s(k: String): String? = get(k)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    private fun JsonObject.i(k: String) = s(k)?.toDoubleOrNull()?.toInt()
    private fun JsonObject.b(k: String) = s(k)?.toBoolean()

    private fun <T> List<T>.page(page: Int, size: Int) = drop((page - 1).coerceAtLeast(0) * size).take(size)

    private fun route(q: Req): MockResponse? {
        val b = q.body
        val uid = q.qi("userId")
        return when (q.key) {
            "POST users/login" -> login(b)
            "POST users/register" -> register(b)
            "POST users/edituser" -> editUser(b.getAsJsonObject("user") ?: JsonObject())
            "POST users/forget" -> if (findUser(q.q("Email")) != null) auth(1, "رمز عبور جدید برای شما ارسال شد") else auth(0, "کاربری با این مشخصات یافت نشد")
            "POST users/getstates", "GET info/getstates" -> json(store.provinces.map {
                o("ID", it.id, "Name", it.name, "IsBig", it.big, "Price", it.price, "MoreDate", 1 - it.big, "DisplayName", it.name,
                    "PriceRange", "<p>هزینه ارسال به ${it.name}: <b>${"%,d".format(it.price)}</b> تومان</p>")
            })
            "GET info/siteinfo" -> json(store.siteInfo)
            "GET categories" -> json(store.categories.filter { it.parentId == q.qi("parentId") }.map(::category))
            "GET info/category" -> {
                val id = q.qi("id")
                val chain = generateSequence(store.categories.find { it.id == id }) { c -> store.categories.find { it.id == c.parentId } }
                j("Categories", store.categories.filter { it.parentId == id }.map(::category), "CategoryHierarchy", chain.toList().reversed().map(::category))
            }
            "GET info/homecategories" -> homeCategories(q)
            "GET info/homepage" -> j(
                "MainSliders", store.sliders.filter { it.type == 0 }.map(::slider),
                "SpecialProducts", store.products.sortedByDescending { it.sold }.take(q.qi("limit") ?: 10).map { product(it, uid) },
                "OrderBanners", store.sliders.filter { it.type in listOf(23, 24, 270) }.map(::slider),
                "GalleryCategories", store.imageCategories.filter { it.parentId == null }.map(::imageCategory),
                "HomeCategories", store.categories.filter { it.home }.map(::category)
            )
            "GET products" -> {
                val ids = q.qi("categoryId")?.let { store.catTree(it) }
                json(store.products.filter { ids == null || it.catId in ids }.map { product(it, uid) })
            }
            "GET products/search" -> {
                val found = store.products.filter { it.name.contains(q.q("query")?.trim() ?: "", true) }
                val page = q.qi("page") ?: 1
                j("results", found.page(page, store.pageSize).map { product(it, uid) }, "pagination", o("more", page * store.pageSize < found.size))
            }
            "POST info/addcomment" -> when {
                store.product(b.i("Product_ID")) == null -> auth(0, "محصول یافت نشد")
                b.s("Description").isNullOrBlank() -> auth(0, "متن نظر را وارد کنید")
                else -> {
                    store.reviews += ReviewRec(store.newId(), b.i("Product_ID")!!, b.s("Name") ?: "", (b.i("Rating") ?: 0).coerceIn(0, 5), b.s("Description")!!)
                    auth(1, "نظر شما با موفقیت ثبت شد")
                }
            }
            "GET info/sliders" -> {
                val ids = q.q("ids")?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: q.qi("id")?.let(::listOf)
                json((ids?.mapNotNull { id -> store.sliders.find { it.id == id } }
                    ?: store.sliders.filter { q.qi("type") == null || it.type == q.qi("type") }).map(::slider))
            }
            "GET info/backlitmagazine" -> json(store.magazine.filter { q.qi("id") == null || it.id == q.qi("id") }.map {
                o("ID", it.id, "Name", it.name, "ShortText", it.name, "FullText", "<p>${it.name}</p>", "Image", "mag${it.id}.jpg")
            })
            "GET info/mainimagecategories" -> json(store.imageCategories.filter { it.parentId == q.qi("parentId") }.map(::imageCategory))
            "GET info/gallery" -> gallery(q)
            "GET info/frames" -> frames(q)
            "GET info/getsizes" -> {
                val panel = q.qi("panel") ?: 0
                json(ShopSeed.sizePrices(store, panel, q.qi("printingType"), q.qi("thicknessType")).map {
                    price(it.id, it.price, it.pasparto, it.sizeId, panel, printing = it.printing, thickness = it.thickness)
                })
            }
            "POST favorites" -> {
                val p = store.product(b.i("productId"))
                val user = store.user(b.s("userId")?.toIntOrNull())
                if (user == null || p == null) j("success", false, "message", "محصول یا کاربر یافت نشد")
                else {
                    store.favorites.getOrPut(user.id) { mutableSetOf() } += p.id
                    j("success", true, "message", "به علاقه‌مندی‌ها افزوده شد", "id", p.id)
                }
            }
            "POST basket/add" -> addToCart(q)
            "POST basket/list" -> {
                val user = q.fi("UserID") ?: 0
                json(basketJson(store.basket(if (user > 0) "u$user" else "g${q.form["RndCode"] ?: 0}"), user))
            }
            "POST basket/updatequantity" -> {
                val qty = q.fi("Quantity") ?: 0
                val (_, line) = findLine(q.fi("BasketID")) ?: return j("Success", false, "Message", "آیتم یافت نشد")
                if (qty < 1) j("Success", false, "Message", "تعداد باید حداقل ۱ باشد", "Quantity", line.quantity)
                else {
                    line.quantity = qty
                    j("Success", true, "Message", "تعداد بروزرسانی شد", "Quantity", qty)
                }
            }
            "GET basket/delete" -> {
                val (basket, line) = findLine(q.qi("Id")) ?: return j("Baskets", emptyList<Any>(), "Result", 0, "Message", "آیتم یافت نشد")
                basket.lines.remove(line)
                json(basketJson(basket, basket.key.removePrefix("u").toIntOrNull() ?: 0) + ("Message" to "محصول از سبد خرید حذف شد"))
            }
            "POST discount/apply" -> {
                val basket = basketFor(b.s("userId"), b.s("tempId"))
                val p = store.promo(b.s("code"))
                when {
                    p == null -> cart(null, "کد تخفیف معتبر نیست")
                    basket == null || basket.lines.isEmpty() -> cart(null, "سبد خرید خالی است")
                    else -> cart(basket.also { it.promo = p.code }, "کد تخفیف با موفقیت اعمال شد")
                }
            }
            "POST discount/remove" -> basketFor(b.s("userId"), b.s("tempId"))?.let { it.promo = null; cart(it, "کد تخفیف حذف شد") } ?: cart(null, "سبد خرید یافت نشد")
            "POST discount/applytoinvoice" -> {
                val order = store.orders.find { it.id == b.i("orderId") } ?: return cart(null, "سفارش یافت نشد")
                val p = store.promo(b.s("code")) ?: return cart(null, "کد تخفیف معتبر نیست")
                order.code = p.code
                order.discount = store.discountOf(p.code, order.subtotal)
                j("Success", true, "Message", "کد تخفیف روی فاکتور اعمال شد", "Totals", totals(order.lines, order.subtotal, order.discount))
            }
            "POST orders" -> createOrder(b)
            "POST orders/custom" -> customOrder(q)
            "GET addresses" -> json(store.addresses.filter { it.userId == uid }.map {
                o("id", it.id, "title", it.title, "recipientFirstName", it.firstName, "recipientLastName", it.lastName, "phoneNumber", it.phone,
                    "province", it.province, "city", it.city, "fullAddress", it.fullAddress, "postalCode", it.postalCode, "isDefault", it.isDefault,
                    "latitude", it.lat, "longitude", it.lng)
            })
            "POST addresses" -> {
                val user = store.user(b.s("userId")?.toIntOrNull()) ?: return fail("کاربر یافت نشد", 400)
                val a = AddressRec(store.newId(), user.id)
                store.addresses += a
                saveAddress(a, b)
            }
            "GET tickets" -> json(store.tickets.filter { q.q("userId") == null || it.userId == uid }.map(::ticket1))
            "POST tickets" -> {
                if (b.s("subject").isNullOrBlank() || b.s("message").isNullOrBlank()) return fail("موضوع و متن تیکت را وارد کنید", 400)
                val prio = when (b.s("priority")?.lowercase()) { "high", "important" -> 1; "urgent" -> 2; else -> 0 }
                json(ticket1(store.createTicket(b.s("userId")?.toIntOrNull() ?: 0, b.s("subject")!!, b.s("message")!!, prio, b.i("orderId"),
                    b.s("name") ?: "", b.s("phoneNumber") ?: "")))
            }
            "GET notifications" -> {
                val who = q.q("audience")
                json(store.notices.filter { it.audience == "all" || it.audience == who }.map {
                    o("id", it.id, "title", it.title, "message", it.title, "audience", it.audience, "isRead", who in it.readBy, "createdAt", stamp())
                })
            }
            "GET appcontent/notifications" -> json(store.popups.filter { it.targetUserId == null || it.targetUserId == uid }.map {
                o("ID", it.id, "Title", it.title, "Content", it.title, "StartAt", it.startAt, "EndAt", it.endAt, "ShowAsPopup", true,
                    "IsRead", uid in it.readBy, "IsActive", it.isActive, "TargetUserID", it.targetUserId)
            })
            "POST appcontent/marknotificationread" -> {
                val p = store.popups.find { it.id == b.i("NotificationID") } ?: return fail("اعلان یافت نشد")
                p.readBy += b.i("UserID") ?: 0
                j("success", true)
            }
            "POST appcontent/checkupdate" -> update(b.i("Platform") ?: 0, b.i("VersionCode") ?: 0)
            "GET appcontent/checkupdate" -> update(q.qi("platform") ?: 0, q.qi("versionCode") ?: 0)
            else -> if (q.key.contains(" support/")) support(q) else routeWithIds(q)
        }
    }

    /** Paths that carry an id: addresses, favourites and generation 1 tickets (String ids). */
    private fun routeWithIds(q: Req): MockResponse? {
        val id = q.seg.getOrNull(2)?.toIntOrNull() ?: return null
        val act = "${q.m} ${q.seg.drop(3).joinToString("/")}"
        return when (q.seg[1]) {
            "addresses" -> {
                val a = store.addresses.find { it.id == id } ?: return fail("آدرس یافت نشد")
                when (act) {
                    "PUT " -> saveAddress(a, q.body)
                    "DELETE " -> { store.addresses.remove(a); j("success", true) }
                    "POST setdefault" -> {
                        store.addresses.filter { it.userId == a.userId }.forEach { it.isDefault = it === a }
                        j("Result", 1, "Message", "آدرس پیش‌فرض تغییر کرد", "success", true)
                    }
                    else -> null
                }
            }
            "favorites" -> if (q.m == "DELETE" && store.favorites[q.qi("userId")]?.remove(id) == true) j("success", true) else fail("در علاقه‌مندی‌ها نیست")
            "tickets" -> {
                val t = store.ticket(id) ?: return fail("تیکت یافت نشد")
                when (act) {
                    "DELETE " -> { store.deleteTicket(t); j("success", true) }
                    "GET ws-token" -> {
                        val token = UUID.randomUUID().toString()
                        wsTokens[token] = t.id
                        j("token", token, "url", "ws://127.0.0.1:$port/ws/tickets/${t.id}?token=$token")
                    }
                    "GET messages" -> json(t.msgs.map { store.msgFrame(it, "send") })
                    "POST messages" -> {
                        val text = q.body.s("text")
                        if (text.isNullOrBlank()) return fail("متن پیام خالی است", 400)
                        json(store.msgFrame(store.addMessage(t, q.body.s("userId")?.toIntOrNull() ?: t.userId, text, false, q.body.s("user"), "rest"), "send"))
                    }
                    "DELETE messages" -> { store.clearMessages(t); j("success", true) }
                    else -> {
                        val msg = t.msgs.find { act == "DELETE messages/${it.id}" } ?: return fail("پیام یافت نشد")
                        store.deleteMessage(t, msg)
                        j("success", true)
                    }
                }
            }
            else -> null
        }
    }

    // ---- Support tickets, generation 2 (Int ids, SupportResponse) ----

    private fun reply(result: Int, message: String?, vararg extra: Any?) = j("Result", result, "Message", message, *extra)

    /** Users see and change only their own tickets and messages; an Admin_ID/adminId above 0 may do anything. */
    private fun support(q: Req): MockResponse? {
        val b = q.body
        val byQuery = q.m == "GET" || q.key.endsWith("markread")
        val admin = ((if (byQuery) q.qi("adminId") else b.i("Admin_ID")) ?: 0) > 0
        val uid = if (byQuery) q.qi("userId") else b.i("User_ID")
        val user = store.user(uid)
        val t = store.ticket(if (byQuery) q.qi("ticketId") else b.i("Ticket_ID"))
        val mine = t != null && (admin || t.userId == 0 || t.userId == uid)
        val denied = if (t == null) "تیکت یافت نشد" else "دسترسی به این تیکت مجاز نیست"
        val mt = store.tickets.find { x -> x.msgs.any { it.id == b.i("Message_ID") } }
        val msg = mt?.msgs?.find { it.id == b.i("Message_ID") }
        val text = b.s("Text")
        return when (q.key.substringAfter("support/")) {
            "tickets" -> reply(1, null, "Tickets", store.tickets.filter { admin || it.userId == uid }
                .sortedWith(compareByDescending<TicketRec> { it.updatedAt }.thenByDescending { it.id }).map { ticket2(it, admin) })
            "messages" -> if (!mine) reply(0, denied) else reply(1, null, "Ticket", ticket2(t!!, admin), "Messages", t.msgs.map {
                o("ID", it.id, "SupportTicket_ID", it.ticketId, "User_ID", it.userId, "Text", it.text, "IsAdmin", it.isAdmin,
                    "IsRead", it.isRead, "SentAt", stamp(at = it.at), "UserName", it.userName)
            })
            "createticket" -> if (b.s("Subject").isNullOrBlank() || text.isNullOrBlank()) reply(0, "موضوع و متن تیکت را وارد کنید")
                else reply(1, "تیکت با موفقیت ثبت شد", "Ticket_ID", store.createTicket(uid ?: 0, b.s("Subject")!!, text,
                    (b.i("Priority") ?: 0).coerceIn(0, 2), b.i("Factor_ID"), user?.let { "${it.name} ${it.family}" } ?: "", user?.mobile ?: "").id)
            "sendmessage" -> when {
                !mine -> reply(0, denied)
                text.isNullOrBlank() -> reply(0, "متن پیام خالی است")
                t!!.status == 3 -> reply(0, "این تیکت بسته شده است")
                else -> {
                    val m = store.addMessage(t, if (admin) 0 else uid ?: 0, text, admin, if (admin) null else user?.let { "${it.name} ${it.family}" }, "rest")
                    reply(1, "پیام ارسال شد", "Message_ID", m.id, "SentAt", stamp(at = m.at), "IsAdmin", m.isAdmin)
                }
            }
            "editmessage", "deletemessage" -> when {
                mt == null || msg == null -> reply(0, "پیام یافت نشد")
                !admin && (msg.isAdmin || msg.userId != uid) -> reply(0, "اجازه این کار را ندارید")
                q.key.endsWith("deletemessage") -> reply(1, "پیام حذف شد", "Message_ID", msg.id).also { store.deleteMessage(mt, msg) }
                text.isNullOrBlank() -> reply(0, "متن پیام خالی است")
                else -> reply(1, "پیام ویرایش شد", "Message_ID", msg.id).also { store.editMessage(mt, msg, text) }
            }
            "deleteticket" -> if (!mine) reply(0, denied) else reply(1, "تیکت حذف شد", "Ticket_ID", t!!.id).also { store.deleteTicket(t) }
            "markread" -> if (t == null) reply(0, denied) else {
                t.msgs.filter { it.isAdmin == (t.userId == uid) }.forEach { it.isRead = true }
                reply(1, "خوانده شد")
            }
            else -> null
        }
    }

    private fun ticket2(t: TicketRec, admin: Boolean) = o("ID", t.id, "Subject", t.subject, "Mobile", t.phone, "CreatorUser_ID", t.userId,
        "CreatorName", t.name, "Status", "${t.status}", "Priority", "${t.priority}", "CreatedAt", t.createdAt, "UpdatedAt", t.updatedAt,
        "Unread", t.msgs.count { it.isAdmin != admin && !it.isRead }, "Factor_ID", t.factorId)

    private fun ticket1(t: TicketRec) = o("id", "${t.id}", "subject", t.subject, "lastMessage", t.msgs.lastOrNull()?.text ?: "",
        "name", t.name, "phoneNumber", t.phone, "status", listOf("جدید", "درحال بررسی", "پاسخ داده شده", "بسته شده")[t.status],
        "date", t.createdAt, "priority", listOf("Normal", "Important", "Urgent")[t.priority], "trackingCode", "TK-${t.id}", "orderId", t.factorId?.toString())

    // ---- Chat socket: ws://127.0.0.1:<port>/ws/tickets/<id>?token=<token> ----

    private fun socket(q: Req): MockResponse {
        val id = q.seg[2].toIntOrNull()
        if (id == null || wsTokens[q.q("token") ?: ""] != id || store.ticket(id) == null) return fail("توکن نامعتبر است", 403)
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                sockets.getOrPut(id) { CopyOnWriteArrayList() } += webSocket
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val o = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
                synchronized(store) { clientFrame(id, o) }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                sockets[id]?.remove(webSocket)
                webSocket.close(1000, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                sockets[id]?.remove(webSocket)
            }
        })
    }

    /** Applies a client frame (send, edit, delete, clear) to the store, which broadcasts the change to every socket of the ticket. */
    private fun clientFrame(ticketId: Int, o: JsonObject) {
        val t = store.ticket(ticketId) ?: return
        val uid = o.s("userId")?.toIntOrNull()
        val admin = o.b("isAdmin") == true
        val m = t.msgs.find { "${it.id}" == o.s("messageId") }
        val own = m != null && (admin || !m.isAdmin && (uid == null || uid == m.userId))
        val text = o.s("text")
        when (o.s("type")?.lowercase()) {
            "send" -> if (!text.isNullOrBlank() && t.status != 3) store.addMessage(t, if (admin) 0 else uid ?: t.userId, text, admin,
                if (admin) null else store.user(uid)?.let { "${it.name} ${it.family}" }, "ws")
            "edit" -> if (own && !text.isNullOrBlank()) store.editMessage(t, m!!, text)
            "delete" -> if (own) store.deleteMessage(t, m!!)
            "clear" -> store.clearMessages(t)
        }
    }

    // ---- Users ----

    /** By mobile, or by email ignoring case. */
    private fun findUser(id: String?) = store.users.find { id != null && (it.mobile == id.trim() || it.email.isNotEmpty() && it.email.equals(id.trim(), true)) }

    private fun auth(result: Int, message: String, u: UserRec? = null, existEmail: Boolean = false) = j("Result", result, "Message", message,
        "User", u?.let { o("ID", "${it.id}", "Name", it.name, "Family", it.family, "fullName", "${it.name} ${it.family}", "userName", it.mobile,
            "Mobile", it.mobile, "Email", it.email, "state", store.provinces.find { p -> p.id == it.profile["State_ID"] }?.name) + it.profile },
        "ExistEmail", existEmail)

    private fun login(b: JsonObject): MockResponse {
        if (b.s("Email").isNullOrBlank() || b.s("Password").isNullOrEmpty()) return auth(0, "نام کاربری و رمز عبور را وارد کنید")
        val u = findUser(b.s("Email")) ?: return auth(0, "کاربری با این مشخصات یافت نشد")
        if (u.password != b.s("Password")) return auth(0, "رمز عبور اشتباه است")
        store.mergeGuest(b.s("RndCode"), u.id)
        return auth(1, "ورود با موفقیت انجام شد", u)
    }

    private fun register(b: JsonObject): MockResponse {
        val mobile = b.s("Mobile")?.trim() ?: ""
        val email = b.s("Email")?.trim() ?: ""
        val pass = b.s("Password") ?: ""
        return when {
            mobile.isEmpty() || pass.isEmpty() -> auth(0, "شماره موبایل و رمز عبور را وارد کنید")
            pass != (b.s("ConfirmPassword") ?: pass) -> auth(0, "رمز عبور و تکرار آن یکسان نیست")
            findUser(mobile) != null -> auth(0, "این شماره موبایل قبلاً ثبت شده است")
            email.isNotEmpty() && findUser(email) != null -> auth(0, "این ایمیل قبلاً ثبت شده است", existEmail = true)
            else -> {
                val u = UserRec((store.users.maxOfOrNull { it.id } ?: 0) + 1, b.s("Name") ?: "", b.s("Family") ?: "", mobile, email, pass)
                store.users += u
                store.mergeGuest(b.s("RndCode"), u.id)
                auth(1, "ثبت‌نام با موفقیت انجام شد", u)
            }
        }
    }

    /** Fields sent (not null) replace the stored ones; an empty password or mobile is ignored. */
    private fun editUser(b: JsonObject): MockResponse {
        val u = store.user(b.i("ID")) ?: return auth(0, "کاربر یافت نشد")
        val mobile = b.s("Mobile")?.trim()?.takeIf { it.isNotEmpty() }
        if (mobile != null && findUser(mobile).let { it != null && it !== u }) return auth(0, "این شماره موبایل متعلق به کاربر دیگری است")
        u.name = b.s("Name") ?: u.name
        u.family = b.s("Family") ?: u.family
        u.mobile = mobile ?: u.mobile
        u.email = b.s("Email") ?: u.email
        u.password = b.s("Password")?.takeIf { it.isNotEmpty() } ?: u.password
        listOf("Address", "Phone", "PostalCode", "Comment", "NationalCode", "State_ID", "lat", "lng", "CallMeBeforeSend", "CallMeBeforePrint",
            "Gift", "IsAppointment").forEach { k ->
            val v = b.get(k)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return@forEach
            u.profile[if (k == "PostalCode") "postalCode" else k] = if (v.isBoolean) v.asBoolean else if (v.isNumber) v.asInt else v.asString
        }
        return auth(1, "اطلاعات با موفقیت ذخیره شد", u)
    }

    // ---- Catalog ----

    private fun homeCategories(q: Req): MockResponse {
        val catId = q.qi("Cat") ?: return json(store.categories.filter { it.home }.map(::category))
        val cat = store.categories.find { it.id == catId }
        val all = store.products.filter { cat != null && it.catId in store.catTree(catId) }
        val sorted = when (q.q("sortBy")) {
            "price_asc" -> all.sortedBy { it.price }
            "price_desc" -> all.sortedByDescending { it.price }
            "bestselling" -> all.sortedByDescending { it.sold }
            else -> all.sortedByDescending { it.id }
        }
        val page = q.qi("page") ?: 1
        return j("Category", cat?.let(::category), "Products", sorted.page(page, store.pageSize).map { product(it, q.qi("userId")) },
            "Page", page, "PageSize", store.pageSize, "Total", all.size)
    }

    /** Images of the category and its descendants (all without Cat), paged by pageSize (24 by default). */
    private fun gallery(q: Req): MockResponse {
        val cat = q.qi("Cat")
        val c = store.imageCategories.find { it.id == cat }
        val all = store.images.filter { cat == null || it.catId in store.imageTree(cat) }
        val page = q.qi("page") ?: 1
        val size = q.qi("pageSize") ?: 24
        return j(
            "Level", generateSequence(c) { x -> store.imageCategories.find { it.id == x.parentId } }.count(),
            "Categories", store.imageCategories.filter { it.parentId == cat }.map {
                o("ID", it.id, "Name", it.name, "Image", "gallery${it.id}.jpg", "HasChildren", store.imageCategories.any { x -> x.parentId == it.id })
            },
            "Images", all.page(page, size).map {
                o("ID", it.id, "Name", it.name, "ShortText", it.name, "Alt", it.name, "Picture", "img${it.id}.jpg", "Category_ID", it.catId)
            },
            "Meta", o("name", c?.name, "Title", c?.name ?: "آرشیو تصاویر", "cat", cat),
            "Page", page, "PageSize", size, "Total", all.size
        )
    }

    /** print filters on PrintType, haveImage on the prices' HaveImage; pasparto=true keeps frames with passepartout colours. */
    private fun frames(q: Req): MockResponse {
        val print = q.qi("print")
        val haveImage = q.q("haveImage")?.toBoolean()
        val pasparto = q.q("pasparto")?.toBoolean() == true
        return json(store.frames.filter { f -> (print == null || f.printType == print) && (!pasparto || f.colors.any { it.type == 1 }) }.map { f ->
            o("ID", f.id, "Name", f.name, "Image", "frame${f.id}.jpg", "PrintType", "${f.printType}",
                "Prices", f.prices.filter { haveImage == null || it.haveImage == haveImage }
                    .map { price(it.id, it.price, it.pasparto, it.sizeId, f.printType, f.id, haveImage = it.haveImage) },
                "Colors", f.colors.map { o("ID", it.id, "Name", it.name, "Frame_ID", f.id, "ColorType", "${it.type}", "ImageUrl", "/Content/c${it.id}.png") },
                "FrameImages", listOf(o("ID", f.id * 10, "Image", "frame${f.id}-1.jpg", "Frame_ID", f.id)))
        })
    }

    // ---- Baskets and orders ----

    /** A user's basket by id, else a guest's by TempID. */
    private fun basketFor(userId: String?, tempId: String?): BasketRec? {
        val uid = userId?.toIntOrNull() ?: 0
        return if (uid > 0) store.basket("u$uid") else store.tempIds[tempId ?: ""]?.let { store.basket(it) }
    }

    private fun findLine(id: Int?) = store.baskets.values.firstNotNullOfOrNull { b -> b.lines.find { it.id == id }?.let { b to it } }

    /** A guest's basket is keyed by RndCode; its first add hands out a TempID mapped to the same basket. Same item again adds to its quantity. */
    private fun addToCart(q: Req): MockResponse {
        val uid = q.fi("UserID") ?: 0
        val productId = q.fi("ProductID") ?: 0
        val sizeId = q.fi("SizeID") ?: 0
        val panel = q.fi("Panel") ?: 0
        val qty = q.fi("Quantity") ?: 1
        if (qty < 1) return j("Success", false, "Result", 0, "Message", "تعداد باید حداقل ۱ باشد")
        val unit = store.unitPrice(productId, sizeId, panel, q.fi("PrintType")?.takeIf { it > 0 }, q.fi("Thickness")?.takeIf { it > 0 })
            ?: return j("Success", false, "Result", 0, "Message", "محصول یا سایز یافت نشد")
        val key = if (uid > 0) "u$uid" else q.form["TempID"]?.let { store.tempIds[it] } ?: "g${q.form["RndCode"] ?: 0}"
        val tempId = if (uid > 0) null else store.tempIds.entries.find { it.value == key }?.key ?: "T${store.newId()}".also { store.tempIds[it] = key }
        val b = store.basket(key)
        val line = b.lines.find { it.productId == productId && it.sizeId == sizeId && it.panel == panel }?.apply { quantity += qty }
            ?: LineRec(store.newId(), productId, sizeId, panel, qty, unit, store.product(productId)?.name ?: "چاپ ${store.sizes[sizeId]}").also { b.lines += it }
        return j("Success", true, "Result", 1, "ID", line.id, "TempID", tempId, "Quantity", line.quantity, "Message", "محصول با موفقیت به سبد خرید اضافه شد")
    }

    /** Stores an order from `carts` (priced like their basket lines), applies a valid couponCode and empties the basket. */
    private fun createOrder(b: JsonObject): MockResponse {
        val basket = basketFor(b.s("userId"), b.s("tempId"))
        val lines = b.getAsJsonArray("carts")?.mapNotNull { e ->
            val c = e.asJsonObject
            val pid = c.i("ProductID") ?: 0
            val sz = c.i("SizeID") ?: 0
            val known = basket?.lines?.find { it.productId == pid && it.sizeId == sz }
            val panel = known?.panel ?: c.i("Panel") ?: 0
            LineRec(store.newId(), pid, sz, panel, (c.i("Quantity") ?: 1).coerceAtLeast(1), known?.unit ?: store.unitPrice(pid, sz, panel) ?: return@mapNotNull null,
                known?.name ?: store.product(pid)?.name ?: "چاپ ${store.sizes[sz]}")
        } ?: emptyList()
        if (lines.isEmpty()) return j("success", false, "orderId", 0, "message", "سبد خرید خالی است")
        val code = store.promo(b.s("couponCode"))?.code
        val subtotal = lines.sumOf { it.unit * it.quantity }
        val order = OrderRec(store.newId(), b.s("userId")?.toIntOrNull() ?: 0, lines, subtotal, store.discountOf(code, subtotal), code)
        store.orders += order
        basket?.let { it.lines.clear(); it.promo = null }
        return j("success", true, "orderId", order.id, "message", "سفارش با موفقیت ثبت شد", "totals", totals(lines, subtotal, order.discount))
    }

    /** Keeps every part of the multipart order: fields by name (repeats in order) and files with name, type and size. */
    private fun customOrder(q: Req): MockResponse {
        val boundary = Regex("boundary=\"?([^\";]+)").find(q.r.getHeader("Content-Type") ?: "")?.groupValues?.get(1)
            ?: return json(o("Success", false, "Message", "درخواست چندبخشی نیست"), 400)
        val fields = linkedMapOf<String, MutableList<String>>()
        val files = mutableListOf<FilePart>()
        MultipartReader(q.r.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val cd = part.headers["Content-Disposition"] ?: ""
                val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(cd)?.groupValues?.get(1) ?: ""
                val file = Regex("filename=\"([^\"]*)\"").find(cd)?.groupValues?.get(1)
                if (file != null) files += FilePart(name, file, part.headers["Content-Type"] ?: "", part.body.readByteArray().size.toLong())
                else fields.getOrPut(name) { mutableListOf() } += part.body.readUtf8()
            }
        }
        val order = CustomOrderRec(store.newId(), fields, files)
        store.customOrders += order
        return j("Success", true, "Message", "سفارش با موفقیت ثبت شد", "OrderID", order.id)
    }

    private fun totals(lines: List<LineRec>, sum: Long, discount: Long) =
        o("TotalQuantity", lines.sumOf { it.quantity }, "TotalSumPrice", sum, "TotalSumPriceWithDiscount", sum - discount, "TotalDiscount", discount)

    /** A CartResponse; Success is true when there is a basket. */
    private fun cart(b: BasketRec?, message: String) = j("Success", b != null, "Message", message,
        "Totals", totals(b?.lines ?: emptyList(), b?.let(store::subtotal) ?: 0, b?.let(store::discount) ?: 0))

    /** AllPrice is the lines' sum less the promo code's discount, which GiftPrice carries. */
    private fun basketJson(b: BasketRec, uid: Int): Map<String, Any?> {
        val discount = store.discount(b)
        return o(
            "Baskets", b.lines.map { l ->
                val p = store.product(l.productId)
                val priceId = p?.let { 5000 + it.id } ?: l.id
                o("ID", l.id, "User_ID", uid, "Product_ID", l.productId, "Price_ID", priceId, "Quantity", l.quantity, "Size_ID", l.sizeId,
                    "IsGIft", false, "IsRetouching", false, "Price", price(priceId, l.unit, 0, l.sizeId.takeIf { it > 0 }, l.panel, productId = p?.id),
                    "Product", p?.let { product(it, uid) }, "Size", l.sizeId.takeIf { it > 0 }?.let { size(it, l.panel) }, "Name", l.name)
            },
            "AllPrice", store.subtotal(b) - discount, "GiftPrice", discount, "RetuchPrice", 0, "ValueAdded", 0, "IsHomePay", false, "Result", 1, "Message", ""
        )
    }

    /** isDefault true makes the address the user's only default. */
    private fun saveAddress(a: AddressRec, b: JsonObject): MockResponse {
        a.title = b.s("title") ?: a.title
        a.firstName = b.s("recipientFirstName") ?: a.firstName
        a.lastName = b.s("recipientLastName") ?: a.lastName
        a.phone = b.s("phoneNumber") ?: a.phone
        a.province = b.s("province") ?: a.province
        a.city = b.s("city") ?: a.city
        a.fullAddress = b.s("fullAddress") ?: a.fullAddress
        a.postalCode = b.s("postalCode") ?: a.postalCode
        a.lat = b.s("latitude")?.toDoubleOrNull()
        a.lng = b.s("longitude")?.toDoubleOrNull()
        a.isDefault = b.b("isDefault") ?: a.isDefault
        if (a.isDefault) store.addresses.filter { it.userId == a.userId && it !== a }.forEach { it.isDefault = false }
        return j("success", true, "id", a.id)
    }

    // ---- JSON shapes (keys as the app's models read them) ----

    private fun category(c: CatRec) = o("ID", c.id, "Name", c.name, "itemCount", store.catTree(c.id).let { ids -> store.products.count { it.catId in ids } },
        "Image", "cat${c.id}.jpg", "ParentId", c.parentId, "hasChildren", store.categories.any { it.parentId == c.id }, "ShowInApi", c.home)

    private fun size(id: Int, printType: Int?) = o("ID", id, "Name", store.sizes[id] ?: "", "Image", "size$id.png", "PrintType", printType)

    private fun price(id: Int, price: Long, pasparto: Long, sizeId: Int?, printType: Int?, frameId: Int? = null, productId: Int? = null,
                      haveImage: Boolean = true, printing: Int = 0, thickness: Int = 0) = o(
        "ID", id, "PhotoPrice", price, "PhotoPricePasparto", pasparto, "Quantity", 100, "HaveImage", haveImage, "IsActive", true,
        "ThicknessType", "$thickness", "PrintingType", "$printing", "Size_ID", sizeId, "Size", sizeId?.let { size(it, printType) },
        "Frame_ID", frameId, "Product_ID", productId, "PricewithOff", price, "FinalPrice", price, "FinalPricePasparto", pasparto,
        "SizeName", sizeId?.let { store.sizes[it] })

    private fun product(p: ProductRec, uid: Int?): Map<String, Any?> {
        val rates = store.reviews.filter { it.productId == p.id }.map { it.rating }
        return o("ID", p.id, "Name", p.name, "Image", "p${p.id}.jpg", "Quantity", 10, "Description", p.name, "Price", p.price,
            "PhotoPrice", p.price, "off", p.off, "sortnumber", p.sold, "Category_ID", p.catId,
            "Category", store.categories.find { it.id == p.catId }?.let(::category),
            "Prices", listOf(price(5000 + p.id, p.price, 0, null, null, productId = p.id)), "ProductPriceId", 5000 + p.id,
            "rating", if (rates.isEmpty()) 0.0 else rates.average(), "isFavorite", store.favorites[uid]?.contains(p.id) == true)
    }

    private fun slider(s: SliderRec) = o("ID", s.id, "Name", s.name, "Image", "slider${s.id}.jpg", "bigText", s.name, "SliderType", "${s.type}")

    private fun imageCategory(c: ImageCatRec) = o("ID", c.id, "Name", c.name, "CategoryImage", "gallery${c.id}.jpg", "Priority", c.id,
        "RandomImage", store.images.firstOrNull { it.catId in store.imageTree(c.id) }?.let {
            o("ID", it.id, "Name", it.name, "Picture", "img${it.id}.jpg", "ImageUrl", "/Content/images/images/img${it.id}.jpg", "Category_ID", it.catId)
        })

    /** HasUpdate when a newer version exists; IsRequired when any newer one is required. Only platform 0 (Android) has versions. */
    private fun update(platform: Int, code: Int): MockResponse {
        val all = if (platform == 0) store.versions else emptyList()
        val newer = all.filter { it.code > code }
        val v = newer.ifEmpty { all }.maxByOrNull { it.code }
        return j("HasUpdate", newer.isNotEmpty(), "IsRequired", newer.any { it.required },
            "ShowAsPopup", newer.isNotEmpty() && (v!!.showAsPopup || newer.any { it.required }), "ID", v?.id, "Platform", platform,
            "VersionName", v?.name, "VersionCode", v?.code, "DownloadUrl", v?.let { "https://example.com/app-${it.name}.apk" },
            "ReleaseNotes", v?.let { "نسخه ${it.name}" })
    }
}
