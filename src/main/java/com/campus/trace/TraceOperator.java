/*
 * Fetches trace records one page at a time. The constructor seeds params with the stored usercode,
 * and getRecordList posts the page index and a fixed size of 10 to the gettraceinfo action. The
 * parsed records are merged into the caller's own list, and call.onSuccess(null) then only signals
 * that the list changed.
 */
package com.campus.trace;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.trace.bean.TraceRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mx.garrano.utils.PreferencesUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraceOperator {

	private Map<String, String> params;
	private OKGoEvent call;
	private Context context;
	private Gson gson;

	public TraceOperator(Context c, OKGoEvent oKGoEvent) {
		this.params = new HashMap<String, String>();
		this.gson= JsonUtils.getGson();
		this.call = oKGoEvent;
		this.context = c;
		this.params.put("usercode",
                PreferencesUtils.getSharePreStr(this.context, "account_username"));
	}
	
	public void getRecordList(final List<TraceRecord> datas,final int pageIndex) {
        params.put("pageindex", pageIndex + "");
        params.put("pagesize", "10");
        new OKGoUtil().post(Constants.BUSINESS_URL + "safetyReport/gettraceinfo.action", params, context, new CommonParse(call) {
            protected void parse(String str) {
                Type type = new TypeToken<List<TraceRecord>>() {
                }.getType();
                List<TraceRecord> list = gson.fromJson(str, type);
                // Page 1 replaces the list's contents, while later pages append, so page 2's
                // records follow page 1's in the same list.
                if(pageIndex==1)
                	datas.clear();
                datas.addAll(list);
                if (null != call)
                    call.onSuccess(null);
            }
        });
    }
	
}
