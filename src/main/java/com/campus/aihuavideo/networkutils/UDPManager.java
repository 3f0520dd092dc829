/*
 * Keeps one UDPDiscovery per in-network address from the latest list and answers from ACache
 * whether a given host is currently reachable. checkInner replaces every running probe with new
 * ones for the comma-separated list, and close stops all probes and drops the singleton so the
 * next getInstance starts empty.
 */
package com.campus.aihuavideo.networkutils;

import android.text.TextUtils;

import com.campus.application.MyApplication;
import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.RegularTools;

import java.util.ArrayList;
import java.util.List;

public class UDPManager {
    private List<UDPDiscovery> discoveries = new ArrayList<>();
    public static UDPManager instance = null;
    /**
     * Must match the value UDPDiscovery.setResult stores for a reachable host.
     */
    public static final String ISINNER = "1";

    public static UDPManager getInstance() {
        if (instance == null) {
            synchronized (UDPManager.class) {
                instance = new UDPManager();
            }
        }
        return instance;
    }

    public static boolean isInner(String host) {
        ACache aCache = ACache.get(MyApplication.getInstance());
        String inner = aCache.getAsString(host);
        return ISINNER.equals(inner);
    }

    /**
     * setResult with step 1 removes each host's cache entry so isInner turns false at once, and
     * close(1) then stops the probe and cancels its recheck.
     */
    private void clearDiscoveries() {
        if (!ListUtils.isEmpty(discoveries)) {
            for (UDPDiscovery discovery : discoveries) {
                discovery.setResult(false, 1);
                discovery.close(1);
            }
            discoveries.clear();
        }
    }

    public void checkInner(String host) {
        clearDiscoveries();
        if (!TextUtils.isEmpty(host)) {
            // Empty pieces from doubled commas, e.g. the middle of a,,b, are skipped, as are
            // entries that RegularTools.isIPAddr rejects.
            String[] innerIps = host.split(",");
            for (int i = 0; i < innerIps.length; i++) {
                if (!TextUtils.isEmpty(innerIps[i]))
                    if (RegularTools.isIPAddr(innerIps[i])) {
                        UDPDiscovery discovery = new UDPDiscovery(MyApplication.getInstance(), innerIps[i]);
                        discoveries.add(discovery);
                        discovery.checkNet();
                    }
            }
        }
    }

    public void close() {
        clearDiscoveries();
        instance = null;
    }
}
