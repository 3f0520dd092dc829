/*
 * Holds one menu entry's text, an optional drawable resource id and an optional string id;
 * ListPopupMenu only shows the icon when the id is above zero.
 */
package com.campus.view.popup;

public class PopupItem{
	private String text;
	private int icon; 
	private String id;
	
	public PopupItem(){}
	
	public PopupItem(int icon,String text){
		super();
		this.icon = icon;
		this.text = text;
	} 
	
	public PopupItem(String text){
		this.text = text;
	}

	public PopupItem(String id,int icon,String text){
		this.id = id;
		this.icon = icon;
		this.text = text;
	}
	
	public int getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}
}
