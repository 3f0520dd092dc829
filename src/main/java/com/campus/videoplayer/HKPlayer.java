/*
 * Connects to a networked video device through the HCNetSDK library, shows its live picture on a
 * SurfaceView through the PlayM4 Player, and can switch channels, save JPEG snapshots and shut
 * everything down. The expected order is initeSdk, then hkParam to replace the constructor
 * defaults, then login_hk and preview_hk. stopPlay, loginout and Cleanup undo those steps, and
 * destroyPlayer runs the three in that order. The methods share state through integer handles that
 * hold -1 when nothing is open: userId from login, realPlayHandle from preview and playPort from
 * the player. Most methods test these handles before they act.
 */
package com.campus.videoplayer;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.hcnetsdk.jna.HCNetSDKJNAInstance;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_JPEGPARA;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;
import com.hikvision.netsdk.StdDataCallBack;

import org.MediaPlayer.PlayM4.Player;

public class HKPlayer {

    private final String tag = "DemoActivity";

    /**
     * Render target for the picture; preview_hk, processRealData and the surface callbacks all
     * pass its holder on.
     */
    SurfaceView surfaceView;

    /**
     * preview_hk trims this value and compares it with "1", so it must not be null once preview
     * starts.
     */
    String linkMode;

    /**
     * Set only by initeSdk, so Cleanup and the playback paths need initeSdk to have run first.
     */
    private Player player = null;

    /**
     * Connection settings that loginDevice and preview_hk read. The constructor fills in defaults
     * and hkParam overwrites them.
     */
    PDeviceInfo deviceConfig;
    private NET_DVR_DEVICEINFO_V30 deviceInfo = null;
    /**
     * Absolute device channel, worked out in preview_hk. setPreviewResolution and capatue_hk use
     * it, so it is still -1 if they run before any preview.
     */
    private int channel = -1;

    private int userId = -1;
    private int realPlayHandle = -1;
    private int sessionHandle = -1;
    private int playPort = -1;

    /**
     * Set by loginDevice from the login reply and read by preview_hk; both stay 0 when the device
     * reports no channels.
     */
    private int startChannel = 0;
    private int channelCount = 0;

    /**
     * A click applies setPreviewResolution to the current login and drops any exception.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                setPreviewResolution(userId);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Logs in with the address, port, user and password from deviceConfig. Returns the SDK login
     * id, or -1 on failure, and records the channel range as a side effect.
     */
    private int loginDevice() {
        int iLogID = -1;
        deviceInfo = new NET_DVR_DEVICEINFO_V30();
        if (deviceInfo == null) {
            return -1;
        }

        String ip = deviceConfig.getIp();
        String port = deviceConfig.getPort();
        String user = deviceConfig.getUser();
        String psd = deviceConfig.getPassword();

        // Integer.parseInt throws on a port that is not numeric; login_hk catches the exception.
        iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(ip,
                Integer.parseInt(port), user, psd, deviceInfo);

        if (iLogID < 0) {
            return -1;
        } else {
            // Analog channels take priority. For example, byStartChan 1 with byChanNum 4 gives
            // start 1 and count 4. With no analog channels, byIPChanNum 8 and byStartDChan 33 give
            // start 33 and a count forced to 1.
            if (deviceInfo.byChanNum > 0) {
                startChannel = deviceInfo.byStartChan;
                channelCount = deviceInfo.byChanNum;

            } else if (deviceInfo.byIPChanNum > 0) {
                startChannel = deviceInfo.byStartDChan;
                channelCount = 1;
            }
        }

        return iLogID;
    }

    /**
     * Reads the compression settings for this.channel, changes only byResolution, and writes the
     * block back. Reading first keeps every other field as the device has it.
     */
    private void setPreviewResolution(int iLogID) {
        if (iLogID >= 0) {
            NET_DVR_COMPRESSIONCFG_V30 res = new NET_DVR_COMPRESSIONCFG_V30();
            // 1040: get compression config
            if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(iLogID,
                    1040, this.channel, res)) {
            }
            res.struNetPara.byResolution = 1;
            // 1041: set compression config
            if (!HCNetSDK.getInstance().NET_DVR_SetDVRConfig(iLogID,
                    1041, this.channel, res)) {
            }
        }
    }

    private ExceptionCallBack createExceptionCallBack() {
        return new ExceptionCallBack() {
            public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
            }
        };
    }

    /**
     * Each block of stream data goes to processRealData with playType 1 and stream mode 0.
     */
    private StdDataCallBack createStdDataCallBack() {
        return new StdDataCallBack() {
            public void fStdDataCallback(int iHandle, int iDataType,
                    byte[] pDataBuffer, int iDataSize) {
                processRealData(1, iDataType, pDataBuffer, iDataSize, 0);
            }
        };
    }

    /**
     * Releases the player port and then the SDK itself. It must come after stopPlay and loginout,
     * because they still call into the SDK.
     */
    public void Cleanup() {
        player.freePort(playPort);
        playPort = -1;

        HCNetSDK.getInstance().NET_DVR_Cleanup();
    }

    /**
     * Saves a JPEG from the current login and channel to fileName. Returns -1 only when the SDK
     * reports failure; any other outcome, including a caught exception, returns 1.
     */
    public int capatue_hk(String fileName) {
        try {
            NET_DVR_JPEGPARA jpegpara = new NET_DVR_JPEGPARA();
            if (HCNetSDK.getInstance().NET_DVR_CaptureJPEGPicture(userId,
                    channel, jpegpara, fileName)) {

            } else {
                return -1;

            }
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * preview_hk works out the channel again from the stored chanelid, so stopping first lets the
     * new channel take effect. Always returns 1.
     */
    public int changeChanle(int channeid, int streamType) {
        try {
            deviceConfig.setChanelid(channeid);
            stopPlay();
            preview_hk(streamType);
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * The order matters: preview stops before logout, and SDK cleanup runs last.
     */
    public void destroyPlayer() {
        try {
            stopPlay();
            loginout();
            Cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Must run before login_hk, because loginDevice reads these values at login time. A videotype
     * of "DVR" selects the analog channel branch in preview_hk.
     */
    public void hkParam(String ip, String port, String username,
            String password, int channeid, String videotype) {
        try {
            deviceConfig.setIp(ip);
            deviceConfig.setPort(port); // 默认8000端口
            deviceConfig.setUser(username);
            deviceConfig.setPassword(password);
            deviceConfig.setChanelid(channeid); // 默认传输第一通道的数据
            deviceConfig.setVideodevicetype(videotype);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the SDK, turns on logging to a file and gets the Player instance. Returns false if
     * the SDK init fails or no player is returned.
     */
    public boolean initeSdk() {
        if (HCNetSDK.getInstance().NET_DVR_Init()) {
            // 保存SDK日志 To save the SDK log
            // 设置日志路径
            HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/",
                    true);
            player = Player.getInstance();
            if (player == null) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Works as a toggle. With no login, it logs in and registers the exception callback; with a
     * login, it logs out. Returns -1 on the first failed step and 1 otherwise. If callback
     * registration fails, userId still keeps the new login.
     */
    public int login_hk() {
        try {
            if (userId < 0) {
                userId = loginDevice();
                if (userId < 0) {
                    return -1;
                }
                ExceptionCallBack oexceptionCbf = createExceptionCallBack();
                if (oexceptionCbf == null) {
                    return -1;
                }

                if (!HCNetSDK.getInstance()
                        .NET_DVR_SetExceptionCallBack(oexceptionCbf)) {
                    return -1;
                }
            } else {
                if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(userId)) {
                    return -1;
                }
                userId = -1;
            }
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * userId is cleared only when logout succeeds, so a failed logout leaves the handle in place
     * for another attempt.
     */
    public void loginout() {
        try {
            if (HCNetSDK.getInstance().NET_DVR_Logout_V30(userId)) {
                userId = -1;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Also a toggle: if a preview is already running, it stops it. Otherwise it needs a login,
     * works out the channel, and starts live play into the surface.
     */
    public void preview_hk(int streamType) {
        try {
            if (userId < 0) {
                return;
            }
            if (realPlayHandle < 0) {
                if (sessionHandle < 0) {
                    StdDataCallBack fRealDataCbf = createStdDataCallBack();
                    if (fRealDataCbf == null) {
                        return;
                    }
                    // The channel number is relative and starts at 1. For example, a DVR with
                    // startChannel 1 and chanelid 2 gives channel 2. Another device whose IP
                    // config reports dwStartDChan 33 gives 33 for chanelid 1.
                    if ("DVR".equals(deviceConfig.getVideodevicetype())) {
                        if (channelCount > 0) {
                            channel = startChannel + deviceConfig.getChanelid()
                                    - 1;
                        } else {
                            channel = deviceConfig.getChanelid();
                        }

                    } else {
                        NET_DVR_IPPARACFG_V40 ipParaCfgV40 = new NET_DVR_IPPARACFG_V40();
                        // 1062: get IP channel config
                        HCNetSDK.getInstance().NET_DVR_GetDVRConfig(userId,
                                1062, 0,
                                ipParaCfgV40);
                        if (ipParaCfgV40.dwDChanNum > 0) {
                            channel = ipParaCfgV40.dwStartDChan
                                    + deviceConfig.getChanelid() - 1;
                        } else {
                            channel = deviceConfig.getChanelid();
                        }
                    }
                    // A result of zero or below, such as chanelid 0 on a device with no channel
                    // count, becomes channel 1.
                    if (channel <= 0) {
                        channel = 1;
                    }

                    NET_DVR_CLIENTINFO clientInfo = new NET_DVR_CLIENTINFO();
                    clientInfo.lChannel = channel;
                    if ("1".equals(linkMode.trim())) {
                        clientInfo.lLinkMode = 0x80000000;
                    } else {
                        clientInfo.lLinkMode = 0;
                    }
                    clientInfo.sMultiCastIP = null;

                    NET_DVR_PREVIEWINFO previewInfo = new NET_DVR_PREVIEWINFO();
                    previewInfo.lChannel = channel;
                    previewInfo.dwStreamType = streamType;
                    previewInfo.bBlocked = 1;

                    // The surface holder is the render target, and the third argument is null, so
                    // no StdDataCallBack is attached to this preview.
                    previewInfo.hHwnd = surfaceView.getHolder();

                    realPlayHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(
                            userId, previewInfo, null);

                    if (realPlayHandle < 0) {
                        return;
                    } else {
                        // Recording the port lets the surface callbacks rebind the window. Setting
                        // rendered here keeps processRealData from applying the private-data
                        // setting a second time.
                        playPort = player.getPort();

                        realPlayerIndex = HCNetSDKJNAInstance.getInstance()
                                .NET_DVR_GetRealPlayerIndex(realPlayHandle);
                        rendered = player.renderPrivateData(realPlayerIndex,
                                2, 0);
                    }
                }
            } else {
                stopPlay();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Private-data rendering is applied once per preview, and rendered records whether that has
     * happened.
     */
    private int realPlayerIndex = -1;
    private boolean rendered = false;

    /**
     * Data type 1 opens playback: it takes a port, sets the stream mode and key, opens the stream
     * with a 2 * 1024 * 1024 = 2,097,152-byte buffer, and starts play on the surface. A type 1
     * block arriving while a port is already open is ignored. Every other type goes to inputData
     * on the current port.
     */
    public void processRealData(int playType, int iDataType,
            byte[] pDataBuffer, int iDataSize, int iStreamMode) {
        if (1 == iDataType) {
            if (playPort >= 0) {
                return;
            }
            this.playPort = player.getPort();
            if (this.playPort == -1) {
                return;
            }
            if (iDataSize > 0) {
                if (!player.setStreamOpenMode(this.playPort, iStreamMode)) {
                    return;
                }
                if (!player.setSecretKey(
                        this.playPort,
                        1,
                        "REPLACE_WITH_KEY".getBytes(),
                        128)) {
                    return;
                }
                if (!player.openStream(this.playPort, pDataBuffer, iDataSize,
                        2 * 1024 * 1024)) {
                    return;
                }
                if (!rendered) {
                    realPlayerIndex = HCNetSDKJNAInstance.getInstance()
                            .NET_DVR_GetRealPlayerIndex(realPlayHandle);
                    rendered = player.renderPrivateData(realPlayerIndex,
                            2, 0);
                }
                if (!player.play(this.playPort, surfaceView.getHolder())) {
                    return;
                }
            } else {
                return;
            }
        } else {
            if (!player.inputData(this.playPort, pDataBuffer, iDataSize)) {
                return;
            }
        }
    }

    /**
     * The handles are cleared only after a confirmed stop. A failed stop leaves realPlayHandle
     * set, so the next preview_hk call tries to stop again.
     */
    public void stopPlay() {
        if (realPlayHandle >= 0) {
            if (HCNetSDK.getInstance().NET_DVR_StopRealPlay(realPlayHandle)) {
                playPort = -1;
                realPlayHandle = -1;
            }
        }
    }

    /**
     * Moves the player's output to the surface's current holder, but only while the surface is
     * valid.
     */
    public void surfaceChanged() {

        Surface surface = surfaceView.getHolder().getSurface();
        boolean isValid = surface.isValid();
        if (player != null && true == isValid) {
            if (!player.setVideoWindow(playPort, 0, surfaceView.getHolder())) {
                return;
            }
        }
    }

    /**
     * When playback already has a port, points the player at the newly created surface.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (-1 != playPort) {
            Surface surface = holder.getSurface();
            boolean isValid = surface.isValid();
            if (player != null && true == isValid) {
                if (!player.setVideoWindow(playPort, 0, holder)) {
                    return;
                }
            }
        }
    }

    /**
     * Detaches the player window by passing a null holder while the surface is still valid.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (-1 != playPort) {
            boolean isValid = holder.getSurface().isValid();
            if (player != null && true == isValid) {
                if (!player.setVideoWindow(playPort, 0, null)) {

                }
            }
        }
    }

    /**
     * Fills deviceConfig with fixed default connection values and channel 1, which hkParam can
     * replace before login.
     */
    public HKPlayer(SurfaceView surfaceView, String linkMode) {
        super();
        this.surfaceView = surfaceView;
        deviceConfig = new PDeviceInfo();
        deviceConfig.setIp("192.168.1.199");
        deviceConfig.setPort("8000"); // 默认8000端口
        deviceConfig.setUser("admin");
        deviceConfig.setPassword("12345");
        deviceConfig.setChanelid(1); // 默认传输第一通道的数据
        this.linkMode = linkMode;
    }
}
