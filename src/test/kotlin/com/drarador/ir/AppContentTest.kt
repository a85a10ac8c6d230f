/*
 * Tests AppContentViewModel's manual update check and the dismissal choices of its update and
 * popup dialogs, against the versions and popups in ShopRule's store. Each test builds a view
 * model on the test Application, starts a check, waits on the relevant state, and reads the
 * offered version, the manual-check message or the current popup. A second view model built
 * afterwards shows which dismissal choices carry over to a new start.
 */
package com.drarador.ir

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.drarador.ir.viewmodel.AppContentViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AppContentViewModel's manual update check and the opt-outs of its dialogs, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppContentTest {
    @get:Rule val shop = ShopRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val store get() = shop.server.store

    @Test
    fun manualCheckOffersTheNewerVersionOrSaysUpToDate() {
        // Even with showAsPopup turned off on the newest version, the manual check still offers it
        // as version code 41.
        store.versions.last().showAsPopup = false
        val vm = AppContentViewModel(app)
        vm.checkUpdateManual()
        idleUntil { vm.showOptionalUpdate.value != null }
        assertEquals(41, vm.showOptionalUpdate.value!!.versionCode)
        // With every version above 40 removed, the same check reports the up-to-date message and
        // offers nothing.
        store.versions.removeAll { it.code > 40 }
        vm.checkUpdateManual()
        idleUntil { vm.manualCheckResult.value != null }
        assertEquals("برنامه شما بروز است", vm.manualCheckResult.value)
    }

    @Test
    fun dontShowAgainKeepsTheUpdateAndThePopupAwayAtTheNextStart() {
        val first = AppContentViewModel(app)
        first.checkAppStatus(null)
        idleUntil { first.showOptionalUpdate.value != null && first.currentPopupNotification.value != null }
        first.dismissOptionalUpdate(dontShowAgain = true)
        first.dismissCurrentPopup(null, markAsRead = false, dontShowAgain = true)
        // After the first popup is dismissed, popup 2 becomes current.
        assertEquals(2, first.currentPopupNotification.value!!.id)

        val next = AppContentViewModel(app)
        next.checkAppStatus(null)
        idleUntil { next.currentPopupNotification.value != null }
        assertEquals(2, next.currentPopupNotification.value!!.id)
        // A fresh view model still shows popup 2 but no optional update, so only what was marked
        // dontShowAgain stays away.
        assertNull(next.showOptionalUpdate.value)
        next.dismissCurrentPopup(null, markAsRead = false, dontShowAgain = false)
        assertNull(next.currentPopupNotification.value) // the deactivated popup 4 is not shown

    }
}
