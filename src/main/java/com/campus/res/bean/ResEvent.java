/*
 * Posted on EventBus to report a change to one resource, identified by resid, with state set to
 * one of the codes 1 to 5 below; ResourceActivity receives it to update counts in its loaded list.
 */
package com.campus.res.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 资源数据操作事件
 */
public class ResEvent {

    public static final int ADD_PRAISE = 1;//添加点赞
    public static final int CANCEL_PRAISE = 2;//取消点赞
    public static final int ADD_RECOMMEND = 3;//添加推荐
    public static final int ADD_COLLECTION = 4;//添加收藏
    public static final int CANCEL_COLLECTION = 5;//取消收藏

    /**
     * A source-only marker on the state parameter; it lists no values and is dropped when
     * compiled.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RefreshState {
    }

    private String resid;
    private int state;

    public ResEvent(String resid, @RefreshState int state) {
        this.resid = resid;
        this.state = state;
    }

    public String getResid() {
        return resid;
    }

    public int getState() {
        return state;
    }
}
