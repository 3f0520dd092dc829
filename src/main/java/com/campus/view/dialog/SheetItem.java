/*
 * Holds one option's text, an optional color and an optional click listener. The shorter
 * constructors pass null for the parts they omit. SheetItemColor maps each color to a hex string
 * that getName returns. setName overwrites that string on the shared enum constant, so the change
 * is seen everywhere that constant is used.
 */
package com.campus.view.dialog;

/**
 * 封装每个选项数据的类
 */
public class SheetItem {

	String text; // 选项的文字信息
	SheetItemColor color; // 选项的文字颜色
	OnSheetItemClickListener listener; // 选项被点击时的监听接口

	/**
	 * 设置SheetItem文字颜色的枚举值
	 */
	public enum SheetItemColor {
		Blue("#3BA2FF"), Red("#FD6454"), Black("#505050"), TitleBlack("#333333"), Green("#50b811");
		private String colorCode;

		private SheetItemColor(String code) {
			colorCode = code;
		}

		public String getName() {
			return colorCode;
		}

		public void setName(String name) {
			colorCode = name;
		}
	}

	public SheetItem(String text) {
		this(text, null, null);
	}

	public SheetItem(String text, OnSheetItemClickListener listener) {
		this(text, null, listener);
	}

	public SheetItem(String text, SheetItemColor color) {
		this(text, color, null);
	}

	public SheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
		this.text = text;
		this.color = color;
		this.listener = listener;
	}
}
