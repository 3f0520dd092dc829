// Stand-in for Espressif ESPTouch (com.espressif.iot.esptouch.EsptouchTask): SmartConfig broadcasts the Wi-Fi
// settings for ESP devices to pick up. No device is here to answer, so a run finds none: it returns at once with
// one result that is not a success (no BSSID), cancelled if the task was interrupted, and tells the listener
// of no device (it is told only of devices found).
package com.espressif.iot.esptouch;

import android.content.Context;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    private final String apSsid;
    private final String apBssid;
    private volatile boolean interrupted;
    private IEsptouchListener listener;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        this.apSsid = apSsid;
        this.apBssid = apBssid;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    @Override
    public boolean isCancelled() {
        return interrupted;
    }

    @Override
    public IEsptouchResult executeForResult() {
        return executeForResults(1).get(0);
    }

    /** The list always holds at least one result; here exactly one, not a success. */
    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        // The expected count is ignored here, while the real task keeps listening until that many
        // devices answer or it times out.
        List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
        results.add(new NoDeviceResult(interrupted));
        return results;
    }

    private static final class NoDeviceResult implements IEsptouchResult {
        private final boolean cancelled;

        NoDeviceResult(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public boolean isSuc() {
            return false;
        }

        @Override
        public String getBssid() {
            return null;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public InetAddress getInetAddress() {
            return null;
        }
    }
}
