/*
 * Exercises SupportViewModel, ChatWebSocketManager in both constructor forms, and the chat
 * screen's action classes against the ShopRule server, its store and its chat socket. Tests change
 * the store inside locked and then wait with idleUntil for the change to appear in view model
 * state, whether it arrives by socket event or by a poll. Polls are driven by idling the
 * Robolectric main looper for a number of seconds, and the server's request count shows whether
 * polling has stopped. Each manager made by socket is kept in sockets so close can disconnect it
 * after the test, together with the view model's own socket.
 */
package com.drarador.ir

import android.app.Application
import android.os.Looper.getMainLooper
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.drarador.ir.models.Message
import com.drarador.ir.models.SupportSocketEvent
import com.drarador.ir.models.SupportTicketStatus
import com.drarador.ir.models.WebSocketState
import com.drarador.ir.network.ApiService
import com.drarador.ir.network.ChatWebSocketManager
import com.drarador.ir.repository.SupportRepository
import com.drarador.ir.screens.DeleteTicketAction
import com.drarador.ir.screens.DeleteTicketMessagesAction
import com.drarador.ir.screens.DisposeWebSocketEffect
import com.drarador.ir.screens.RemoveMessageAction
import com.drarador.ir.screens.SendMessageAction
import com.drarador.ir.stubs.MsgRec
import com.drarador.ir.stubs.ShopStore
import com.drarador.ir.viewmodel.AuthViewModel
import com.drarador.ir.viewmodel.SupportState
import com.drarador.ir.viewmodel.SupportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.time.Duration

/** Support tickets and live chat against the stand-in and its socket: SupportViewModel, ChatWebSocketManager and the chat actions. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {
    @get:Rule val shop = ShopRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val store get() = shop.server.store
    /**
     * A getter, so each read fetches ticket 1 from the store again; the non-null assertion fails
     * the test if the ticket is gone.
     */
    private val t1 get() = store.ticket(1)!!
    private val vm = SupportViewModel()
    /**
     * Sockets opened by a test are collected here so none stays connected into the next test.
     */
    private val sockets = mutableListOf<ChatWebSocketManager>()

    @After fun close() {
        vm.disconnectFromChatSocket()
        sockets.forEach { it.disconnect() }
    }

    /**
     * These helpers return null, or an empty list, while a state is anything but Success, so
     * idleUntil conditions can use them before loading ends.
     */
    private fun tickets() = (vm.ticketsState.value as? SupportState.Success)?.data
    private fun chat() = (vm.messagesState.value as? SupportState.Success)?.data
    private fun texts() = chat()?.second?.map { it.text }.orEmpty()
    /**
     * Advancing the main looper's clock runs tasks scheduled within that span, which is how the 3
     * and 15 second polls are set off without real waiting.
     */
    private fun poll(seconds: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * loadMessages is expected to cost at least four requests; the wait needs the ticket shown,
     * the socket connected and those requests served, then a short sleep and one more idle let
     * late replies land.
     */
    private fun openChat(ticketId: Int = 1, userId: Int = 1, adminId: Int = 0) {
        val served = shop.server.server.requestCount + 4
        vm.loadMessages(ticketId, userId, adminId)
        idleUntil { chat()?.first?.id == ticketId && vm.wsState.value == WebSocketState.Connected && shop.server.server.requestCount >= served }
        Thread.sleep(100)
        idleUntil { true }
    }

    /**
     * Every socket here uses the "1" and "1" arguments, is recorded for close, and is connected
     * before it is returned.
     */
    private fun socket(onEvent: (SupportSocketEvent) -> Unit) =
        ChatWebSocketManager("1", "1", onEvent).also { sockets += it; it.connect(); idleUntil { it.isConnected } }

    /**
     * Holds the store's monitor for the whole change and returns whatever the change returns, such
     * as a created ticket or message.
     */
    private fun <T> locked(change: ShopStore.() -> T) = synchronized(store) { store.change() }

    /**
     * Unlike adminReply, this only appends to the ticket's list, so the chat sees it only after a
     * poll, as the tests using it show by advancing the looper.
     */
    private fun addQuietly(ticketId: Int, text: String) = locked { ticket(ticketId)!!.msgs += MsgRec(newId(), ticketId, 0, text, true, "پشتیبان", "admin") }

    @Test
    fun loadTicketsThenPollEvery15s() {
        vm.loadTickets(1)
        idleUntil { tickets() != null }
        assertEquals(listOf(1 to SupportTicketStatus.ANSWERED), tickets()!!.map { it.id to it.status })
        // Waits until a task is queued on the main looper, so the 15 second advance below covers a
        // poll that is already scheduled.
        idleUntil { shadowOf(getMainLooper()).nextScheduledTaskTime != Duration.ZERO }
        val t = locked { createTicket(1, "تیکت دوم", "متن", 0, null, "علی رضایی", "") }
        poll(15)
        idleUntil { tickets()!!.size == 2 }
        // The new ticket is listed first after the poll.
        assertEquals(t.id, tickets()!![0].id)
    }

    @Test
    fun loadMessagesConnectsTheSocketAndPolls() {
        openChat()
        assertEquals(listOf(1 to false, 2 to true), chat()!!.second.map { it.id to it.isAdmin })
        // Opening a chat leaves exactly one socket on ticket 1.
        assertEquals(1, shop.server.socketCount(1))
        addQuietly(1, "از پنل")
        // Nothing is pushed over the socket for a quiet message; the 3 second poll is what brings
        // it in.
        poll(3)
        idleUntil { "از پنل" in texts() }
    }

    @Test
    fun anAdminsChatAsksForMessagesAsTheAdmin() {
        openChat(userId = 7, adminId = 7)
        val server = shop.server.server
        // Reads back every request recorded so far and keeps only the messages calls; both must
        // carry the admin id 7.
        val asked = List(server.requestCount) { server.takeRequest().requestUrl!! }.filter { it.encodedPath.endsWith("Messages") }
        assertEquals(listOf("7", "7"), asked.map { it.queryParameter("adminId") })
    }

    @Test
    fun liveSocketEventsReachTheChat() {
        openChat()
        // Each store change below pushes one socket event: a reply adds, an edit rewrites the
        // first text, a delete shrinks the list, status 3 maps to CLOSED, and deleting the ticket
        // turns the chat into an error.
        locked { adminReply(1, "پاسخ زنده") }
        idleUntil { "پاسخ زنده" in texts() }
        locked { editMessage(t1, t1.msgs[0], "ویرایش شد") }
        idleUntil { texts().first() == "ویرایش شد" }
        locked { deleteMessage(t1, t1.msgs[1]) }
        idleUntil { texts().size == 2 }
        locked { setStatus(t1, 3) }
        idleUntil { chat()!!.first.status == SupportTicketStatus.CLOSED }
        locked { deleteTicket(t1) }
        idleUntil { vm.messagesState.value == SupportState.Error("این تیکت حذف شده است") }
    }

    @Test
    fun sendMessageIgnoresBlankText() {
        openChat()
        vm.sendMessage(1, 1, "   ")
        // Blank text is rejected at once: actionState is still Idle without any waiting.
        assertEquals(SupportState.Idle, vm.actionState.value)
        vm.sendMessage(1, 1, "پیام تازه")
        idleUntil { "پیام تازه" in texts() && vm.actionState.value == SupportState.Idle }
        // The first two messages are the ticket's existing ones, so the sent text is the third,
        // stored under user 1.
        assertEquals(listOf("پیام تازه" to 1), t1.msgs.drop(2).map { it.text to it.userId })
    }

    @Test
    fun editMessage() {
        openChat()
        vm.editMessage(1, 1, 1, "متن تازه")
        idleUntil { texts().first() == "متن تازه" && vm.actionState.value == SupportState.Idle }
        assertEquals("متن تازه", t1.msgs[0].text)
    }

    @Test
    fun deleteMessage() {
        openChat()
        vm.deleteMessage(1, 1, 1)
        idleUntil { texts().size == 1 && vm.actionState.value == SupportState.Idle }
        // Only message 2 stays in the store after message 1 is deleted.
        assertEquals(listOf(2), t1.msgs.map { it.id })
    }

    @Test
    fun deleteTicketReloadsTheList() {
        vm.loadTickets(1)
        idleUntil { tickets()?.size == 1 }
        vm.deleteTicket(1, 1)
        idleUntil { tickets()?.isEmpty() == true }
        assertNull(store.ticket(1))
    }

    @Test
    fun markAsRead() {
        vm.markAsRead(1, 1)
        // Marking the ticket read sets the flag on message 2, the admin's message.
        idleUntil { t1.msgs[1].isRead }
    }

    @Test
    fun createTicketAndReset() {
        vm.createTicket(1, "سفارش دیر شد", "کجاست؟", 1, null)
        idleUntil { vm.createTicketState.value is SupportState.Success }
        val t = store.ticket((vm.createTicketState.value as SupportState.Success).data)!!
        // Subject, priority and the first message text all reach the stored ticket.
        assertEquals(listOf("سفارش دیر شد", 1, "کجاست؟"), listOf(t.subject, t.priority, t.msgs.single().text))
        vm.resetCreateTicketState()
        assertEquals(SupportState.Idle, vm.createTicketState.value)
    }

    @Test
    fun createReplyWithoutIdIsAnError() {
        // A separate server replies once with a result but no ticket id; a view model built over
        // that server must report the create error, not success.
        val tiny = MockWebServer().apply { enqueue(MockResponse().setBody("""{"Result":1}""")); start() }
        val api = Retrofit.Builder().baseUrl(tiny.url("/")).addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
        val other = SupportViewModel(SupportRepository(api))
        other.createTicket(1, "موضوع", "متن", 0, null)
        idleUntil { other.createTicketState.value is SupportState.Error }
        assertEquals(SupportState.Error("خطا در ایجاد تیکت"), other.createTicketState.value)
        tiny.shutdown()
    }

    @Test
    fun disconnectStopsSocketAndPolling() {
        openChat()
        vm.disconnectFromChatSocket()
        // The server's count of sockets on ticket 1 dropping to zero shows the disconnect reached
        // it.
        idleUntil { shop.server.socketCount(1) == 0 }
        assertEquals(WebSocketState.Idle, vm.wsState.value)
        val before = shop.server.server.requestCount
        // Ten seconds of looper time plus a real pause would have set off several 3 second polls;
        // an unchanged count shows polling stopped with the socket.
        poll(10)
        Thread.sleep(300)
        idleUntil { true }
        assertEquals(before, shop.server.server.requestCount)
    }

    @Test
    fun pollingFollowsTheNewTicket() {
        openChat()
        val t = locked { createTicket(1, "دومی", "اول", 0, null, "علی رضایی", "") }
        // Opening a second chat moves polling too: the quiet message on the new ticket appears and
        // the chat shows the new ticket's id.
        openChat(t.id)
        addQuietly(t.id, "پاسخ دوم")
        poll(3)
        idleUntil { "پاسخ دوم" in texts() }
        assertEquals(t.id, chat()!!.first.id)
    }

    @Test
    fun socketEventBeforeMessagesLoadIsDropped() {
        val seen = mutableListOf<SupportSocketEvent>()
        // A separate client sees the broadcast, so the test knows the event was sent before
        // checking the view model.
        socket { seen += it }
        vm.connectToChatSocket(1, 2)
        idleUntil { vm.wsState.value == WebSocketState.Connected }
        locked { adminReply(1, "زودهنگام") }
        idleUntil { seen.isNotEmpty() }
        Thread.sleep(200)
        idleUntil { true }
        // With no messages loaded, the event reaching the view model's socket is dropped and
        // messagesState stays Idle.
        assertEquals(SupportState.Idle, vm.messagesState.value)
    }

    @Test
    fun duplicateSocketMessageIsNotAdded() {
        openChat()
        val m = locked { adminReply(1, "یکتا")!! }
        idleUntil { "یکتا" in texts() }
        // Replays the same message frame, then sends a marker; once the marker shows, the replay
        // has been handled and must not have added a copy.
        locked { listener(1, msgFrame(m, "send")) }
        locked { adminReply(1, "نشانه") }
        idleUntil { "نشانه" in texts() }
        assertEquals(1, texts().count { it == "یکتا" })
    }

    @Test
    fun messageOnOneSocketReachesAnotherClient() {
        openChat()
        socket {}.sendMessage("از دستگاه دیگر")
        idleUntil { "از دستگاه دیگر" in texts() }
        // A message from another client on the same ticket shows under user 1 and not as an admin
        // message.
        assertEquals(1 to false, chat()!!.second.last().let { it.userId to it.isAdmin })
    }

    @Test
    fun chatSocketOfTheChatScreen() {
        val got = mutableListOf<String>()
        // This form takes the application and separate callbacks for send, delete, clear and edit,
        // each recorded as a line in got.
        val ws = ChatWebSocketManager(app, "1", { got += "send:${it.text}:${it.isFromAdmin}" }, { got += "delete:$it" },
            { got += "clear" }, { got += "edit:${it.text}" })
        ws.connect()
        idleUntil { ws.isConnected }
        assertEquals("سوکت متصل شد", ShadowToast.getTextOfLatestToast())
        ws.sendSocketMessage("سلام", "1")
        idleUntil { got.size == 1 }
        val m = t1.msgs.last()
        assertEquals(listOf("سلام", 1, "ws"), listOf(m.text, m.userId, m.via))
        // The edit is made in the store, then a delete is sent over the socket; got reaches three
        // only after both events arrive.
        locked { editMessage(t1, m, "سلام!") }
        ws.deleteSocketMessage("${m.id}", "1")
        idleUntil { got.size == 3 }
        ws.deleteAllSocketMessages()
        idleUntil { got.size == 4 }
        assertEquals(listOf("send:سلام:false", "edit:سلام!", "delete:${m.id}", "clear"), got)
        assertTrue(t1.msgs.isEmpty())
        // Disposing the effect must close the socket both on the server and in the manager.
        DisposeWebSocketEffect(ws).dispose()
        idleUntil { shop.server.socketCount(1) == 0 && !ws.isConnected }
    }

    @Test
    fun chatSocketOfTheRepository() {
        val events = mutableListOf<SupportSocketEvent>()
        // Status-change events are skipped so that events lists only new, edit and delete in
        // order.
        val ws = socket { if (it.type != "statuschanged") events += it }
        assertEquals(WebSocketState.Connected, ws.state.value)
        ws.sendMessage("از مخزن")
        idleUntil { events.size == 1 }
        val id = events[0].messageId!!
        ws.editMessage(id, "ویرایش")
        idleUntil { events.size == 2 }
        ws.deleteMessage(id)
        idleUntil { events.size == 3 }
        // The delete event carries no text, and the message is gone from the store.
        assertEquals(listOf("new:از مخزن", "edit:ویرایش", "delete:null"), events.map { "${it.type}:${it.text}" })
        assertTrue(t1.msgs.none { "${it.id}" == id })
        ws.disconnect()
        assertEquals(WebSocketState.Disconnected, ws.state.value)
    }

    private fun signedIn() = AuthViewModel().apply {
        login("09120000000", "123456")
        idleUntil { currentUser != null }
    }

    @Test
    fun sendMessageAction() {
        val auth = signedIn()
        val ws = socket {}
        val sending = mutableStateOf(false)
        val input = mutableStateOf("سلام پشتیبان")
        val list = mutableStateOf(listOf<Message>())
        // A successful send clears the input, resets the sending flag and adds the text to the
        // local list as a user message.
        runBlocking { SendMessageAction(ws, auth, "1", sending, input, list).invoke() }
        assertEquals(listOf("" to false), listOf(input.value to sending.value))
        assertEquals(listOf("سلام پشتیبان" to false), list.value.map { it.text to it.isFromAdmin })
        idleUntil { t1.msgs.any { it.text == "سلام پشتیبان" && it.userId == 1 } }
        // The next send is made to fail: the input keeps its text and the local list does not gain
        // the message.
        shop.failNext("/messages", 500)
        input.value = "پیام دوم"
        runBlocking { SendMessageAction(ws, auth, "1", sending, input, list).invoke() }
        assertEquals("پیام دوم" to false, input.value to sending.value)
        assertEquals(listOf("سلام پشتیبان"), list.value.map { it.text })
    }

    @Test
    fun removeMessageAction() {
        val auth = signedIn()
        val ws = socket {}
        val mine = Message("1", t1.msgs[0].text, false, "")
        // A message without an id exists only locally; removing it must not call the server.
        val local = Message(null, "فقط اینجا", false, "")
        val list = mutableStateOf(listOf(mine, local, Message("2", t1.msgs[1].text, true, "")))
        // Work launched on the main dispatcher runs on the Robolectric main looper, which
        // idleUntil drives.
        val scope = CoroutineScope(Dispatchers.Main)
        RemoveMessageAction(local, scope, list, ws, auth, "1").invoke()
        RemoveMessageAction(mine, scope, list, ws, auth, "1").invoke()
        // Both removals are applied to the local list at once; the store drops message 1 later.
        assertEquals(listOf("2"), list.value.map { it.id })
        idleUntil { t1.msgs.size == 1 }
        assertEquals(2, t1.msgs[0].id)
    }

    @Test
    fun clearTicketMessagesThenDeleteTheTicket() {
        val ws = socket {}
        val list = mutableStateOf(listOf(Message("1", "x", false, "")))
        runBlocking { DeleteTicketMessagesAction(ws, "1", list).invoke() }
        // Clearing empties the local list and the ticket's messages in the store before the ticket
        // itself is deleted.
        assertTrue(list.value.isEmpty() && t1.msgs.isEmpty())
        var deleted = false
        runBlocking { DeleteTicketAction("1") { deleted = true }.invoke() }
        assertTrue(deleted)
        assertNull(store.ticket(1))
    }
}
