/*
 * Sends the app's HTTP requests in two ways. HttpGet and HttpPost use one Apache DefaultHttpClient
 * per instance, built in the constructor with UTF-8 content charset, redirects and fixed timeouts.
 * Before sending, they may set a proxy on that client's shared parameters, and it stays for every
 * later request on the same instance. post builds a multipart/form-data upload by hand on
 * HttpURLConnection, putting plain parameters in the query string and files in the body.
 * GetNetType sorts the active network into a NetType for HttpGet.
 */
package com.campus.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 功能:用来处理Http请求
 */
public class HttpBase
{
	private HttpParams params = new BasicHttpParams();
	/**
	 * Static, so one value is shared by every HttpBase instance; SetCookie writes it.
	 */
	private static String cookie;
	private HttpClient client;
	
	public HttpBase()
	{
		params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		// Both the connect and read timeouts start at 200000 ms; HttpPost later lowers the connect
		// timeout on these same parameters.
		HttpConnectionParams.setConnectionTimeout(params, 200000);
		HttpConnectionParams.setSoTimeout(params, 200000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, true);
        HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2)");
        // client.getParams() returns this params object, so changes made in HttpGet and HttpPost
        // last beyond a single request.
        client = new DefaultHttpClient(params);
	}

	public HttpResponseResult HttpGet(String url,Context curContext)
	{ 
		HttpGet httpGet = new HttpGet(url);
		// A null NetType (no connectivity service or no active network) skips proxy setup, and the
		// request is still attempted.
		NetType nettype= GetNetType(curContext);		
		if(nettype!=null){
			// Only a mobile connection with a system proxy host is marked wap; Wi-Fi and other
			// types go direct. The proxy is never removed from the client, so it also applies to
			// later requests on this instance.
			if(nettype.isWap()){
				HttpHost proxy= new HttpHost(nettype.getProxy(),nettype.getPort());
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
		
		HttpResponse response = null;
		try
		{
			response = client.execute(httpGet);
			return new HttpResponseResult(response);
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Every failure, including network errors, returns null, so callers must check the result
		// before reading it.
		return null;
	}
	
	public HttpResponseResult HttpPost(String posturl,List<NameValuePair> nvps,Context curContext)
	{
		HttpPost httpPost = new HttpPost(posturl);
		HttpResponse response = null;
		
		try			
		{
			// Form fields are sent URL-encoded in the body; the body is built inside the try, so
			// an encoding error also ends in null.
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF8"));
			APNManager mManager=new APNManager(curContext);
			if (mManager.isWapNetwork()){
				// A proxy port that is not a number makes Integer.valueOf throw, and the generic
				// catch turns that into a null result.
				HttpHost proxy= new HttpHost(mManager.getProxy(),Integer.valueOf(mManager.getProxyPort()));
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}		
			// This is the same key that HttpConnectionParams uses for the connect timeout. After
			// any POST, GETs on this instance also connect with 15 s instead of 200 s.
			client.getParams().setParameter("http.connection.timeout", 15000);
			response = client.execute(httpPost);
			return new HttpResponseResult(response);
		} 
		catch (ClientProtocolException e) 
		{ 
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 功能:获得当前网络类型:wap接入还是net接入 
	 */
	public NetType GetNetType(Context curContext){
		NetType mNetType = new NetType();
		ConnectivityManager manager = (ConnectivityManager) curContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager == null) {
			return null;
		}

		NetworkInfo networkinfo = manager.getActiveNetworkInfo();

		if (networkinfo == null) {
			return null;
		}

		// The type name is compared without regard to case; a type other than WIFI or MOBILE
		// yields a NetType with default values and wap false.
		String getperproxy = networkinfo.getTypeName();
		if (getperproxy.equalsIgnoreCase("WIFI")) {
			mNetType.setTypeName("WIFI");
		} else {
			if (getperproxy.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				// A null or empty default proxy host leaves the mobile network treated as direct.
				if (proxyHost != null && !proxyHost.equals("")) {
					mNetType.setProxy(proxyHost);
					mNetType.setPort(Proxy.getDefaultPort());
					mNetType.setWap(true);
				}
			}
		}
		return mNetType;
	}

	/**
	 *  功能:设置服务器返回的cookie
	 */
	public void SetCookie(String pCookie){
		cookie = pCookie;
	}
	
	/**
	 * 功能:发送http报文(包含文件)
	 */
	public String post(String getUrl,Map<String, String> params,Map<String, File> files) throws IOException {
		// A random UUID makes the boundary unlikely to appear inside the file bytes.
		String boundary = UUID.randomUUID().toString();// 边界标识随机生成
		String PREFIX = "--";
		String BOUNDARY = boundary;
		String LINE_END = "\r\n";
        
		String result = ""; 
        String Params_Url = "";
        String strUrl = getUrl; // 服务端处理的url

        if (params != null){
        	 String paramsname = "";
	         String paramsvalue = "";
	         // Names and values are URL encoded as UTF-8 before they are appended. For example, a=1 and b=2 give
	         // "&a=1&b=2".
	         for (Map.Entry<String, String> entry : params.entrySet()) {
	        	 paramsname = URLEncoder.encode(entry.getKey(), "UTF-8");// 获得参数属性名
	             paramsvalue = URLEncoder.encode(entry.getValue(), "UTF-8");
	             Params_Url = Params_Url + "&" + paramsname + "=" + paramsvalue;
	         }
        }
        // 第一个参数的&替换为?
        strUrl = strUrl + ((Params_Url != "" && !Params_Url.equals("") && strUrl != null && strUrl.indexOf("?") < 0) ? Params_Url.replaceFirst("&", "?") : Params_Url);

        // Example: "/up" with a=1 and b=2 becomes "/up?a=1&b=2". If the URL already has "?", the
        // parameters are appended unchanged, so "/up?k=v" becomes "/up?k=v&a=1&b=2".
        URL uri = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        conn.setReadTimeout(5 * 1000); // 读取超时
        conn.setConnectTimeout(10 * 1000);
        conn.setDoInput(true);// 允许输入
        conn.setDoOutput(true);// 允许输出
        conn.setUseCaches(false);// 不允许使用缓存
        conn.setRequestMethod("POST");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

        // The body holds one part per file, followed by the closing boundary; no text fields are
        // written into the body.
        DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
        // 发送文件数据
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet())
            {
                StringBuilder sb1 = new StringBuilder();
                sb1.append(PREFIX);
                sb1.append(BOUNDARY);
                sb1.append(LINE_END);
                // name是post中传参的键 filename是文件的名称
                sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getKey() + "\"" + LINE_END);
                sb1.append("Content-Type: application/octet-stream; charset=" + HTTP.UTF_8 + LINE_END);
                sb1.append(LINE_END);
                // Part headers are encoded with the platform default charset through getBytes().
                outStream.write(sb1.toString().getBytes());
                InputStream is = new FileInputStream(file.getValue());
                byte[] buffer = new byte[1024];
                int len = 0;
                // File bytes are copied 1 KB at a time; an IOException here propagates out of
                // post.
                while ((len = is.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                is.close();
                outStream.write(LINE_END.getBytes());
            }
        }
            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            // The closing delimiter is the boundary with "--" before and after it, which ends the
            // multipart body.
            outStream.write(end_data);
            outStream.flush();
            // 得到响应码
            int resCode = conn.getResponseCode();
            StringBuilder result1 = new StringBuilder();
            if (resCode == HttpURLConnection.HTTP_OK) {
            	InputStream in = conn.getInputStream();
                int ch;
                while ((ch = in.read()) != -1) {
                	// Each byte becomes one char with a value from 0 to 255, which is what lets
                	// the ISO-8859-1 step below restore the raw bytes.
                	result1.append((char) ch);
                }
            }
            outStream.close();
            conn.disconnect();
            result = result1.toString();
            // ISO-8859-1 maps each char back to its original byte, and the bytes are then decoded
            // as UTF-8.
            result=new String(result.getBytes("ISO-8859-1"),HTTP.UTF_8);
        // An empty string is returned for a non-200 response.
        return result;
    }
	
	/**
	 * A non-static inner class, so it can only be created from an HttpBase instance, as GetNetType
	 * does. Its fields start as empty strings, port 0 and wap false.
	 */
	public class NetType
	{
		private String apn="";
		private String proxy="";
	    private String typeName="";// 网络类型名称，如WIFI
		private int port=0;
		private boolean wap=false;
		
		public String getApn()
		{
			return apn;
		}
		
		public void setApn(String apn)
		{
			this.apn = apn;
		}
		
		public int getPort()
		{
			return port;
		}
		
		public void setPort(int port)
		{
			this.port = port;
		}
		
		public String getProxy()
		{
			return proxy;
		}
		
		public void setProxy(String proxy)
		{
			this.proxy = proxy;
		}
		
		public boolean isWap()
		{
			return wap;
		}
		
		public void setWap(boolean wap)
		{
			this.wap = wap;
		}

		public String getTypeName() 
		{
			return typeName;
		}

		public void setTypeName(String typeName) 
		{
			this.typeName = typeName;
		}
	}
}
