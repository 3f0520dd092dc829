/*
 * Shows one check-in point's picture, name, current normal or abnormal state, patrol and check
 * person names and up to four thumbnails. All of this is inflated from one layout and filled by
 * setData. Clicks on the header, the record text, the patrol name and each thumbnail all go
 * through one onClick. That handler toggles the detail section or opens the question list, the
 * person's card or a full-size image pager. setData stores the bean that openRouster and the
 * record click later read, and setPic refills picUrls, which the image pager reads.
 */
package com.campus.inspection.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.ImagePagerActivity;
import com.campus.inspection.activity.QuestionListActivity;
import com.campus.inspection.bean.PointDetailBean;
import com.mx.garrano.R;
import com.mx.garrano.activity.RousterCardActivity;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 签到点状态view
 */
public class PointStateView extends LinearLayout implements View.OnClickListener {
	private View rootView;
	private LinearLayout totalStateLayout, stateDetailLayout;
	private ImageView pointImage;
	private TextView pointNameView, stateText, recordText, patrolNameText,
			checkNameText;
	private ImageView stateIcon, arrowIcon;
	private LinearLayout picsLayout;
	/**
	 * Fixed at four slots, matching the four thumbnail ids bound in initViews; setPic shows at
	 * most this many images.
	 */
	private ImageView[] picViews = new ImageView[4];
	private DisplayImageOptions imageOptions;
	private PointDetailBean pointDetail;
	/**
	 * URLs split on commas by the last setPic call with a non-empty string, kept so a thumbnail
	 * click can hand the whole list to the pager.
	 */
	private ArrayList<String> picUrls = new ArrayList<String>();

	public PointStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PointStateView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Inflates with a null parent and then adds the root as a child of this view, so the XML
	 * root's layout_ attributes are not applied.
	 */
	private void initViews() {
		rootView = inflate(getContext(), R.layout.inspection_layout_point_state,
				null);
		totalStateLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_totalstate);
		stateDetailLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_statedetail);
		// 缓存图片的配置设置
		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.main_defult_image_square)
				.showImageForEmptyUri(R.drawable.main_defult_image_square)
				.showImageOnFail(R.drawable.main_defult_image_square)
				.cacheInMemory(true).cacheOnDisc(true).build();
		// 签到点图片
		pointImage = (ImageView) rootView.findViewById(R.id.iv_point);
		// 签到点名称
		pointNameView = (TextView) rootView.findViewById(R.id.tv_pointname);
		// 当前状态
		stateText = (TextView) rootView.findViewById(R.id.tv_state);
		// 状态图标
		stateIcon = (ImageView) rootView.findViewById(R.id.iv_state);
		// 签到记录按钮
		recordText = (TextView) rootView.findViewById(R.id.tv_record);
		// 箭头
		arrowIcon = (ImageView) rootView.findViewById(R.id.iv_arrow);
		// 签到人name
		patrolNameText = (TextView) rootView.findViewById(R.id.tv_patrolname);
		// 检查人名称
		checkNameText = (TextView) rootView.findViewById(R.id.tv_checkname);
		// 图片容器
		picsLayout = (LinearLayout) rootView.findViewById(R.id.ll_pics);
		picViews[0] = (ImageView) rootView.findViewById(R.id.iv_pic1);
		picViews[1] = (ImageView) rootView.findViewById(R.id.iv_pic2);
		picViews[2] = (ImageView) rootView.findViewById(R.id.iv_pic3);
		picViews[3] = (ImageView) rootView.findViewById(R.id.iv_pic4);

		// One listener serves all these views; onClick tells them apart by id.
		totalStateLayout.setOnClickListener(this);
		recordText.setOnClickListener(this);
		patrolNameText.setOnClickListener(this);
		for (ImageView item : picViews) {
			item.setOnClickListener(this);
		}
		addView(rootView);
	}

	/** 打开图片流 */
	private void openImagePager(ArrayList<String> imgs, int position) {
		// Starts the pager only when picUrls is non-empty, passing the tapped thumbnail index as
		// the start position together with the adjusted URL list.
		if (!ListUtils.isEmpty(picUrls)) {
			Intent intent = new Intent(getContext(), ImagePagerActivity.class);
			ArrayList<String> images = new ArrayList<String>();
			String tempImgUrl;
			for (int i = 0; i < imgs.size(); i++) {
				tempImgUrl = imgs.get(i);
				// Removes the 4-character suffix, e.g. "p/1.jpg_120" becomes "p/1.jpg"; other URLs
				// pass unchanged.
				if (tempImgUrl.endsWith("_120")) {
					tempImgUrl = tempImgUrl.substring(0,
							tempImgUrl.length() - 4);
				}
				images.add(tempImgUrl);
			}
			Bundle bundle = new Bundle();
			bundle.putInt("img_position", position);
			bundle.putStringArrayList("imgs", images);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Hides every thumbnail first, so a shorter new list leaves no images from an earlier one
	 * visible.
	 */
	private void hidePics() {
		for (ImageView item : picViews) {
			item.setVisibility(View.GONE);
		}
	}

	/**
	 * Flips the detail section's visibility and swaps the arrow to match: right when collapsed,
	 * down when expanded.
	 */
	private void toggleStateDetail() {
		if (stateDetailLayout.getVisibility() == View.VISIBLE) {
			stateDetailLayout.setVisibility(View.GONE);
			arrowIcon.setImageResource(R.drawable.arrow_big_gray_right);
		} else {
			stateDetailLayout.setVisibility(View.VISIBLE);
			arrowIcon.setImageResource(R.drawable.arrow_big_gray_down);
		}
	}

	/**
	 * Builds a StudyRouster from the patrol person's code and name and opens their card; does
	 * nothing before setData has stored a non-null bean.
	 */
	private void openRouster() {
		if (pointDetail != null) {
			Intent intent = new Intent(getContext(), RousterCardActivity.class);
			StudyRouster rouster = new StudyRouster();
			rouster.setJid(pointDetail.getPatrolusercode());
			rouster.setNickName(pointDetail.getPatrolusername());
			intent.putExtra("rouster", rouster);
			getContext().startActivity(intent);
		}
	}

	/**
	 * An empty or null string hides the whole picture row. Otherwise the slots are reset and each
	 * comma-separated entry is shown through its small-image URL, and only filled slots become
	 * visible; e.g. "a,b" shows slots 0 and 1 and leaves 2 and 3 gone.
	 */
	private void setPic(String picurls) {
		if (!TextUtils.isEmpty(picurls)) {
			picUrls.clear();
			hidePics();
			String[] array = picurls.split(",");
			for (int i = 0; i < array.length; i++) {
				picUrls.add(array[i]);
				// Stops once the index passes the last slot, so entries beyond the fourth get no
				// image view.
				if (i > picViews.length - 1) {
					break;
				}
				ImageLoader.getInstance().displayImage(
						Tools.getDisplaySmallImageUrl(array[i]), picViews[i],
						imageOptions);
				picViews[i].setVisibility(View.VISIBLE);
			}
			picsLayout.setVisibility(View.VISIBLE);
		} else {
			picsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only 0 counts as normal and is shown in green; any other value, including negative ones,
	 * gets the abnormal text, icon and red color.
	 */
	private void setState(int state) {
		if (state == 0) {
			stateText.setText("当前正常");
			stateIcon.setImageResource(R.drawable.inspection_ic_normal);
			stateText.setTextColor(getContext().getResources().getColor(
					R.color.color_green));
		} else {
			stateText.setText("当前异常");
			stateIcon.setImageResource(R.drawable.inspection_ic_abnormal);
			stateText.setTextColor(getContext().getResources().getColor(
					R.color.color_red));
		}
	}

	@Override
	public void onClick(View v) {
		// Each thumbnail id maps to its index in picUrls, so the pager opens at the tapped
		// picture.
		switch (v.getId()) {
		case R.id.tv_record:
			QuestionListActivity.startActivity(getContext(),
					pointDetail.getPointid());
			break;
		case R.id.iv_pic1:
			openImagePager(picUrls, 0);
			break;
		case R.id.iv_pic2:
			openImagePager(picUrls, 1);
			break;
		case R.id.iv_pic3:
			openImagePager(picUrls, 2);
			break;
		case R.id.iv_pic4:
			openImagePager(picUrls, 3);
			break;
		case R.id.ll_totalstate:
			toggleStateDetail();
			break;
		case R.id.tv_patrolname:
			openRouster();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the bean for later clicks, then fills every field; a null bean is stored, but the
	 * views keep what they showed before.
	 */
	public void setData(PointDetailBean detailBean) {
		pointDetail = detailBean;
		if (pointDetail != null) {
			ImageLoader.getInstance().displayImage(
					Tools.getDisplaySmallImageUrl(pointDetail
							.getPointpic()), pointImage,
					imageOptions);
			pointNameView.setText(pointDetail.getPointname());
			setState(pointDetail.getPointcurrentstatus());
			patrolNameText.setText(pointDetail.getPatrolusername());
			// Commas in the check-person list become spaces, e.g. "A,B" shows as "A B".
			checkNameText.setText(pointDetail.getCheckusername().replace(",", " "));
			setPic(pointDetail.getPicurl());
		}
	}

}
