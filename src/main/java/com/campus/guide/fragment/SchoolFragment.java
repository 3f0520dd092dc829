/*
 * Lists every protect group of the school with its points in a sectioned, pull-to-refresh list
 * hosted by HomeActivity. Pull-to-refresh and CountView updates hand reloading to
 * HomeActivity.getGuideData. refreshDate takes a GuideData, flattens its all-protect list into
 * header and point rows, and notifies the adapter. Only action 1 on a row is handled, and it opens
 * the detail screen. The pull spinner is stopped when a load succeeds or fails and on visibility
 * callbacks.
 */
package com.campus.guide.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.campus.activity.ABaseFragment;
import com.campus.baseadapter.AdapterClickActionListener;
import com.campus.baseadapter.MultiItemTypeAdapter;
import com.campus.guide.AdapterHelp;
import com.campus.guide.activity.GuideDetialActivity;
import com.campus.guide.activity.HomeActivity;
import com.campus.guide.bean.GuideBean;
import com.campus.guide.bean.GuideData;
import com.campus.guide.bean.ProtectListBean;
import com.campus.guide.view.CountView;
import com.campus.guide.view.SectionPinListView;
import com.mx.garrano.R;
import com.mx.garrano.view.RTPullListView;

import java.util.ArrayList;
import java.util.List;

public class SchoolFragment extends ABaseFragment implements CountView.DateUpDateListener
{
	
	private RTPullListView refreshListView;
	private SectionPinListView sectionListView;
	private MultiItemTypeAdapter adapter;
	/**
	 * The same instance is handed to the adapter, so refreshDate rebuilds it in place instead of
	 * assigning a new list.
	 */
	private List<GuideBean> guideBeans = new ArrayList<GuideBean>();
	
	public static SchoolFragment newInstance()
	{
		SchoolFragment fragment = new SchoolFragment();
		// An empty Bundle is set so that getArguments() is non-null for this fragment.
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	@Override
	protected int setLayoutId()
	{
		return R.layout.guide_fragment_school;
	}
	

	@Override
	protected void getInitData(Bundle savedInstanceState)
	{
	}
	

	@Override
	protected void initView()
	{
		refreshListView = (RTPullListView)findView(R.id.refresh_view);
		sectionListView = (SectionPinListView)findView(R.id.list);
		
		needSetEmptyView(refreshListView, sectionListView);
		refreshListView.setRefreshListener(refreshListener);
		refreshListView.setCanScroll(sectionListView, true);
		// Uses the leader adapter with type 1, where MyFragment passes 0. The click handler casts
		// getActivity(), so the host must be a HomeActivity.
		adapter = new AdapterHelp(mActivity).getHomeLeaderAdapter(1, guideBeans, new AdapterClickActionListener()
		{
			@Override
			public void dealClick(int position, int actionType)
			{
				
				// Only action 1 is acted on, and other action types do nothing. The clicked row
				// must be a point row, whose protect list holds exactly one element read at index
				// 0.
				if (actionType == 1)
				{
					String date = ((HomeActivity)getActivity()).getCurrentDay();
					GuideDetialActivity.
							startActivity(getActivity(),
									date, guideBeans.get(position).getProtectlist().get(0).getPointid(),
									guideBeans.get(position).getProtectid());
				}
			}
		}, this);
		sectionListView.setAdapter(adapter);
		// Plain item clicks are accepted and ignored, so row actions come only through the
		// adapter's dealClick.
		sectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
			}
		});
		
		
	}

	@Override
	protected void getData()
	{
	}


	@Override
	public void success(Object result)
	{
	}


	@Override
	public void fail(int reqCode, Object result)
	{
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	/**
	 * Only triggers a reload in the host. finishRefresh is left to refreshDate, showFailView or
	 * the visibility callbacks.
	 */
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener()
	{

		@Override
		public void onRefresh(RTPullListView refreshView)
		{
			((HomeActivity)getActivity()).getGuideData();
		}

	};
	
	

	@Override
	protected void onInvisible()
	{
		super.onInvisible();
		if (refreshListView != null)
		{

			refreshListView.finishRefresh();
		}
	}

	/**
	 * Fired through the adapter with this fragment as the listener. The position is not used, and
	 * the whole list is reloaded.
	 */
	@Override
	public void onUpDate(int position)
	{
		((HomeActivity)getActivity()).getGuideData();
	}
	
	

	@Override
	protected void onVisible()
	{
		super.onInvisible();
		if (refreshListView != null)
		{

			refreshListView.finishRefresh();
		}
	}

	public void refreshDate(GuideData resultData)
	{
		if (refreshListView != null)
		{

			refreshListView.finishRefresh();
		}
		GuideBean guideBean = null;
		// The content or empty view is chosen by group count alone. A group with zero points still
		// yields its header row.
		if (resultData.getAllprotectlist().size() > 0)
		{
			showContentView();
		}
		else
		{
			showEmptyView("暂无相关数据");
		}
		guideBeans.clear();
		// Example: one group with 2 points yields 3 rows: the header, then two point rows. Each
		// point row copies the group's id, name, clock status and times and wraps one point in its
		// own list.
		for (int i = 0; i < resultData.getAllprotectlist().size(); i++)
		{
			// section header row
			guideBean = new GuideBean();
			guideBean.setProtectid(null);
			guideBean.setProtectname(resultData.getAllprotectlist().get(i).getProtectname());
			guideBean.setEarliesttimelong(resultData.getAllprotectlist().get(i).getEarliesttimelong());
			guideBean.setLatesttimelong(resultData.getAllprotectlist().get(i).getLatesttimelong());
			guideBean.setPstarttimelong(resultData.getAllprotectlist().get(i).getPstarttimelong());
			guideBean.setPendtimelong(resultData.getAllprotectlist().get(i).getPendtimelong());
			guideBeans.add(guideBean);
			// one row per point, each carrying a single-element protect list
			for (int j = 0; j < resultData.getAllprotectlist().get(i).getProtectlist().size(); j++)
			{
				GuideBean temp = resultData.getAllprotectlist().get(i);
				guideBean = new GuideBean();
				guideBean.setPendtimelong(temp.getPendtimelong());
				guideBean.setPstarttimelong(temp.getPstarttimelong());
				guideBean.setProtectid(temp.getProtectid());
				guideBean.setProtectname(temp.getProtectname());
				guideBean.setClockstatus(temp.getClockstatus());
				guideBean.setEarliesttimelong(temp.getEarliesttimelong());
				guideBean.setLatesttimelong(temp.getLatesttimelong());
				List<ProtectListBean> protectList = new ArrayList<ProtectListBean>();
				protectList.add(temp.getProtectlist().get(j));
				guideBean.setProtectlist(protectList);
				guideBeans.add(guideBean);
			}
		}
		// Needs the adapter created in initView, which is used here without a null check.
		adapter.notifyDataSetChanged();
	
	}
	
	@Override
	public void showFailView(int retCode, Object retMsg, String btnStr, View.OnClickListener listener)
	{
		// The failure view also ends any running pull refresh.
		super.showFailView(retCode, retMsg, btnStr, listener);
		if (refreshListView != null)
		{
			refreshListView.finishRefresh();
		}
	}

}
