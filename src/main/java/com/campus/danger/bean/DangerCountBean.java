package com.campus.danger.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：隐患统计（getRiskStatistics 返回的 data）：饼图数据、隐患类型排行和统计报表地址
 */
public class DangerCountBean {

	/**
	 * Both lists start empty, not null, so a new instance can be iterated without a null check.
	 */
	private List<Chartlist> chartlist = new ArrayList<Chartlist>();// 饼图：按状态统计
	private List<Toplist> toplist = new ArrayList<Toplist>();// 隐患类型排行
	/**
	 * Has no default and may be null.
	 */
	private String reporturl;// 统计报表页面

	public List<Chartlist> getChartlist() {
		return chartlist;
	}

	public List<Toplist> getToplist() {
		return toplist;
	}

	public String getReporturl() {
		return reporturl;
	}

	/** 饼图的一项：状态名称和个数 */
	public static class Chartlist {
		private String name;
		private int num;

		public String getName() {
			return name;
		}

		public int getNum() {
			return num;
		}
	}

	/** 排行的一项：类型名称、个数、图标和类型编码 */
	public static class Toplist {
		private String name;
		private int num;
		private String icon;
		private String code;

		public String getName() {
			return name;
		}

		public int getNum() {
			return num;
		}

		public String getIcon() {
			return icon;
		}

		public String getCode() {
			return code;
		}
	}
}
