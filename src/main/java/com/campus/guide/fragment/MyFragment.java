/*
 * Shows the current user's protect groups and their points in a sectioned, pull-to-refresh list
 * inside HomeActivity. The isLeader argument picks the leader or the ordinary row layout once, in
 * initView. The fragment loads nothing itself: pull-to-refresh and CountView updates both ask
 * HomeActivity.getGuideData. refreshDate takes a GuideData, flattens each group into a header row
 * plus one row per point, and notifies the adapter. Row actions open the detail screen or start
 * the scanner, and each path that ends a load calls finishRefresh so the pull spinner stops.
 */
package com.campus.guide.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.campus.activity.ABaseFragment;
import com.campus.baseadapter.AdapterClickActionListener;
import com.campus.baseadapter.MultiItemTypeAdapter;
import com.campus.guide.AdapterHelp;
import com.campus.guide.GuideConstant;
import com.campus.guide.activity.GuideDetialActivity;
import com.campus.guide.activity.HomeActivity;
import com.campus.guide.bean.GuideBean;
import com.campus.guide.bean.GuideData;
import com.campus.guide.bean.ProtectListBean;
import com.campus.guide.view.CountView;
import com.campus.guide.view.SectionPinListView;
import com.campus.scan.ScanActivity;
import com.mx.garrano.R;
import com.mx.garrano.view.RTPullListView;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends ABaseFragment implements CountView.DateUpDateListener
{
	private RTPullListView refreshListView;
	private SectionPinListView sectionListView;
	private MultiItemTypeAdapter adapter;
	/**
	 * Backing rows for the adapter. refreshDate clears and refills this same instance rather than
	 * reassigning it, because this is the list handed to the adapter in initView.
	 */
	private List<GuideBean> guideBeans = new ArrayList<GuideBean>();

	/**
	 * The flag goes into the arguments Bundle so it survives fragment re-creation. initView reads
	 * it back through getArguments(), so instances must come from this factory.
	 */
	public static MyFragment newInstance(boolean isLeader)
	{
		MyFragment fragment = new MyFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isLeader", isLeader);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected int setLayoutId()
	{
		return R.layout.guide_fragment_my;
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
		
		// Leader mode builds the adapter with getHomeLeaderAdapter and type 0, and other users get
		// getHomeMyAdapter. Both click handlers cast getActivity() to HomeActivity, so the host
		// must be a HomeActivity.
		if (getArguments().getBoolean("isLeader"))
		{
			adapter = new AdapterHelp(mActivity).getHomeLeaderAdapter(0, guideBeans, new AdapterClickActionListener()
			{
				
				@Override
				public void dealClick(int position, int actionType)
				{
					// Action 1 opens the detail screen for the host's current day, the row's point
					// at index 0 and its protect id. The row must be a point row built by
					// refreshDate, because header rows carry no protect list.
					if (actionType == 1)
					{
						String date = ((HomeActivity)getActivity()).getCurrentDay();
						GuideDetialActivity.
								startActivity(getActivity(),
										date, guideBeans.get(position).getProtectlist().get(0).getPointid(),
										guideBeans.get(position).getProtectid());
					}
					else if (actionType == 2)
					{
						// The chosen row and its point go into static GuideConstant fields before
						// the scan starts, because the Intent carries only the int extra. The
						// activity itself starts the scan, so the result for request code 5
						// reaches the activity's onActivityResult and not this fragment's.
						GuideConstant.guideBean = guideBeans.get(position);
						GuideConstant.protectBean = guideBeans.get(position).getProtectlist().get(0);
						Intent intent = new Intent(getActivity().getApplicationContext(), ScanActivity.class);
						intent.putExtra("from", 5);
						getActivity().startActivityForResult(intent, 5);
					}
				}
			}, this);	
		}
		else
		{
			adapter = new AdapterHelp(mActivity).getHomeMyAdapter(guideBeans, new AdapterClickActionListener()
			{
				@Override
				public void dealClick(int position, int actionType)
				{
					if (actionType == 1)
					{
						String date = ((HomeActivity)getActivity()).getCurrentDay();
						GuideDetialActivity.
								startActivity(getActivity(),
										date , guideBeans.get(position).getProtectlist().get(0).getPointid(),
										guideBeans.get(position).getProtectid());
					}
					else if (actionType == 2)
					{
						GuideConstant.guideBean = guideBeans.get(position);
						GuideConstant.protectBean = guideBeans.get(position).getProtectlist().get(0);
						Intent intent = new Intent(getActivity().getApplicationContext(), ScanActivity.class);
						intent.putExtra("from", 5);
						getActivity().startActivityForResult(intent, 5);
					}
				}
			}, this);
		}
		sectionListView.setAdapter(adapter);
		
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
	public void onDetach()
	{
		super.onDetach();
	}
	
	/**
	 * Pull-to-refresh only asks HomeActivity to reload. The spinner keeps running until
	 * finishRefresh is reached through refreshDate, showFailView or a visibility callback.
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
		// refreshListView is null until initView assigns it, and the guard covers calls made
		// before that.
		if (refreshListView != null)
		{

			refreshListView.finishRefresh();
		}
	}

	/**
	 * CountView callback; this fragment is passed to the adapter as the listener. The position is
	 * ignored and the whole data set is reloaded.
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
		// Emptiness is judged by the number of groups. A group with no points still counts as
		// content and shows only its header row.
		if (resultData.getMyprotectlist().size() > 0)
		{
			showContentView();
		}
		else
		{
			showEmptyView("暂无相关数据");
		}
		guideBeans.clear();
		// Example: group A with 3 points and group B with 0 points give 5 rows: header A, three A
		// point rows, then header B. Header rows copy the name and the four time values and have a
		// null protect id. Point rows also copy the protect id and clock status and hold a
		// one-element protect list.
		for (int i = 0; i < resultData.getMyprotectlist().size(); i++)
		{
			// section header row
			guideBean = new GuideBean();
			guideBean.setProtectname(resultData.getMyprotectlist().get(i).getProtectname());
			guideBean.setProtectid(null);
			guideBean.setEarliesttimelong(resultData.getMyprotectlist().get(i).getEarliesttimelong());
			guideBean.setLatesttimelong(resultData.getMyprotectlist().get(i).getLatesttimelong());
			guideBean.setPstarttimelong(resultData.getMyprotectlist().get(i).getPstarttimelong());
			guideBean.setPendtimelong(resultData.getMyprotectlist().get(i).getPendtimelong());
			guideBeans.add(guideBean);
			// one row per point, each carrying a single-element protect list
			for (int j = 0; j < resultData.getMyprotectlist().get(i).getProtectlist().size(); j++)
			{
				GuideBean temp = resultData.getMyprotectlist().get(i);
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
		// adapter is used without a null check, so initView must have run before refreshDate is
		// called.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void showFailView(int retCode, Object retMsg, String btnStr, View.OnClickListener listener)
	{
		// Stops the pull spinner as well, so a failed load does not leave it running.
		super.showFailView(retCode, retMsg, btnStr, listener);
		if (refreshListView != null)
		{
			refreshListView.finishRefresh();
		}
	}

}
