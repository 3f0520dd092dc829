/*
 * Callbacks a web page host implements for closing, file upload and download, load results and
 * title changes.
 */
package com.campus.webview;

public interface IWebViewDeal {
	public void close();

	public void upload(String filePath);
	
	public void download(String url, String fileName);
	
	public void finished();
	
	public void error();

	public void setTitle(String title);

}
