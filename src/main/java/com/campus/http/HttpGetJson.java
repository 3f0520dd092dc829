/*
 * Fetches a response body as a string and returns "" on a non-200 status or on any failure.
 * getJson2 uses HttpURLConnection directly, routed through APNManager's proxy when that reports a
 * wap network. getJson delegates to HttpBase.HttpGet.
 */
package com.campus.http;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 功能:用来处理Http get获取Json
 */
public class HttpGetJson {
	public HttpGetJson(){}
	
	public String getJson2(String url,Context context)
	{
		BufferedReader reader = null;
		StringBuffer sBuffer = new StringBuffer();
		String inputLine ="";
		HttpURLConnection conn = null;
		InputStreamReader instr = null;
		APNManager mManager= new APNManager(context);
		URL getUrl;
			
		try {		
			getUrl = new URL(url);
			if (mManager.isWapNetwork()){				
				conn = (HttpURLConnection) getUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(mManager.getProxy(),Integer.valueOf(mManager.getProxyPort()).intValue())));
			}else
				conn = (HttpURLConnection) getUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			// getResponseMessage already sends the request, so the status check below reads the
			// same response.
			Log.i("HttpGetJson", conn.getResponseMessage());
			if (conn.getResponseCode()!=200) return "";
			instr = new InputStreamReader(conn.getInputStream());
			reader = new BufferedReader(instr);
			
			while ((inputLine = reader.readLine()) != null) {
				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line.
				sBuffer.append( inputLine);
			}
			return sBuffer.toString();
		} catch (Exception e) {
			Log.i("HttpGetJson", "getJson erro");
			return "";
		} finally {
			if (conn != null){
				conn.disconnect();
			}
			if (instr != null) {
				try {
					instr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public String getJson(String url,Context context)
	{
		String _son="";
		try {			
			HttpResponseResult httpResponse=new HttpBase().HttpGet(url, context);
			// HttpGet returns null on failure; the resulting NullPointerException is caught, so
			// the method still returns "".
			if(httpResponse.getStatusCode()==200)
				_son= httpResponse.getReturnStr();
						
		} catch (Exception e) {
		}
		return _son;
	}
}
