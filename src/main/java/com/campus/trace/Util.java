package com.campus.trace;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.trace.TraceLocation;

/**
 * 轨迹工具：定位点转换、巡查时间段文字
 */
public class Util {

	/**
	 * 定位点转成轨迹纠偏用的点
	 */
	public static TraceLocation parseTraceLocation(AMapLocation location) {
		// Keeps speed, bearing and fix time as well as the position.
		return new TraceLocation(location.getLatitude(), location.getLongitude(),
				location.getSpeed(), location.getBearing(), location.getTime());
	}

	/**
	 * 定位点列表转成地图画线用的坐标列表
	 */
	public static List<LatLng> parseLatLngList(List<AMapLocation> list) {
		List<LatLng> latLngs = new ArrayList<LatLng>();
		// A null list gives an empty list, never null.
		if (list == null) {
			return latLngs;
		}
		for (AMapLocation location : list) {
			latLngs.add(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		return latLngs;
	}

	/**
	 * 巡查时间段：开始时间 - 结束时间（同一天时结束只显示时分）
	 */
	public static String getDurationStr(long start, long end) {
		// New formatters are made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.CHINA);
		Date startDate = new Date(start);
		Date endDate = new Date(end);
		// Days are compared in the device's default time zone. For example, a start at 08:00 and
		// an end at 09:30 on the same day give "yyyy-MM-dd 08:00 - 09:30".
		if (day.format(startDate).equals(day.format(endDate))) {
			return full.format(startDate) + " - " + time.format(endDate);
		}
		return full.format(startDate) + " - " + full.format(endDate);
	}
}
