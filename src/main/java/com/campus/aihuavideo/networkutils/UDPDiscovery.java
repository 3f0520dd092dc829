/*
 * Probes one host over UDP in a repeating cycle and records in ACache whether it answered.
 * checkNet starts a worker that gives up at once if NetworkControl.isWifi is false; otherwise it
 * opens a socket, sends a timestamp to the host and starts UdpReceiveThread. Whichever path ends
 * the attempt calls setResult. That call writes or removes the cache entry keyed by the host,
 * releases the socket and executor, and posts message 0 so checkNet runs again after
 * checkIntervalMs. close(1) breaks the cycle by setting stopped and removing that pending message.
 */
package com.campus.aihuavideo.networkutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.utils.udp.UdpClientSocket;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 每分钟通过UDP探测一次地址是否在内网可达，结果存入缓存
 */
public class UDPDiscovery {
    private UdpClientSocket udpSocket; //socket
    private ScheduledExecutorService executor;
    private String host = ""; //探测地址
    private final long checkIntervalMs = 60 * 1000L; //60s
    private final int port = 40006; //udp协议端口
    private final int socketTimeout = 300; //300ms探测网络
    private final int maxRetries = 3; //最多3次
    private Handler handler;
    private Context context;
    /**
     * Volatile because close(1) can run on a different thread from the one reading it in
     * setResult; checkNet clears it so a restarted probe keeps rescheduling.
     */
    private volatile boolean stopped = false;

    public UDPDiscovery(Context context, final String host) {
        // Created without a Looper argument, so it binds to the constructing thread's Looper, and
        // every rescheduled checkNet runs on that thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        checkNet();
                        break;
                }
            }
        };
        this.context = context;
        this.host = host;
    }

    public void checkNet() {
        stopped = false;
        if (!TextUtils.isEmpty(host)) {
            executor = new ScheduledThreadPoolExecutor(1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkControl.isWifi(context)) {
                        setResult(false, 0);
                        return;
                    }
                    if (udpSocket == null) {
                        boolean connecting = false;
                        boolean isFirst = true;
                        // Retries socket creation every 500 ms with no limit, making the first
                        // attempt without waiting, so the worker stays here until a socket opens.
                        while (!connecting) {
                            try {
                                if (!isFirst)
                                    Thread.sleep(500);
                                udpSocket = new UdpClientSocket(
                                        port,
                                        socketTimeout);
                                connecting = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            isFirst = false;
                        }
                    }
                    try {
                        // Sends the current time as a yyyyMMddHHmmss string; the reply's content
                        // is never compared with it, and only whether the reply is empty matters.
                        udpSocket.send(
                                host,
                                port,
                                Utils.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss").getBytes());
                        new UdpReceiveThread().start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        setResult(false, 0);
                    }
                }
            });
        }
    }

    private class UdpReceiveThread extends Thread {
        int attemps = 0;

        public void run() {
            try {
                // Makes up to maxRetries receives. A non-empty reply marks the host reachable and
                // sets attemps to the limit to leave the loop, while an empty result on the third
                // attempt marks it unreachable.
                while (attemps < maxRetries) {
                    attemps++;
                    String receive = udpSocket.receiveWithTimeOutFlag();
                    if (!TextUtils.isEmpty(receive)) {
                        setResult(true, 0);
                        attemps = maxRetries;
                        interrupt();
                    } else if (TextUtils.isEmpty(receive) && attemps >= maxRetries) {
                        setResult(false, 0);
                        attemps = maxRetries;
                        interrupt();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                setResult(false, 0);
            } finally {
                interrupt();
                close(0);
            }
        }
    }

    /**
     * 关闭操作
     */
    public void close(int isStop) {
        try {
            // isStop 1 is a permanent stop that also cancels the pending recheck, while 0 only
            // releases the socket and executor between cycles.
            if (isStop == 1)
                stopped = true;
            if (udpSocket != null) {
                udpSocket.close();
                udpSocket = null;
            }
            if (executor != null)
                executor.shutdownNow();
            if (isStop == 1)
                handler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存结果，并安排下一次探测
     *
     * @param result
     * @param step
     */
    public void setResult(final boolean result, int step) {
        if (result) {
            ACache.get(context).put(host, "1");
        } else {
            ACache.get(context).remove(host);
        }
        // step 0 ends a probe cycle and schedules the next one unless stopped; UDPManager passes 1
        // to update the cache only, without closing or rescheduling.
        if (step == 0) {
            close(0);
            if (!stopped)
                handler.sendEmptyMessageDelayed(0, checkIntervalMs);
        }
    }
}
