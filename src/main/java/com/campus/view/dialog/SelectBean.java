/*
 * A selectable row for BottomSelectDialog: id, display name and checked state.
 */
package com.campus.view.dialog;

import java.io.Serializable;

public class SelectBean implements Serializable {
	public String id = "";
	public String name = "";
	public boolean checked = false;
}
