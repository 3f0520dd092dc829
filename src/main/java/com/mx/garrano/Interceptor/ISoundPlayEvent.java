/*
 * Pairs a playback stage from the nested enum with a string id. Both are fixed by the only
 * constructor, as there are no setters.
 */
package com.mx.garrano.Interceptor;

public class ISoundPlayEvent {
    public enum eSound{
        on_play_start,on_play_buff,on_play_end
    }
    private eSound type;

    public eSound getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    private String id;
    public ISoundPlayEvent(eSound type,String id){
        this.type=type;
        this.id=id;
    }
}
