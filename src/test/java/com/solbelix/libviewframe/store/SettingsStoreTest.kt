/*
 * Checks the SettingsStore defaults (text zoom 100, empty account book id) and that writes persist
 * in the "sp_settings" preferences file. It also checks that they are read back through the store,
 * including the user-protocol flag.
 */
package com.solbelix.libviewframe.store

import android.content.Context
import com.solbelix.libbasic.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SettingsStoreTest {
    @Test
    fun valuesPersistInSpSettings() {
        assertEquals(100, SettingsStore.webTextZoom)
        assertEquals("", SettingsStore.getAccountBookId())
        SettingsStore.webTextZoom = 120
        SettingsStore.saveAccountBookId("b7")
        SettingsStore.saveReadUserProtocol()

        // Reads the file directly, so the zoom is proven stored under "key_web_text_zoom" and not
        // only held in memory; the 0 default would expose a missing key.
        val sp = RuntimeEnvironment.getApplication().getSharedPreferences("sp_settings", Context.MODE_PRIVATE)
        assertEquals(120, sp.getInt("key_web_text_zoom", 0))
        assertEquals(120, SettingsStore.webTextZoom)
        assertEquals("b7", SettingsStore.getAccountBookId())
        assertEquals(true, SettingsStore.isReadUserProtocol())
    }
}
