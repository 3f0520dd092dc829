/*
 * Adds an id and an outputcode string to BaseData; CamerExpandData keeps a list of these.
 */
package com.campus.conmon;

public class CameraData extends BaseData{
	private String id;
	private String outputcode;
	public String getId() {
		return id;
	}
	
	public String getOutputcode() {
		return outputcode;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public void setOutputcode(String outputcode) {
		this.outputcode = outputcode;
	}
}
