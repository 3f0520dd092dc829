/*
 * Serializable value holding the path, display name and formatted size of the file being shared,
 * passed between activities as the "shareFile" intent extra.
 */
package com.campus.share;

import java.io.Serializable;

public class ShareFile implements Serializable {

    private String path = "";
    private String name = "";
    /**
     * Human-readable text from FileUtil.FormetFileSize, not a byte count; all three fields default
     * to an empty string.
     */
    private String size = "";

    public String getName() {
	return name;
    }

    public String getPath() {
	return path;
    }

    public String getSize() {
	return size;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setPath(String path) {
	this.path = path;
    }

    public void setSize(String size) {
	this.size = size;
    }
}
