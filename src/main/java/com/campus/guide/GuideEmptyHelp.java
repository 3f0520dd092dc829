/*
 * Switches a screen between its content view and an empty/error panel inside parentLayout
 * according to a LayoutStatus. setStatus stores the status and applyStatus maps it to one of the
 * show/hide helpers, which set visibilities and fill the description text, image, retry button and
 * point area. A supplied description overrides the built-in message for that state. The
 * constructor starts in loading and immediately hides both the content and the empty block.
 */
package com.campus.guide;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.utils.StringUtils;

/**
 * 根据不同情况设置不同的布局显示内容
 */
public class GuideEmptyHelp {
	/**
	 * Each of the seven values has its own branch in applyStatus.
	 */
	public enum LayoutStatus {//内容布局
		loading, content, fail, neterror, set, notask, unbind
	};

	private TextView retryDesText;// 显示描述
	private TextView pointText; // 显示担任的老师
	private Button retryButton; // 用来做操作
	private ImageView retryImage; // 提示图片
	private RelativeLayout pointDesLayout;
	private View contentView; // 内容区域布局
	private RelativeLayout parentLayout; // 控制布局区域
	private View.OnClickListener btnListener;
	private Context context;
	private LayoutStatus status;

	//提示语
	private String loadErrorText = "数据加载时出了些问题";
	private String networkErrorText = "网络似乎有点问题";
	private String noPointBoundText = "该护导牌没有绑定护导点";
	private String noTaskText = "当前护导点没有你的任务";
	private String unboundText = "该护导牌未绑定护导点\n请联系管理员设置对应";
	
	
	/**
	 * parentLayout must contain the views looked up in initViews and the rl_empty block.
	 */
	public GuideEmptyHelp(Context context, View contentView, RelativeLayout parentLayout) {
		this.context = context;
		this.contentView = contentView;
		this.parentLayout = parentLayout;
		status = LayoutStatus.loading;
		initViews();
	}

	private void initViews() {
		// hideEmpty only needs contentView and parentLayout, so it can run before the child views
		// are found.
		hideEmpty();
		retryImage = (ImageView) parentLayout.findViewById(R.id.iv_retry);
		retryDesText = (TextView) parentLayout.findViewById(R.id.tv_retry_des);
		retryButton = (Button) parentLayout.findViewById(R.id.btn_retry);
		pointDesLayout = (RelativeLayout) parentLayout.findViewById(R.id.rl_point_des);
		pointText = (TextView) parentLayout.findViewById(R.id.tv_point);
	}

	/**
	 * 布局的切换
	 * @param des 显示的提示语
	 */
	private void applyStatus(String des) {
		// Any exception, such as a missing child view, is printed and swallowed, so the layout can
		// stay half switched without crashing.
		try {

			if (status == LayoutStatus.loading) {

				hideEmpty();
			} else if (status == LayoutStatus.content) {

				showContent();
			} else if (status == LayoutStatus.fail) {

				showEmpty(des, loadErrorText);
			} else if (status == LayoutStatus.neterror) {
				
				showEmpty(des, networkErrorText);
			} else if (status == LayoutStatus.set) {

				// The set state is the only one that shows the retry button.
				showNoPointBound(des);
			} else if (status == LayoutStatus.notask) {

				showNoTask(des);
			} else if (status == LayoutStatus.unbind) {

				// unbind reuses showEmpty with its own message and the list image.
				showEmpty(des, unboundText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private void showEmpty(String des, String type) {
		contentView.setVisibility(View.GONE);
		parentLayout.findViewById(R.id.rl_empty).setVisibility(View.VISIBLE);
		parentLayout.setVisibility(View.VISIBLE);
		// The description wins unless empty; status fail with an empty description shows
		// loadErrorText.
		retryDesText.setText(StringUtils.isEmpty(des) ? type : des);
		// The image is picked by comparing the message, so only the neterror state gets the
		// no-network picture.
		if (networkErrorText.equals(type)) {
			retryImage.setImageResource(R.drawable.no_network);
		}else {
			retryImage.setImageResource(R.drawable.img_nolist);
		}
		retryButton.setVisibility(View.GONE);
		pointDesLayout.setVisibility(View.GONE);
	}

	/**
	 * Used for loading: parentLayout stays visible but its empty block is hidden, and the content
	 * is hidden as well.
	 */
	private void hideEmpty() {
		contentView.setVisibility(View.GONE);
		parentLayout.findViewById(R.id.rl_empty).setVisibility(View.GONE);
		parentLayout.setVisibility(View.VISIBLE);
	}

	private void showNoPointBound(String des) {
		contentView.setVisibility(View.GONE);
		parentLayout.findViewById(R.id.rl_empty).setVisibility(View.VISIBLE);
		parentLayout.setVisibility(View.VISIBLE);
		pointDesLayout.setVisibility(View.GONE);

		retryDesText.setText(StringUtils.isEmpty(des) ? noPointBoundText : des);
		retryButton.setVisibility(View.VISIBLE);
		// The listener is read here, so setBtnListener must be called before switching to set for
		// the button to respond.
		retryButton.setOnClickListener(btnListener);
	}

	private void showContent() {
		// Hiding parentLayout hides the whole empty panel at once.
		parentLayout.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	private void showNoTask(String des) {
		contentView.setVisibility(View.GONE);
		parentLayout.findViewById(R.id.rl_empty).setVisibility(View.VISIBLE);
		parentLayout.setVisibility(View.VISIBLE);

		retryDesText.setText(StringUtils.isEmpty(des) ? noTaskText : des);
		pointText.setText("");
		pointDesLayout.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
	}

	public LayoutStatus getStatus() {
		return status;
	}

	public void setBtnListener(View.OnClickListener btnListener) {
		this.btnListener = btnListener;
	}

	/**
	 * The status is stored before applying, so getStatus reports it even if applying failed.
	 */
	public void setStatus(LayoutStatus status, String des) {
		this.status = status;
		applyStatus(des);
	}

}
