/*
 * Holds one list row's views as the row's tag so recycled rows skip findViewById; each adapter
 * fills only fields it uses.
 */
package com.mx.garrano.group;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public TextView role;
	public TextView des;
	public TextView divider;
	public TextView content;
	public ImageView photo;		//头像
	public ImageView image;
	public ImageView expand;
	public TextView name;
	public Button button;
	public TextView already;
}
