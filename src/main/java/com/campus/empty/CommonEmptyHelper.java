/*
 * Switches a page between its content and the loading, empty and retry states provided by
 * StateView, filling each state's layout with text, an image and button listeners. Every state
 * method asks StateView for that state's view, looks up its widgets by id, fills them and then
 * sets the content view to GONE; only showContentView makes it VISIBLE again. When a listView is
 * given and it is an RTPullListView, several methods also toggle its scrolling through
 * setListCanScroll. The StateView is created once in the constructor and shared by all later
 * calls.
 */
package com.campus.empty;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.view.RTPullListView;

/**
 * 统一处理空数据
 */
public class CommonEmptyHelper {
	/**
	 * Value handed to StateView.showRetry by every retry screen except the showRetryView overload
	 * that takes its own showLoading flag.
	 */
	public static final boolean RETRY_SHOW_LOADING = false;
	public static final String NET_ERROR_DES = "网络似乎有点问题";
	public static final String NET_ERROR_BTN = "刷新";
	public static final String LOADING_ERROR_DES = "数据加载时出了些问题";
	public static final String LOADING_ERROR_BTN = "重新加载";
	/**
	 * Sentinel for imgRes: an image resource equal to -1 hides the image view instead of setting a
	 * picture.
	 */
	public static final int EMPTY_NO_IMG = -1;
	   /**
	    * Optional list, possibly null; the helper changes its scrolling only when it is an
	    * RTPullListView.
	    */
	   private View listView ;
	   /**
	    * Page body that is set to GONE while any state view shows; it is also the view passed to
	    * StateView when the helper is built.
	    */
	   private View contentView;
	   private StateView stateView;
	   /**
	    * Builds a helper without a list, so setListCanScroll never acts.
	    */
	   public  CommonEmptyHelper(View contentView){
		   this(null,contentView);
	   }
	   
	   public CommonEmptyHelper(View listView, View contentView ){
		   this.listView = listView;
		   this.contentView = contentView;
		   stateView = StateView.inject(contentView);
	   }
	   
	   /**
	    * isAddView picks StateView.wrap over StateView.inject for attaching to contentView; the
	    * list is always null in this form.
	    */
	   public CommonEmptyHelper(View contentView,boolean isAddView){
		   this.listView = null;
		   this.contentView = contentView;
		   if(!isAddView){
			   stateView = StateView.inject(contentView);
		   }else{
			   stateView = StateView.wrap(contentView);
		   }
	   }
	   
	   /**
	    * Type 0 or 1 turns scrolling on and any other value turns it off; the result goes to the
	    * list together with contentView. Nothing happens when listView is null or not an
	    * RTPullListView.
	    */
	   private void setListCanScroll(int type){
		   if(listView!=null&&(listView instanceof RTPullListView)){////这里判断有问题需要改
			   boolean canScroll = false;
			   switch (type) {
			case 0:
				canScroll = true;
				break;
			case 1:
				canScroll = true;
				break;
			default:
				break;
			}
			((RTPullListView)listView).setCanScroll(contentView,canScroll);
		   }
	   }
	   
	   /**
	    * 用于显示正常的列表页面
	    */
	   public void showContentView(){
		   // Content is shown through StateView and then made VISIBLE, undoing the GONE that every
		   // other state sets.
		   stateView.showContent();
		   contentView.setVisibility(View.VISIBLE);
		   setListCanScroll(0);
	   }
	   /**
	    * 用于显示空数据的列表页面
	    */
	   public void showEmptyView(String des){
		   // The view returned by showEmpty is searched for its widgets on each call, so its
		   // layout must contain tv_empty_des.
		   View emptyView = stateView.showEmpty();
		   TextView tvEmptyDes = (TextView)emptyView.findViewById(R.id.tv_empty_des);
		   tvEmptyDes.setText(des);
		   contentView.setVisibility(View.GONE);
		   setListCanScroll(0);
	   }
	   /**
	    * 
	    * @param message
	    * @param imgRes
	    * @param btnMessage
	    * @param onClickListener
	    */
	   public void showEmptyView(String message,int imgRes,String btnMessage,View.OnClickListener onClickListener){
		   // An imgRes of -1 hides the image, and an empty or null btnMessage hides the reload
		   // button, though the listener is still attached to it.
		   View emptyView = stateView.showEmpty();
		   TextView tvEmptyDes = (TextView)emptyView.findViewById(R.id.tv_empty_des);
		   tvEmptyDes.setText(message);
		   ImageView iv = (ImageView)emptyView.findViewById(R.id.iv_empty);
		   if(imgRes==EMPTY_NO_IMG){
			   iv.setVisibility(View.GONE);
		   }else{
			   iv.setVisibility(View.VISIBLE);
			   iv.setImageResource(imgRes);
		   }
		   Button btn = (Button)emptyView.findViewById(R.id.btn_empty_reload);
		   if(TextUtils.isEmpty(btnMessage)){
			   btn.setVisibility(View.GONE);
		   }else{
			   btn.setText(btnMessage);
			   btn.setVisibility(View.VISIBLE);
		   }
		   btn.setOnClickListener(onClickListener);
		   contentView.setVisibility(View.GONE);
		   setListCanScroll(0);
	   }
	   
	   /**
	    * 
	    * @param message
	    * @param imgRes
	    * @param btnMessage
	    * @param onClickListener
	    */
	   public void showEmptyView(String message,int imgRes,String btnMessage,View.OnClickListener onClickListener,String btnMessage2,View.OnClickListener onClickListener2){
		   // Same as the four-argument form, plus a bottom bar whose tv_add text and second
		   // listener come from btnMessage2 and onClickListener2.
		   View emptyView = stateView.showEmpty();
		   TextView tvEmptyDes = (TextView)emptyView.findViewById(R.id.tv_empty_des);
		   tvEmptyDes.setText(message);
		   ImageView iv = (ImageView)emptyView.findViewById(R.id.iv_empty);
		   if(imgRes==EMPTY_NO_IMG){
			   iv.setVisibility(View.GONE);
		   }else{
			   iv.setVisibility(View.VISIBLE);
			   iv.setImageResource(imgRes);
		   }
		   Button btn = (Button)emptyView.findViewById(R.id.btn_empty_reload);
		   if(TextUtils.isEmpty(btnMessage)){
			   btn.setVisibility(View.GONE);
		   }else{
			   btn.setText(btnMessage);
			   btn.setVisibility(View.VISIBLE);
		   }
		   btn.setOnClickListener(onClickListener);
		   LinearLayout ll = (LinearLayout)emptyView.findViewById(R.id.ll_bottom_btn);
		   TextView tv = (TextView)emptyView.findViewById(R.id.tv_add);
		   // The bar's visibility is decided by btnMessage, the first button's text, so the bar is
		   // hidden exactly when the reload button is.
		   if(TextUtils.isEmpty(btnMessage)){
			   ll.setVisibility(View.GONE);
		   }else{
			   tv.setText(btnMessage2);
			   ll.setVisibility(View.VISIBLE);
		   }
		   tv.setOnClickListener(onClickListener2);
		   contentView.setVisibility(View.GONE);
		   setListCanScroll(0);
	   }
	   
	   /**
	    * 用于显示加载失败的列表页面
	    */
	   public void showFailView(int type,View.OnClickListener onClickListener){
		   // Type 0 means network error, and any other value shows the generic load error.
		   // Afterwards scrolling is set with type 1, which enables it.
		   if(type==0)
			   showNetErrorView(onClickListener);   
		   else showLoadErrorView(onClickListener);
		   setListCanScroll(1);
	   }
	   /**
	    * 用于显示发生具体错误的列表页面
	    */
	   public void showLoadErrorView(Object obj,View.OnClickListener onClickListener){
		   View retryView = stateView.showRetry(RETRY_SHOW_LOADING);
		   TextView tvRetryDes = (TextView)retryView.findViewById(R.id.tv_retry_des);
		   String des = "";
		   // For a non-String the cast throws ClassCastException, which is caught and leaves des
		   // empty; a null obj casts to null. Either way isEmpty is true and LOADING_ERROR_DES
		   // shows. For example, an Integer 404 yields the default text.
		   try {
			   des = (String)obj;
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		   if(TextUtils.isEmpty(des)){
			   tvRetryDes.setText(LOADING_ERROR_DES);
		   }else{
			   tvRetryDes.setText(des);
		   }
		   Button btnReload = (Button)retryView.findViewById(R.id.btn_retry);
		   btnReload.setText(LOADING_ERROR_BTN);
		   ImageView iv =(ImageView) retryView.findViewById(R.id.iv_retry);
		   iv.setImageResource(R.drawable.img_nolist);
		   btnReload.setOnClickListener(onClickListener);
		   // A null listener hides the reload button, so the screen offers no retry.
		   if(onClickListener==null){
			   btnReload.setVisibility(View.GONE);
		   }else{
			   btnReload.setVisibility(View.VISIBLE);
		   }
		   // Unlike showFailView, this leaves the list's scroll setting unchanged.
		   contentView.setVisibility(View.GONE);
	   }
	   
	   /**
	    * 用于显示发生具体错误的列表页面
	    */
	   public void showLoadErrorView(View.OnClickListener onClickListener){
		   // Same screen as the Object overload, but always with the default description.
		   View retryView = stateView.showRetry(RETRY_SHOW_LOADING);
		   TextView tvRetryDes = (TextView)retryView.findViewById(R.id.tv_retry_des);
		   tvRetryDes.setText(LOADING_ERROR_DES);
		   Button btnReload = (Button)retryView.findViewById(R.id.btn_retry);
		   btnReload.setText(LOADING_ERROR_BTN);
		   ImageView iv =(ImageView) retryView.findViewById(R.id.iv_retry);
		   iv.setImageResource(R.drawable.img_nolist);
		   btnReload.setOnClickListener(onClickListener);
		   if(onClickListener==null){
			   btnReload.setVisibility(View.GONE);
		   }else{
			   btnReload.setVisibility(View.VISIBLE);
		   }
		   contentView.setVisibility(View.GONE);
	   }
	   /**
	    * 用于显示数据加载页面
	    */
	   public void showLoadingView(){
		   // Loading also enables scrolling through type 1.
		   stateView.showLoading();
		   contentView.setVisibility(View.GONE);
		   setListCanScroll(1);
	   }
	   /**
	    * 网络异常时用
	    */
	   public void showNetErrorView(View.OnClickListener onClickListener){
		   // Uses the network texts and the no_network image; like the load-error screens, it does
		   // not touch the list's scrolling.
		   View retryView = stateView.showRetry(RETRY_SHOW_LOADING);
		   TextView tvRetryDes = (TextView)retryView.findViewById(R.id.tv_retry_des);
		   tvRetryDes.setText(NET_ERROR_DES);
		   Button btnReload = (Button)retryView.findViewById(R.id.btn_retry);
		   btnReload.setText(NET_ERROR_BTN);
		   ImageView iv =(ImageView) retryView.findViewById(R.id.iv_retry);
		   iv.setImageResource(R.drawable.no_network);
		   btnReload.setOnClickListener(onClickListener);
		   if(onClickListener==null){
			   btnReload.setVisibility(View.GONE);
		   }else{
			   btnReload.setVisibility(View.VISIBLE);
		   }
		   contentView.setVisibility(View.GONE);
	   }
	   
	   /**
	    * Fully custom retry screen; showLoading goes to StateView in place of RETRY_SHOW_LOADING,
	    * and -1 for imgRes hides the image.
	    */
	   public void showRetryView(String des,int imgRes,String message,boolean showLoading,View.OnClickListener onClickListener){
		   View retryView = stateView.showRetry(showLoading);
		   TextView tvRetryDes = (TextView)retryView.findViewById(R.id.tv_retry_des);
		   tvRetryDes.setText(des);
		   ImageView iv = (ImageView)retryView.findViewById(R.id.iv_retry);
		   if(imgRes==EMPTY_NO_IMG){
			   iv.setVisibility(View.GONE);
		   }else{
			   iv.setVisibility(View.VISIBLE);
			   iv.setImageResource(imgRes);
		   }
			   Button btn = (Button)retryView.findViewById(R.id.btn_retry);
			   // Scrolling follows the button, 0 when it is hidden and 1 when shown; both values
			   // enable it under setListCanScroll.
			   if(TextUtils.isEmpty(message)){
				   btn.setVisibility(View.GONE);
				   setListCanScroll(0);
			   }else{
				   btn.setText(message);
				   btn.setVisibility(View.VISIBLE);
				   setListCanScroll(1);
			   }
			   btn.setOnClickListener(onClickListener);
		  
		   // When showLoading is true, a retry listener with an empty body is registered on the
		   // StateView.
		   if(showLoading){
			   stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
				   @Override
				   public void onRetryClick() {
				   }
			    });
		   }
		   contentView.setVisibility(View.GONE);
		   
	   }
	   
	   /**
	    * 
	    * @param des
	    * @param onClickListener
	    */
	   public void showRetryView(String des,View.OnClickListener onClickListener){
		   // Only the description and listener are set, so the button keeps the text and
		   // visibility its layout or an earlier call left, and the image is not touched.
		   View retryView = stateView.showRetry(RETRY_SHOW_LOADING);
		   TextView tvRetryDes = (TextView)retryView.findViewById(R.id.tv_retry_des);
		   tvRetryDes.setText(des);
		   Button btnReload = (Button)retryView.findViewById(R.id.btn_retry);
		   btnReload.setOnClickListener(onClickListener);
		   contentView.setVisibility(View.GONE);
		   setListCanScroll(1);
	   }
	
}
