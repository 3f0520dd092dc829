/*
 * Applies replaceable branding to views. Most setters check whether a replacement PNG exists in a
 * fixed folder on external storage. If it does, they decode it into the view; if not, they use the
 * bundled resource id the caller passes. Several setters then call fitViewToResource, so the view
 * takes the bundled resource's pixel size rather than the file's. The logo loaders and text
 * setters read strings stored through PreferencesUtils under CampusApplication keys: they load the
 * logo with Glide, or swap the stored client name or signature into existing text. setSplashGuide
 * builds a drawable list from a typed array and swaps in the external guide image only for the
 * entry that matches GUIDE_URI.SPLASH_GUIDE1.
 */
package com.mx.garrano.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.campus.application.MyApplication;
import com.campus.conmon.CampusApplication;
import com.mx.garrano.R;

import java.util.Vector;

/**
 * The paths below are built once, at class load, from the external storage root. Each setter calls
 * checkFile on every call, so a file placed there later is still picked up.
 */
public class PlatFormUtils {
	//登录页logo更换
	private static final String loginLogoPath = Environment.getExternalStorageDirectory() + "/study/changeimage/"
			+ "login_logo.png";
	//Pc登录时logo更换
	private static final String mainPcLoginPath = Environment.getExternalStorageDirectory()
			+ "/study/changeimage/" + "main_pc_login.png";
	//关于我们logo更换
	private static final String meAboutLogoPath = Environment.getExternalStorageDirectory()
			+ "/study/changeimage/" + "me_about_logo.png";
	//应用中心默认图标
	private static final String businessLogoPath = Environment.getExternalStorageDirectory()
			+ "/study/changeimage/" + "business_default.png";
	//应用中心默认小图标
	private static final String businessIconPath = Environment.getExternalStorageDirectory()
			+ "/study/changeimage/" + "business_icon_defult.png";
	//应用中心默认快捷图标
	private static final String businessShortCutIconPath = Environment.getExternalStorageDirectory()
			+ "/study/changeimage/" + "business_shortcut_icon_defult.png";
	//默认的导航图标
	private static final String icTabClosedPath = Environment.getExternalStorageDirectory()
			+ "/study/changeimage/" + "ic_tab_s_closed.png";
	//默认的开屏页面
	private static final String splashDefaultPath = Environment.getExternalStorageDirectory()
			+ "/study/changeimage/" + "splash_default.png";
	//默认的开屏页面
	private static final String splashDefault568Path = Environment.getExternalStorageDirectory()
			+ "/study/changeimage/" + "splash_default_568.png";
	//默认的开屏导航引导
	private static final String splashGuide1Path = Environment.getExternalStorageDirectory()
			+ "/study/changeimage/" + "splash_guide1.png";

	/**
	 * 使组件大小自适应资源图片的大小
	* @param view
	* @param resourceId
	 */
	private static void fitViewToResource(View view, int resourceId){
		// The resource is decoded only to read its size, in decoded pixels. For example, a 120x40
		// bitmap sets width 120 and height 40, whatever size the replacement file shown in the
		// view has.
		Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
				resourceId);
		int imageHeight = bitmap.getHeight();//高
		int imageWidth = bitmap.getWidth();//宽
		// Precondition: the view already has layout params, as an inflated view does. The object
		// is changed in place and then set again, so the view requests a new layout with the new
		// size.
		ViewGroup.LayoutParams LayoutParams = view.getLayoutParams();//获取imageView的布局参数
		LayoutParams.height = imageHeight;//设置imageView高
		LayoutParams.width = imageWidth;//设置imageView宽
		view.setLayoutParams(LayoutParams);
	}
	/**
	 * 读取应用中心默认小图标，本地文件不存在时使用资源图片
	 * @param resId
	 * @return
	 */
	public static Drawable getBussinessDrawable(int resId){
		Drawable drawable = null;
		Bitmap bitmap = null;
		// The external small icon wins when its file exists; otherwise the caller's resource is
		// used. Nothing is cached, so each call decodes the file again.
		if (Utils.checkFile(businessIconPath)){
			bitmap = BitmapFactory.decodeFile((businessIconPath));
			drawable  = new BitmapDrawable(bitmap);
		}else {
			drawable  = MyApplication.getInstance().getResources().getDrawable(resId);
		}
		return drawable;
	}
	/**
	 * 获取客户端名字
	 */
	public static String getPhoneClientStr(){
		String phoneclient = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), CampusApplication.PHONECLIENT);
		// getSharePreStr defaults to "", so a client name that was never stored falls back to the
		// app_name string.
		if(TextUtils.isEmpty(phoneclient)){
			return MyApplication.getInstance().getString(R.string.app_name);
		}else{
			return phoneclient;
		}
	}
	
	/**
	 *  LOGO动态获取设置
	 */
	public static void loadViewIcon(Context mContext,String key,final View imageView , int resourceId){
		// Nothing is done when the context is an Activity that is finishing or destroyed, because
		// Glide.with rejects a destroyed activity. Any other kind of context is treated as live.
		boolean isDestory = false;
		if (mContext instanceof  Activity){
			Activity activity = (Activity)mContext;
			isDestory = activity.isFinishing() || activity.isDestroyed();
		}
		if (!isDestory) {
			String logoPath = PreferencesUtils.getSharePreStr(MyApplication.getInstance(),
					CampusApplication.PHONELOGO);
			// With no stored logo path, the bundled resource becomes the background and Glide is
			// not used.
			if (TextUtils.isEmpty(logoPath)) {
				imageView.setBackgroundColor((mContext.getResources().getColor(R.color.white)));
				imageView.setBackgroundResource(resourceId);
				return ;
			}
			// The logo goes into the view's background, not its image content, which is why a
			// custom ViewTarget is used instead of into(ImageView). The placeholder shows while
			// the image loads, and the caller's resource shows if the load fails.
			Glide.with(mContext).load(logoPath)
					.placeholder(R.drawable.img_tranport)
					.error(resourceId).into(new ViewTarget<View, GlideDrawable>(imageView) {
				@SuppressLint("NewApi")
				public void applyDrawableBackground(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
					// setBackground exists only from API 16; older devices use
					// setBackgroundDrawable. getCurrent returns the drawable currently in effect
					// inside the loaded resource.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						imageView.setBackground(drawable.getCurrent());
					} else {
						imageView.setBackgroundDrawable(drawable.getCurrent());
					}
				}

				@Override
				public void onResourceReady(final GlideDrawable resource,
											final GlideAnimation<? super GlideDrawable> animation) {
					applyDrawableBackground(resource, animation);
				}

				@Override
				public void onLoadStarted(Drawable placeholder) {
					imageView.setBackgroundDrawable(placeholder);
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					imageView.setBackgroundDrawable(errorDrawable);
				}
			});
		}
	}
	
	/**
	 * Same file-or-resource pattern as setLogo, for the small business icon. Once the file is
	 * shown, the view is resized to the resource's size, so a replacement takes the same space as
	 * the default.
	 */
	public static void setBussinessIcon(ImageView view , int resourceId){
		if(Utils.checkFile(businessIconPath)){
			view.setImageBitmap(BitmapFactory.decodeFile((businessIconPath)));
			fitViewToResource(view,resourceId);
		}else{
			view.setImageResource(resourceId);
		}
	}
	
	/**
	 * Same pattern for the business logo file, also resized to the resource.
	 */
	public static void setBussinessLogo(ImageView view , int resourceId){
		if(Utils.checkFile(businessLogoPath)){
			view.setImageBitmap(BitmapFactory.decodeFile((businessLogoPath)));
			fitViewToResource(view,resourceId);
		}else{
			view.setImageResource(resourceId);
		}
	}
	
	/**
	 * Same pattern for the shortcut icon file, also resized to the resource.
	 */
	public static void setBussinessShortCut(ImageView view, int resourceId){
		if(Utils.checkFile(businessShortCutIconPath)){
			view.setImageBitmap(BitmapFactory.decodeFile((businessShortCutIconPath)));
			fitViewToResource(view,resourceId);
		}else{
			view.setImageResource(resourceId);
		}
	}
	
	/**
	 * Works on any view: an ImageView gets the file as image content, and any other view gets it
	 * as background. The fallback always sets the background, even on an ImageView.
	 */
	public static void setIcTabClosed(View view , int resourceId){
		if(Utils.checkFile(icTabClosedPath)){
			Bitmap bitmap = BitmapFactory.decodeFile((icTabClosedPath));
			if(view instanceof ImageView){
				((ImageView) view).setImageBitmap(bitmap);
			}else{
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}else{
			view.setBackgroundResource(resourceId);
		}
	}
	
	/**
	 * 设置logo
	 * @param view
	 */
	public  static void setLogo(ImageView view , int resourceId){
		if(Utils.checkFile(loginLogoPath)){
			view.setImageBitmap(BitmapFactory.decodeFile(loginLogoPath));
			fitViewToResource(view,resourceId);
		}else{
			view.setImageResource(resourceId);
		}
	}
	
	/**
	 * 设置pc登录
	 * @param view
	 * @param resourceId
	 */
	public  static void setMainPCLogo(ImageView view, int resourceId){
		if(Utils.checkFile(mainPcLoginPath)){
			view.setImageBitmap(BitmapFactory.decodeFile(mainPcLoginPath));
			fitViewToResource(view,resourceId);
		}else{
			view.setImageResource(resourceId);
		}
	}
	
	/**
	 * Unlike the other setters, the external file is set as the background while the fallback is
	 * set as image content, so the two paths fill different layers of the view.
	 */
	public  static void setMeAbout(ImageView view , int resourceId){
		if(Utils.checkFile(meAboutLogoPath)){
			Bitmap bitmap = BitmapFactory.decodeFile(meAboutLogoPath);
			view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			fitViewToResource(view,resourceId);
		}else{
			view.setImageResource(resourceId);
		}
	}
	
	/**
	 *  Logo动态获取设置
	 */
	public static void setNetLogo(Context mContext,ImageView imageView ){
		// Uses the same destroyed-activity guard as loadViewIcon, but loads into the ImageView's
		// content. sf_logo is shown both when no path is stored and when the load fails.
		boolean isDestory = false;
		if (mContext instanceof  Activity){
			Activity activity = (Activity)mContext;
			isDestory = activity.isFinishing() || activity.isDestroyed();
		}
		if (!isDestory) {
			String logoPath = PreferencesUtils.getSharePreStr(MyApplication.getInstance(),
					CampusApplication.PHONELOGO);
			if (TextUtils.isEmpty(logoPath)) {
				Glide.with(mContext).load(R.drawable.sf_logo).into(imageView);
				return ;
			}
			Glide.with(mContext).load(logoPath).error(R.drawable.sf_logo).placeholder(R.drawable.img_tranport).into(imageView);
		}
	}
	/**
	 * Replaces every occurrence of the app_name string in the current text with the stored client
	 * name. For example, text "Welcome to X" with app_name "X" and stored name "Y" becomes
	 * "Welcome to Y". An empty stored name, or text already equal to it, leaves the text as it is.
	 */
	public static void setPhoneClient(TextView textView) {
		String phoneclient = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), CampusApplication.PHONECLIENT);
		if(!TextUtils.isEmpty(phoneclient)){
			if(!phoneclient.equals(textView.getText().toString())){
				textView.setText(textView.getText().toString().replace(MyApplication.getInstance().getString(R.string.app_name), phoneclient));
			}
		}
	}
	/**
	 * 设置平台签名
	 * @param textView
	 */
	public static void setPlatformSignature(TextView textView) {
		// Same substitution using the platform_signature string.
		String phoneclient = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), CampusApplication.SIGNATURE);
		if(!TextUtils.isEmpty(phoneclient)){
			if(!phoneclient.equals(textView.getText().toString())){
				textView.setText(textView.getText().toString().replace(MyApplication.getInstance().getString(R.string.platform_signature), phoneclient));
			}
		}else if(TextUtils.isEmpty(phoneclient)){
			textView.setText("");
		}
	}


	/**
	 * 设置splash页面
	 * @param view
	 * @param resourceId
	 */
	public static void setSplashDefault(View view, int resourceId) {
		// When the file exists, it replaces the whole background, decoded at full size.
		if (Utils.checkFile(splashDefaultPath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(splashDefaultPath);
			view.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			view.setBackgroundResource(resourceId);
		}
	}

	/**
	 * 设置splash页面
	 * @param view
	 * @param resourceId
	 */
	public static void setSplashDefault_568(View view, int resourceId) {
		// Same as setSplashDefault, using the 568 splash file.
		if (Utils.checkFile(splashDefault568Path)) {
			Bitmap bitmap = BitmapFactory.decodeFile(splashDefault568Path);
			view.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			view.setBackgroundResource(resourceId);
		}
	}

	/**
	 * 设置splash引导页面
	 * @param arraysId
	 * @return
	 */
	public static Vector<Drawable> setSplashGuide(Vector<Drawable> vector, int arraysId) {
		// The caller passes the vector to append to. It comes back unchanged when the array is
		// empty; otherwise one drawable is added per array entry, in array order.
		TypedArray arrays = MyApplication.getInstance().getResources().obtainTypedArray(arraysId);
		if (arrays == null || arrays.length() == 0) {
			return vector;
		}
		for (int i = 0; i < arrays.length(); i++) {
			// Only an entry whose reference equals SPLASH_GUIDE1's value, such as an entry written
			// as @drawable/guide_main, is replaced by the external guide file. Every other entry
			// keeps the array's own drawable. The file check runs for each entry, so the file is
			// decoded once per matching entry.
			if (Utils.checkFile(splashGuide1Path)
					&& GUIDE_URI.SPLASH_GUIDE1.getValue().equals(getEntryRef(arrays, i))) {
				Bitmap bitmap = BitmapFactory.decodeFile(splashGuide1Path);
				vector.add(new BitmapDrawable(bitmap));
			} else {
				vector.add(arrays.getDrawable(i));
			}

		}
		// Must come after the loop, because a TypedArray cannot be read once it is recycled.
		arrays.recycle();
		return vector;
	}

	private static String getEntryRef(TypedArray arrays, int index) {
		int id = arrays.getResourceId(index, 0);
		if (id == 0) {
			return arrays.getString(index);
		}
		return "@" + MyApplication.getInstance().getResources().getResourceTypeName(id) + "/"
				+ MyApplication.getInstance().getResources().getResourceEntryName(id);
	}

	/**
	 * References of array entries that external files may replace. Each getValue is compared with
	 * the output of getEntryRef.
	 */
	public static enum GUIDE_URI {

		/**
		 * The value must match the "@type/name" reference of the resource entry in the guide
		 * array.
		 */
		SPLASH_GUIDE1("@drawable/guide_main");

		// 定义私有变量
		private String value;

		// 构造函数，枚举类型只能为私有
		private GUIDE_URI(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

}
