/*
 * Wraps three live-broadcast requests: a paged list, the current status and a stop. Each one posts
 * the inherited parameter map to a business URL and reports through the inherited event. Responses
 * are parsed in CommonParse subclasses. These call onSuccess with the merged list, a status map or
 * the raw text, and each first checks that the event is not null.
 */
package com.campus.live;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.HttpOperator;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.live.bean.LiveBean;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LiveOperator extends HttpOperator {
    public LiveOperator(Context context, OKGoEvent event) {
        super(context, event);
    }

    /**
     * Fetches one page of ten and merges it into the caller's list: page 1 replaces the contents,
     * later pages append, and that same list object is passed to onSuccess. For example, loading
     * page 2 after page 1 leaves up to 20 items.
     */
    public void getLiveList(final List<LiveBean> liveList, final int pageIndex) {
        map.put("pageindex", "" + pageIndex);
        map.put("pagesize", "10");
        new OKGoUtil().post(Constants.BUSINESS_URL + "getDirectBroadcastListOfSchool.action", map, context, new
                CommonParse(event) {

                    @Override
                    protected void parse(String result) {
                        Type type = new TypeToken<List<LiveBean>>() {
                        }.getType();
                        List<LiveBean> list = LiveOperator.this.gson.fromJson(result, type);
                        // The list is cleared only when the response arrives, so old rows stay in
                        // it while page 1 reloads.
                        if (pageIndex == 1) {
                            liveList.clear();
                        }
                        liveList.addAll(list);
                        if (LiveOperator.this.event != null) {
                            LiveOperator.this.event.onSuccess(liveList);
                        }
                    }

                });
    }

    /**
     * Reports the status as a map with "id" and "status" keys, so the receiver knows which
     * broadcast it belongs to. A response that is not JSON or lacks "status" goes to onFailure
     * with null.
     */
    public void isLiving(final String liveId) {
        map.put("directbroadcast.id", liveId);
        new OKGoUtil().post(Constants.BUSINESS_URL + "getDirectBroadcastNewStatus.action", map, context, new
                CommonParse(event) {

                    @Override
                    protected void parse(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String status = object.getString("status");
                            Map<String, Object> stateMap = new HashMap<>();
                            stateMap.put("id", liveId);
                            stateMap.put("status", status);
                            if (LiveOperator.this.event != null) {
                                LiveOperator.this.event.onSuccess(stateMap);
                            }
                        } catch (Exception e) {
                            if (LiveOperator.this.event != null) {
                                LiveOperator.this.event.onFailure(null);
                            }
                        }
                    }

                });
    }

    /**
     * Passes the raw response text to onSuccess without parsing it.
     */
    public void stopLive(String id) {
        map.put("directbroadcast.id", id);
        new OKGoUtil().post(Constants.BUSINESS_URL + "updateDirectBroadcastForStop.action", map, context, new
                CommonParse(event) {

                    @Override
                    protected void parse(String result) {
                        if (LiveOperator.this.event != null) {
                            LiveOperator.this.event.onSuccess(result);
                        }
                    }

                });
    }

}
