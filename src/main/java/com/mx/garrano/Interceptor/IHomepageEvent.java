/*
 * Carries a news event kind from the nested enum plus, depending on the constructor, either a news
 * item, an image path string, or neither.
 */
package com.mx.garrano.Interceptor;

import com.mx.garrano.model.NewsData;

public class IHomepageEvent {
    public enum eNews{
        eNewsContent,
        eNewsPic,
        eClearNewsPic
    }
    private eNews newsType;
    private NewsData news;
    /**
     * Only the String constructor or setmImgsPath fills this; otherwise getmImgsPath returns null.
     */
    private String  imgsPath;

    /**
     * Kind-only form, leaving both payloads null.
     */
    public IHomepageEvent(eNews newsType) {
        this.newsType = newsType;
    }

    public IHomepageEvent(eNews newsType, NewsData news) {
        this.newsType = newsType;
        this.news=news;
    }

    public IHomepageEvent(eNews newsType, String imgsPath) {
        this.newsType = newsType;
        this.imgsPath=imgsPath;
    }


    public NewsData getNews() {
        return news;
    }

    public eNews getNewsType() {
        return newsType;
    }

    public String getmImgsPath() {
        return imgsPath;
    }

    public void setmImgsPath(String imgsPath) {
        this.imgsPath = imgsPath;
    }
}
