package com.mx.garrano.asynctask;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

/**
 * GetLastNews的后台任务: 向requestUrl请求最新资讯, 把应答交给getJsonData
 */
public class LastNewsFetcher implements Runnable {
	private final GetLastNews news;

	public LastNewsFetcher(GetLastNews news) {
		this.news = news;
	}

	@Override
	public void run() {
		// Any failure, including a network error, is only logged, and getJsonData is then never
		// called.
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", PreferencesUtils.getSharePreStr(news.context, "TOKEN"));
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			String result = news.httpUtils.sendSync(HttpRequest.HttpMethod.POST, news.requestUrl, params)
					.readString();
			news.getJsonData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
