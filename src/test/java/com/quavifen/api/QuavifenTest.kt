package com.quavifen.api

import android.os.Looper
import com.mo.kosaf.server.AppServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class QuavifenTest {
    private lateinit var queue: String
    private val events = mutableListOf<Quavifen.EvnetCode>()

    @Before
    fun setUp() {
        queue = AppServer.shared().url() + "/ts.wseq"
        Property.setDefault(Property("", "", queue))
    }

    private fun ask(query: String) = URL("$queue?$query").readText()

    private fun awaitFinal(): Quavifen.EvnetCode {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end && events.none { !it.isContinue }) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return events.last()
    }

    @Test
    fun waitsWhileTheQueueIsFullAndEntersWhenAPlaceIsFree() {
        ask("opcode=setLimit&sid=svc&aid=full&limit=1")
        val other = ask("opcode=getTicket&sid=svc&aid=full").substringAfter("key=").substringBefore("&")
        var waiting: ContinueData? = null
        Quavifen.BEGIN("svc", "full", null) { quavifen, code ->
            events.add(code)
            if (code == Quavifen.EvnetCode.Continue && waiting == null) {
                waiting = quavifen.continueData
                ask("opcode=complete&sid=svc&aid=full&key=$other")
            }
        }
        assertEquals(Quavifen.EvnetCode.Success, awaitFinal())
        assertEquals(Quavifen.EvnetCode.Continue, events.first())
        assertEquals(0, waiting!!.currentWaitCount)
        Quavifen.END()
    }

    @Test
    fun stoppingTheWaitEndsWithUserStop() {
        ask("opcode=setLimit&sid=svc&aid=stop&limit=0")
        Quavifen.BEGIN("svc", "stop", null) { quavifen, code ->
            events.add(code)
            if (code == Quavifen.EvnetCode.Continue) quavifen.StopContinue()
        }
        assertEquals(Quavifen.EvnetCode.UserStop, awaitFinal())
        assertTrue(events.last().isStop)
    }

    @Test
    fun anUnreachableServerLetsTheUserThrough() {
        val stopped = AppServer(0).also { it.stop() }
        Property.setDefault(Property("", "", stopped.url() + "/ts.wseq"))
        Quavifen.BEGIN("svc", "down", null) { _, code -> events.add(code) }
        assertEquals(Quavifen.EvnetCode.ErrorBypass, awaitFinal())
        assertTrue(events.last().isSuccess)
    }
}
