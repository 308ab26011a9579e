/*
 * Records three calls into a finished one-minute window. It checks that they come back as one
 * upload event per name, with totals, errors, costs and samples. It then locks, unlocks and
 * deletes them by event id.
 */
package com.brirafen.dynetlib.db.controller

import org.robolectric.RuntimeEnvironment
import com.brirafen.dynetlib.bean.db.MonitorVo
import com.brirafen.dynetlib.monitor.DyMonitor
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MonitorControllerTest {

    /**
     * Passes cost as all three cost values and start + cost as the end time; a positive error also
     * sets HttpError.
     */
    private fun vo(id: String, url: String, start: Long, cost: Long, error: Int) =
        MonitorVo(id, url, "t$id", id, 1, error, cost, cost, cost, start, start + cost, if (error > 0) "HttpError" else "", 0)

    @Test
    fun finishedWindowIsUploadedAsOneEventThenLockedUnlockedAndDeleted() {
        DyMonitor.instance.mContext = RuntimeEnvironment.getApplication()
        // Starting five minutes back, the 60-second windows are already closed.
        val start = System.currentTimeMillis() - 5 * 60_000L
        // The controller keeps its DAO across tests in this JVM: drop what earlier tests recorded.
        MonitorController.delete(System.currentTimeMillis())
        MonitorController.insertMonitorVo(vo("a", "/User/Login", start, 10, 0), 60_000)
        MonitorController.insertMonitorVo(vo("b", "/User/Login", start + 1, 30, 1), 60_000)
        MonitorController.insertMonitorVo(vo("c", "/Station/X", start + 2, 5, 0), 60_000)

        val events = MonitorController.needUploadMonitorEvents!!
        // The two /User/Login calls merge into one event and /Station/X forms the other; both
        // carry the first call's id, a.
        assertEquals(2, events.size)
        assertEquals(setOf("a"), events.map { it.EventId }.toSet())
        val login = Gson().toJsonTree(events.first { it.Name == "/User/Login" }).asJsonObject
        assertEquals(2, login["Total"].asInt)
        assertEquals(1, login["Errors"].asInt)
        // Cost sums 10 + 30 = 40, MinCost is 10, and Errors counts only b.
        assertEquals(40, login["Cost"].asInt)
        assertEquals(10, login["MinCost"].asInt)
        assertEquals(2, events.first { it.Name == "/User/Login" }.Samples.size)

        MonitorController.lockMonitorUpflag("a", 1)
        // Locked events under a are left out of the upload list.
        assertNull(MonitorController.needUploadMonitorEvents)
        MonitorController.unlockMonitorUpflag()
        // After unlocking, the event shows one lock so far.
        assertEquals(1, MonitorController.needUploadMonitorEvents!!.first().lockNum)
        MonitorController.delete("a")
        assertNull(MonitorController.needUploadMonitorEvents)
    }
}
