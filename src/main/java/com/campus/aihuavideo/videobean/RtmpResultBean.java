package com.campus.aihuavideo.videobean;

/**
 * 转码摄像头的推流应答:{msg_id, ret, data:{uri}},uri为播放地址
 */
public class RtmpResultBean {
	private String msg_id;
	/**
	 * A Boolean, so it is null when the reply has no ret. Compare with Boolean.TRUE instead of
	 * unboxing.
	 */
	private Boolean ret;
	/**
	 * Null when the reply carries no data. Check it before reading uri.
	 */
	private Data data;

	public String getMsg_id() {
		return msg_id;
	}

	public Boolean getRet() {
		return ret;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private String uri;

		public String getUri() {
			return uri;
		}
	}
}
