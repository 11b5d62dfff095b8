/*
 * Runs periodic WebRTC stats collection and marks some reports for raw reporting. Each timer tick
 * moves onto the executor, computes the raw-report flag from the elapsed tick time, advances that
 * time by `interval`, and asks the current PeerConnection for stats with this task as the
 * callback. The delivered report goes back through the executor to `onNewStats`, together with the
 * flag and the count of flagged ticks. The mutable counters are only changed inside executor
 * tasks.
 */
package com.sinch.android.rtc.internal.client.calling.peerconnection

import java.util.TimerTask
import java.util.concurrent.ScheduledExecutorService
import org.webrtc.PeerConnection
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport

internal class StatsTimerTask(
    private val executor: ScheduledExecutorService,
    private val interval: Long,
    private val regularCallReporterStatsInterval: Long,
    private val isClosing: () -> Boolean,
    private val isError: () -> Boolean,
    private val peerConnectionInstance: () -> PeerConnectionInstanceImpl?,
    private val onNewStats: (statsReport: RTCStatsReport, noLowPrioStats: Boolean, initialCallReportStatsBursts: Int) -> Unit,
    private val callReportStatsIntervalAtCallStartMs: Long = CALL_REPORT_STATS_INTERVAL_AT_CALL_START_MS,
    private val callReportStatsIncreasedTriggersNum: Int = CALL_REPORT_STATS_INCREASED_TRIGGERS_NUM
) : TimerTask(), RTCStatsCollectorCallback {

    companion object {
        const val CALL_REPORT_STATS_INTERVAL_AT_CALL_START_MS = 2000L
        const val CALL_REPORT_STATS_INCREASED_TRIGGERS_NUM = 10
    }

    /**
     * Checks closing twice: before posting, so nothing is queued, and again when the command runs,
     * because closing may begin while it waits in the executor.
     */
    private fun executeIfNotClosing(command: Runnable) {
        if (!isClosing()) {
            executor.execute {
                if (!isClosing()) {
                    command.run()
                }
            }
        }
    }

    /**
     * Elapsed tick time in ms. It starts at zero and grows by `interval` only on ticks that pass
     * the null and error checks.
     */
    private var currentInterval: Long = 0
    private var shouldReportRawStats: Boolean = false
    private var initialCallReportStatsBursts: Int = 0

    /**
     * Worked example: with interval 1000, start interval 2000 and 10 triggers, the ticks at 0,
     * 2000, … 18000 are flagged, giving 10 bursts. The offset is then 20000. With a regular
     * interval of 10000, the ticks at 20000 and 30000 are flagged, while 19000 gives -1000 and is
     * not.
     */
    private fun shouldReportRawStats(): Boolean {
        return if (initialCallReportStatsBursts >= callReportStatsIncreasedTriggersNum) {
            val afterStartTimerInterval = callReportStatsIntervalAtCallStartMs * callReportStatsIncreasedTriggersNum
            ((currentInterval - afterStartTimerInterval) % regularCallReporterStatsInterval == 0L)
        } else {
            currentInterval % callReportStatsIntervalAtCallStartMs == 0L
        }
    }

    override fun onStatsDelivered(report: RTCStatsReport) {
        executeIfNotClosing(Runnable {
            onNewStats.invoke(report, shouldReportRawStats, initialCallReportStatsBursts)
        })
    }

    override fun run() {
        executeIfNotClosing(Runnable {
            val instance: PeerConnectionInstanceImpl = peerConnectionInstance() ?: return@Runnable
            instance.peerConnection ?: return@Runnable
            if (!isError()) {
                // The flag is kept in the field so that onStatsDelivered, which runs later on the
                // executor, reads the decision made on a tick.
                shouldReportRawStats = shouldReportRawStats()
                if (shouldReportRawStats) {
                    initialCallReportStatsBursts++
                }
                currentInterval = currentInterval + interval
                val currentInstance: PeerConnectionInstanceImpl = peerConnectionInstance() ?: return@Runnable
                val peerConnection: PeerConnection = currentInstance.peerConnection ?: return@Runnable
                peerConnection.getStats(this@StatsTimerTask)
            }
        })
    }
}
