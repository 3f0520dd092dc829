package com.campus.agent;

import com.campus.http.okgo.OKGoEvent;

/**
 * Adds parse outcome callbacks on top of the request events.
 */
public interface AgentView extends OKGoEvent {
    /**
     * 解析或请求解析数据失败
     * @param obj
     */
    void parseError(Object obj);
    /**
     * 解析数据后的返回成功
     * @param obj
     */
    void parseSuccess(Object obj);
}
