package com.campus.danger.bean;

/**
 * 类描述：用于通知分页标签的切换（当前页序号和状态）
 */
public class IPagerEvent {

	/** set：切换到该页 */
	public enum PagerState {
		/**
		 * The only state, so a receiver has just this one case to handle.
		 */
		set
	}

	private int position;
	private PagerState pagerState;

	public IPagerEvent(int position, PagerState pagerState) {
		this.position = position;
		this.pagerState = pagerState;
	}

	public int getPosition() {
		return position;
	}

	public PagerState getPagerState() {
		return pagerState;
	}
}
