/*
 * Carries a content string and an integer type, both fixed by the only constructor, which always
 * overwrites the field initializers.
 */
package com.mx.garrano.Interceptor;

public class ISubmitEvent {
    private String content = "";
    private int type = 0;
    public ISubmitEvent(String content,int type){
        this.content = content;
        this.type = type;
    }
    public String getContent(){
        return content;
    }
    public int getType() {
        return type;
    }
}
