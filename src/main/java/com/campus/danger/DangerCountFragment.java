/*
 * Shows hazard statistics as a hollow pie chart with a legend row and a top-item row, plus a
 * button that opens a report page. onCreateView binds the views, passes pieDataList and topList to
 * the two adapters, and starts loading through getData and loadCount. On success, countCallback
 * stores the DangerCountBean, getDangerCountBean refills both lists, and refresh redraws and
 * chooses between the chart and the empty layout. onStart raises isLoading and either outcome
 * clears it; onClick reads it to refuse opening the report while a request is running.
 */
package com.campus.danger;

import android.content.Intent;
import android.os.Bundle;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.WebviewActivity;
import com.campus.danger.adapter.DangerBottomTipAdapter;
import com.campus.danger.adapter.DangerTipAdapter;
import com.campus.danger.bean.DangerCountBean;
import com.campus.hscroll.HorizontalListView;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.GetDangerCount;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.hollowpiechart.HollowPieChart;
import com.mx.garrano.view.hollowpiechart.PieDataEntity;

import java.util.ArrayList;
import java.util.List;

public class DangerCountFragment extends Fragment implements View.OnClickListener {

	/** support-v4 19 的 Fragment 没有 getContext()，取所在的 Activity */
	public Context getContext() {
		// Null while the fragment is not attached to an activity.
		return getActivity();
	}

	private View rootView;

	private HorizontalListView tipListView;
	private HorizontalListView bottomTipListView;

	
	private DangerTipAdapter tipAdapter;

	private HollowPieChart pieChart;

	private TextView reportButton;

	/**
	 * Refilled in place by getDangerCountBean rather than reassigned, so this is still the list
	 * object that was passed to DangerTipAdapter in onCreateView.
	 */
	private ArrayList<DangerCountBean.Toplist> topList = new ArrayList<DangerCountBean.Toplist>();
	private DangerCountBean countBean;
	/**
	 * Refilled in place like topList. In refresh, the sum of its values decides whether the chart
	 * or the empty layout shows.
	 */
	private ArrayList<PieDataEntity> pieDataList = new ArrayList<PieDataEntity>();

	private boolean isFirstVisibleHint = true;
	private boolean isLoading = false;

	private RelativeLayout noDataLayout;
	private int userType;
	private String schoolCode;
	private DangerBottomTipAdapter bottomTipAdapter;

	/**
	 * Needs countBean to be set and to have at least three chart entries, because indices 0 to 2
	 * are recoloured. With five entries, the first three get pie colours 1, 2 and 3, and the last
	 * two keep the default colour 3.
	 */
	public void getDangerCountBean() {
		List<PieDataEntity> datelist = new ArrayList<>();
		for (int i = 0; i < countBean.getChartlist().size(); i++) {
			PieDataEntity bean = new PieDataEntity(countBean.getChartlist()
					.get(i).getName(), countBean.getChartlist().get(i).getNum(),
					getResources().getColor(R.color.pie_color_3));
			datelist.add(bean);

		}
		datelist.get(0).setColor(getResources().getColor(R.color.pie_color_1));
		datelist.get(1).setColor(getResources().getColor(R.color.pie_color_2));
		datelist.get(2).setColor(getResources().getColor(R.color.pie_color_3));
		pieDataList.clear();
		pieDataList.addAll(datelist);
		// The chart receives datelist itself, while pieDataList receives the same entry objects
		// through addAll.
		pieChart.setDataList(datelist);
		topList.clear();
		topList.addAll(countBean.getToplist());
		
	};
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_report:
			if (isLoading) {
				Toast.makeText(getActivity(), "正在获取数据，请稍等",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// At this point no request is running. A missing bean or an empty report URL shows a
			// toast instead of opening the page.
			if (countBean == null || countBean.getReporturl().length() == 0) {
				Toast.makeText(getActivity(), "未获取到报表链接地址",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(),
						WebviewActivity.class);
				intent.putExtra("title", "详情");
				intent.putExtra("url", countBean.getReporturl());
				getActivity().startActivity(intent);

			}
			break;

		
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.danger_count_fragment, null);

		bottomTipListView = (HorizontalListView) rootView
				.findViewById(R.id.hlv_bottom_tip);

		bottomTipAdapter = new DangerBottomTipAdapter(getActivity(),
				pieDataList);
		bottomTipListView.setAdapter(bottomTipAdapter);

		tipListView = (HorizontalListView) rootView.findViewById(R.id.hlv_tip);
		tipAdapter = new DangerTipAdapter(getActivity(), topList);
		tipListView.setAdapter(tipAdapter);

		pieChart = (HollowPieChart) rootView.findViewById(R.id.hpc_count);
		pieChart.isDrawDefault(false);
		pieChart.setDataList(pieDataList);
		noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);

		reportButton = (TextView) rootView.findViewById(R.id.tv_report);
		reportButton.setOnClickListener(this);
		schoolCode=getActivity().getIntent().getStringExtra("schoolCode");


		getData();
		return rootView;
	}

	public void getData() {
		loadCount(getActivity().getIntent().getStringExtra("schoolCode"));

	}

	public void refresh() {

		try {
			pieChart.invalidate();
			tipAdapter.notifyDataSetChanged();
			bottomTipAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Total of all slice values. Values 0, 0, 0 give 0 and show the no-data layout; values 2,
		// 0, 1 give 3 and show the chart.
		int sum = 0;
		for (int i = 0; i < pieDataList.size(); i++) {
			sum += pieDataList.get(i).getValue();
		}
		if (sum == 0) {

			pieChart.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		} else {
			noDataLayout.setVisibility(View.GONE);
			pieChart.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isFirstVisibleHint) {
			isFirstVisibleHint = false;
		}
	}

	private AsyEvent countCallback = new AsyEvent() {

		@Override
		public void onSuccess(Object object) {
			isLoading = false;
			// A null result only clears the loading flag, so the earlier data and views stay as
			// they were.
			if (object != null) {
				countBean = (DangerCountBean) object;
				getDangerCountBean();
				refresh();
			}

		}

		@Override
		public void onStart() {
			isLoading = true;
		}

		@Override
		public void onFailure(Object object) {
			// The payload is cast to String, so a non-String object throws inside this try and is
			// dropped without a toast.
			try {
				isLoading = false;
				// 加载失败,
				if (object != null && !"".equals((String) object)) {
					Toast.makeText(getContext(), (String) object,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), "获取隐统计类失败",
							Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {

			}
		}

	};

	/**
	 * The code sent depends on the usertype preference. Usertype 30 uses the launching intent's
	 * schoolCode extra, and any other value uses the stored ORGID. A missing or non-numeric
	 * usertype falls back to 60, which also means ORGID.
	 */
	private void loadCount(String schoolCode) {
		try {
			userType = Integer.valueOf(PreferencesUtils
					.getSharePreStr(getContext(), "usertype"));
		} catch (Exception e) {
			userType = 60;
		}
		if (userType != 30) {
			this.schoolCode = PreferencesUtils.getSharePreStr(getContext(),
					"ORGID");
		} else {
			this.schoolCode = getActivity().getIntent().getStringExtra("schoolCode");
		}
		new GetDangerCount(getActivity(), countCallback)
				.getDangerCount(this.schoolCode);
	}

}
