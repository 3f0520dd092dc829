package com.campus.empty;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.garrano.R;

/**
 * 状态视图:放在内容视图的位置,按需显示“空数据”、“重试”或“加载中”,显示内容时自身隐藏。
 * 空数据视图含tv_empty_des、iv_empty、btn_empty_reload、ll_bottom_btn(tv_add);
 * 重试视图含tv_retry_des、iv_retry、btn_retry
 */
public class StateView extends FrameLayout {

	/**
	 * 点击重试视图的回调
	 */
	public interface OnRetryClickListener {
		void onRetryClick();
	}

	private View emptyView;
	private View retryView;
	private View loadingView;
	private OnRetryClickListener onRetryClickListener;
	private boolean retryShowLoading = false;

	/**
	 * Starts hidden, so the content shows until one of the show methods is called.
	 */
	public StateView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	/**
	 * 在view的父容器中、view所在位置加入一个StateView(与view同样的布局参数)
	 */
	public static StateView inject(View view) {
		// The StateView is added right after view. In a FrameLayout or RelativeLayout parent it
		// draws on top; in a LinearLayout it sits beside view instead. With no parent nothing is
		// added, and the caller must attach the returned view.
		StateView stateView = new StateView(view.getContext());
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			int index = parent.indexOfChild(view);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Shares view's LayoutParams object, or uses MATCH_PARENT both ways if view has none.
			parent.addView(stateView, index + 1, params == null
					? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
					: params);
		}
		return stateView;
	}

	/**
	 * 用一个FrameLayout包住view(替换view在父容器中的位置),StateView盖在view上面
	 */
	public static StateView wrap(View view) {
		StateView stateView = new StateView(view.getContext());
		ViewGroup parent = (ViewGroup) view.getParent();
		FrameLayout wrapper = new FrameLayout(view.getContext());
		if (parent != null) {
			int index = parent.indexOfChild(view);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// The wrapper takes view's old index and LayoutParams; view itself gets MATCH_PARENT
			// inside the wrapper.
			parent.removeView(view);
			parent.addView(wrapper, index, params);
		}
		// view is added first and the StateView second, so the StateView draws over it.
		wrapper.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		wrapper.addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return stateView;
	}

	public void setOnRetryClickListener(OnRetryClickListener listener) {
		this.onRetryClickListener = listener;
	}

	/**
	 * Truncates the result: 20dp at density 1.5 gives 30px.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private LinearLayout newColumn() {
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);
		column.setPadding(dp(20), dp(40), dp(20), dp(20));
		column.setBackgroundColor(Color.WHITE);
		return column;
	}

	private TextView newText(int id) {
		TextView text = new TextView(getContext());
		text.setId(id);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.GRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setPadding(0, dp(10), 0, dp(10));
		return text;
	}

	/**
	 * Built on first use and kept. The ids let callers reach the parts with findViewById. The
	 * reload button and the bottom bar start hidden.
	 */
	private View getEmptyView() {
		if (emptyView == null) {
			LinearLayout column = newColumn();
			ImageView image = new ImageView(getContext());
			image.setId(R.id.iv_empty);
			column.addView(image);
			column.addView(newText(R.id.tv_empty_des));
			Button reload = new Button(getContext());
			reload.setId(R.id.btn_empty_reload);
			reload.setVisibility(GONE);
			column.addView(reload);
			LinearLayout bottom = new LinearLayout(getContext());
			bottom.setId(R.id.ll_bottom_btn);
			bottom.setGravity(Gravity.CENTER);
			bottom.setVisibility(GONE);
			bottom.addView(newText(R.id.tv_add));
			column.addView(bottom);
			emptyView = column;
			addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		return emptyView;
	}

	private View getRetryView() {
		if (retryView == null) {
			LinearLayout column = newColumn();
			ImageView image = new ImageView(getContext());
			image.setId(R.id.iv_retry);
			column.addView(image);
			column.addView(newText(R.id.tv_retry_des));
			Button retry = new Button(getContext());
			retry.setId(R.id.btn_retry);
			column.addView(retry);
			// The listener is set on the whole column, not on btn_retry.
			column.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Loading is shown before the callback, so a listener that calls showContent
					// or showRetry again wins.
					if (retryShowLoading) {
						showLoading();
					}
					if (onRetryClickListener != null) {
						onRetryClickListener.onRetryClick();
					}
				}
			});
			retryView = column;
			addView(retryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		return retryView;
	}

	private View getLoadingView() {
		if (loadingView == null) {
			LinearLayout column = newColumn();
			column.addView(new ProgressBar(getContext()));
			loadingView = column;
			addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		return loadingView;
	}

	/**
	 * Hides every other child, including any a caller added. It then shows the StateView itself
	 * and returns the shown child so callers can fill it in.
	 */
	private View showOnly(View view) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(child == view ? VISIBLE : GONE);
		}
		setVisibility(VISIBLE);
		return view;
	}

	public View showEmpty() {
		return showOnly(getEmptyView());
	}

	/**
	 * 显示重试视图;showLoading为true时点击重试视图先切到加载中
	 */
	public View showRetry(boolean showLoading) {
		// Set on each call, so only the latest showRetry decides what the next click does.
		retryShowLoading = showLoading;
		return showOnly(getRetryView());
	}

	public View showLoading() {
		return showOnly(getLoadingView());
	}

	/**
	 * Only hides the StateView; its children keep their visibility until the next show call.
	 */
	public void showContent() {
		setVisibility(GONE);
	}
}
