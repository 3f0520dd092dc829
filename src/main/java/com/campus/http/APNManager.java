package com.campus.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

/**
 * 判断当前接入点是否为wap(移动网络且设置了代理),并给出代理地址和端口
 */
public class APNManager {

	private String proxy = "";
	private String proxyPort = "";
	private boolean wap = false;

	public APNManager(Context context) {
		// Counts as wap only when the active network is mobile and a non-empty default proxy host
		// exists. Otherwise wap stays false and proxy and proxyPort stay empty.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String host = Proxy.getDefaultHost();
			if (host != null && host.length() > 0) {
				proxy = host;
				proxyPort = String.valueOf(Proxy.getDefaultPort());
				wap = true;
			}
		}
	}

	public boolean isWapNetwork() {
		return wap;
	}

	public String getProxy() {
		return proxy;
	}

	public String getProxyPort() {
		return proxyPort;
	}
}
