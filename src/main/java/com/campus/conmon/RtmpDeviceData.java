/*
 * Serializable holder for a response made of a success flag and a nested Data object carrying an
 * id and a uri.
 */
package com.campus.conmon;

import java.io.Serializable;

/**
 * Rtmp推送设备获取数据格式
 *
 */
public class RtmpDeviceData implements Serializable {

    private boolean    ret;
    private Data       data;

    public Data getData() { return data; }
    public boolean getRet() { return ret; }

    public void setData( Data data ) { this.data = data; }
    public void setRet( boolean ret ) { this.ret = ret; }

    /**
     * Data is a non-static inner class, so every Data needs an enclosing RtmpDeviceData instance,
     * and serializing a Data also serializes that enclosing object.
     */
    public class Data implements Serializable {
        private String  id;
        private String  uri;

        public String getId() { return id; }
        public String getUri() { return uri; }

        public void setId( String id ) { this.id = id; }
        public void setUri( String uri ) { this.uri = uri; }
    }
}
