/*
 * Shows a full-screen popup with a search box and a paged list of resources. The search button
 * passes the typed text to a registered listener and closes the popup. The load-more footer calls
 * loadResources, which posts a JSON request to the resource server and appends the parsed items to
 * resourceItems. That list is shared by the adapter, the item click handler and the response
 * callback. Tapping a row closes the popup and opens WebviewActivity with that item's details. The
 * footer is shown or collapsed by comparing the list size with the server's total.
 */
package com.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.campus.myinfo.ShareOperator;
import com.campus.progress.CashProgress;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.mx.garrano.R;
import com.mx.garrano.model.ResourceItem;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The popup is its own click listener for the search button, the search field and the whole
 * content view; onClick tells them apart by view id.
 */
public class ResourcePopUpWindow extends PopupWindow implements View.OnClickListener {

	private View contentView;
	private LayoutInflater inflater;
	private ResourceExplorerActivity activity;

	/**
	 * Each loaded page appends to this list; it is cleared only when a page 1 response arrives.
	 */
	private List<ResourceItem> resourceItems = new ArrayList<ResourceItem>();
	private ResourceAdapter adapter;
	

	/**
	 * The footer is hidden in two ways at once: a negative top padding equal to footerHeight, and
	 * visibility GONE.
	 */
	private View loadMoreView;
	private Button loadMoreButton;

	/**
	 * This is the next page to request. The button passes the current value and then increments
	 * it, so the first tap asks for page 2 and the next for page 3.
	 */
	private int currentPage=2;//当前页
	/**
	 * Read from the server's "allCount" field, and set only when a page 1 response is handled.
	 */
	private int totalCount;//总数

	/**
	 * 50dp converted to pixels, e.g. 100px at density 2.0; used as negative top padding to
	 * collapse the footer.
	 */
	private int footerHeight = 0;

	public InputMethodManager imm;	

	private DisplayImageOptions options;
	
	/**
	 * Stays null until setSearchResListener is called; without a listener the search button only
	 * hides the keyboard and closes the popup.
	 */
	private SearchResListener searchResListener;

	public EditText mContenEditText;
	private ListView listView;

	/**
	 * The whole view tree is built here, so the popup is ready to show as soon as it is
	 * constructed.
	 */
	public ResourcePopUpWindow(ResourceExplorerActivity context) {
		super(context);
		this.activity = context;

		initView();
	}

	/**
	 * Holds one row's child views; it is stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView message;
		public ImageView headPhoto;
		public TextView count1;
		public TextView count2;
		public TextView count3;
	}

	
	/**
	 * The footer is added before setAdapter, because older Android versions require footers to be
	 * added before the adapter is set.
	 */
	private void initView() {
		adapter = new ResourceAdapter();
		inflater = LayoutInflater.from(activity);
		contentView = inflater.inflate(R.layout.resource_popupwindow, null);
		listView = (ListView) contentView.findViewById(R.id.poplistview);

		loadMoreView = activity.getLayoutInflater().inflate(
				R.layout.loadmore_resource, null);

		listView.addFooterView(loadMoreView);
		footerHeight = PreferencesUtils.dip2px(activity, 50);
		loadMoreView.setPadding(0, -footerHeight, 0, 0);
		loadMoreView.setVisibility(View.GONE);
		// Uses the same placeholder for loading, empty URI and failure, rounds corners with radius
		// 8, and caches in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.resource)
				.showImageForEmptyUri(R.drawable.resource)
				.showImageOnFail(R.drawable.resource).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(8))
				.build();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		contentView.findViewById(R.id.search_btn).setOnClickListener(this);
		mContenEditText = (EditText) contentView
				.findViewById(R.id.search_edit);
		mContenEditText.setOnClickListener(this);

		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		// Each tap re-reads the search field, so a later page uses whatever text is in the box at
		// that moment.
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加载更多
				loadResources(mContenEditText.getText().toString(),currentPage++);
			}
		});

		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it to one state.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		setContentView(contentView);
		// 0xb0 alpha gives roughly 69% opaque black behind the list.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 设置弹出窗体可获取焦点、宽
		setFocusable(true);
		// Focusable is needed so the search EditText inside the popup can take keyboard input.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.AnimTop2);

		// Taps on the content that no child handles reach onClick's final branch, which closes the
		// popup.
		contentView.setOnClickListener(this);
	}

	
	/**
	 * 查询加载资源
	 * 
	 * @param resName 查询的资源名称
	 * @param page 页码
	 */
	private void loadResources(String resName, final int page) {
		// serviceCode selects the server operation; it travels inside the JSON sent as the "data"
		// field.
		String serviceCode = "resSearch";
		JSONObject param = new JSONObject();
		try {
			param.put("serviceCode", serviceCode);
			if(null!=resName){
				// The name is URL-encoded twice, e.g. a space becomes "+" after the first pass and
				// "%2B" after the second.
				param.put("resName", URLEncoder.encode(URLEncoder.encode(resName,"UTF-8"),"UTF-8"));//查询字段
			}
			param.put("token",
					PreferencesUtils.getSharePreStr(activity, "TOKEN"));
			param.put("page", page);
			// The page size is fixed at 10, which the completion check on totalCount relies on
			// indirectly.
			param.put("pageCount", 10);
			param.put("userCode",
					PreferencesUtils.getSharePreStr(activity, "USER_CODE"));
			// The one-argument URLEncoder.encode uses the platform default charset, unlike the
			// explicit UTF-8 used for resName.
			param.put("userName", URLEncoder.encode(URLEncoder.encode(PreferencesUtils
					.getSharePreStr(activity, "USERNAME"))));
			param.put("schoolId",
					PreferencesUtils.getSharePreStr(activity, "ORGID"));
			param.put("basetoken", Tools.getBasetoken());

		} catch (JSONException e) {
			// If an exception occurs, param keeps whatever fields were put before it, and the
			// request is still sent.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		List<NameValuePair> rawParams = new ArrayList<NameValuePair>(1);
		// The full JSON goes as one form field named "data"; token and basetoken are also repeated
		// as separate fields.
		rawParams.add(new BasicNameValuePair("data", param.toString()));
		rawParams.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(activity, "TOKEN")));
		rawParams.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
		((MyApplication) activity.getApplication()).getNetInterFace()
				.getResListForData(Constants.RES_HOST+"iphoneInterface/iphoneServlet.do", rawParams,
						new HttpGetNetData.HttpGetInterFace() {
							// Created in onStart and cancelled and cleared on the first result, so
							// it is never cancelled twice.
							private CashProgress progress;
							@Override
							public void onStart() {
								progress = new CashProgress(activity);
								progress.showProgress(DateUtil.getString(activity, R.string.loading));
							}

							@Override
							public void onResult(String result) {
								if(progress!=null){
									progress.chanelProgress();
									progress = null;
								}
								// On every response the list is forced to fill its parent in both
								// directions.
								ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
								layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;// 高度
								layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;// 宽度
								listView.setLayoutParams(layoutParams);
								try {
									JSONObject json = new JSONObject(result);
									String resultCode = PreferencesUtils.isNull(json,"result");
									// Only result "0" is processed; for any other code the list
									// and footer stay as they were.
									if (resultCode != null&& "0".equals(resultCode)) {
										// Page 1 starts a fresh result set, so old items are
										// dropped and the total is re-read.
										if (page == 1) {
											resourceItems.clear();
											totalCount = Integer.valueOf(PreferencesUtils.isNull(json,"allCount"));
										}
										JSONArray array = json.getJSONArray("resources");
										for (int i = 0; i < array.length(); i++) {
											ResourceItem item = new ResourceItem();
											JSONObject object = array.getJSONObject(i);
											String title = PreferencesUtils.isNull(object,"resName");
											String message = PreferencesUtils.isNull(object,"resDesc");
											String url = PreferencesUtils.isNull(object,"resUrl");
											String initUrl = PreferencesUtils.isNull(object,"resCompleteImg");
											String favorityCount = PreferencesUtils.isNull(object,"resCollection");
											String shareCount = PreferencesUtils.isNull(object,"resRelay");
											String supportCount = PreferencesUtils.isNull(object,"resPraise");
											String resId = PreferencesUtils.isNull(object,"resId");
											item.setTitle(title);
											item.setResDesc(message);
											// resUrl is relative and gets the host prefix; the
											// image URL is stored as received.
											item.setUrl(Constants.RES_HOST+url);
											item.setImageUrl(initUrl);
											// The counters are converted to ints; a non-numeric
											// value would throw NumberFormatException, which the
											// JSONException catch does not handle.
											item.setFavority(Integer.valueOf(favorityCount));
											item.setShareCount(Integer.valueOf(shareCount));
											item.setSupportCount(Integer.valueOf(supportCount));
											item.setResId(resId);
											item.setDataJson(ShareOperator.resource2ShareJson(object.toString()));
											resourceItems.add(item);
										}
										// For example, with a total of 23 the list grows 10, 20,
										// 23; at 23 the footer is collapsed and a "loaded all"
										// toast appears.
										if(resourceItems.size()==totalCount && totalCount!=0){//代表所有数据加载完毕了
											loadMoreView.setPadding(0, -footerHeight, 0, 0);
											loadMoreView.setVisibility(View.GONE);
											Toast.makeText(activity,DateUtil.getString(activity, R.string.data_load_over),Toast.LENGTH_SHORT).show();

										}
										// If the list is non-empty the adapter refreshes, and the
										// footer stays visible while items remain to load.
										if (resourceItems.size() > 0) {
											adapter.notifyDataSetChanged();
											if(resourceItems.size()!=totalCount){
												loadMoreView.setVisibility(View.VISIBLE);
												loadMoreView.setPadding(0, 0, 0, 0);
											}
										} else if(totalCount==0){
											Toast.makeText(activity,DateUtil.getString(activity, R.string.no_res),Toast.LENGTH_SHORT).show();

											loadMoreView.setPadding(0, -footerHeight, 0, 0);
											loadMoreView.setVisibility(View.GONE);
										}
									}
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
							}
						});
	

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
			// The popup is dismissed before WebviewActivity starts, so it is gone when the user
			// comes back.
			dismiss();
			// position indexes resourceItems directly, and rows map one-to-one onto list entries
			// in order.
			ResourceItem item = resourceItems.get(position);
			if (item != null) {
				String url = item.getUrl();
				Intent intent = new Intent(activity, WebviewActivity.class);
				intent.putExtra("title", DateUtil.getString(activity, R.string.res_preview));
				intent.putExtra("url", url);
				intent.putExtra("pic", item.getImageUrl());
				intent.putExtra("resid", item.getResIdl());
				intent.putExtra("restitle", item.getTitle());
				intent.putExtra("dataJson", item.getDataJson());
				// The details passed along include the prefixed URL, image URL, id, title and
				// share JSON built while parsing.
				intent.putExtra("canComplaint", true);
				activity.startActivity(intent);
			}
		}
	};

	/**
	 * Only the data rows are counted; the ListView adds the footer outside this count.
	 */
	class ResourceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return resourceItems.size();
		}

		@Override
		public Object getItem(int position) {
			return resourceItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// When convertView is recycled, this fresh holder is replaced by the one stored in the
			// row's tag.
			ViewHolder holder = new ViewHolder();

			final ResourceItem resourceItem = resourceItems.get(position);

			View vi = convertView;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.resource_item, null);

				holder.title = (TextView) vi.findViewById(R.id.title);
				holder.message = (TextView) vi
						.findViewById(R.id.content);
				holder.headPhoto = (ImageView) vi.findViewById(R.id.user_img);
				holder.count1 = (TextView) vi.findViewById(R.id.favority_count);
				holder.count2 = (TextView) vi.findViewById(R.id.share_count);
				holder.count3 = (TextView) vi.findViewById(R.id.support_count);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}


			// Universal Image Loader fills the image with the rounded placeholder options; its
			// callbacks round the loaded bitmap again with ImageTools.
			ImageLoader.getInstance().displayImage(resourceItem.getImageUrl(),
					holder.headPhoto, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// On failure the placeholder drawable is decoded and rounded so the
							// row still shows a rounded image.
							Bitmap loadedImage = BitmapFactory
									.decodeResource(activity.getResources(),
											R.drawable.resource);
							((ImageView) view).setImageBitmap(ImageTools
									.toRoundCorner(loadedImage, 8, 1));
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// A null bitmap on completion is handled the same way as a failure.
							if (loadedImage != null) {
								((ImageView) view).setImageBitmap(ImageTools
										.toRoundCorner(loadedImage, 8, 1));
							} else {
								Bitmap bitmap = BitmapFactory
										.decodeResource(
												activity.getResources(),
												R.drawable.resource);
								((ImageView) view).setImageBitmap(ImageTools
										.toRoundCorner(bitmap, 8, 1));
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}

					});

			// A second loader, xUtils BitmapUtils, also displays into the same ImageView;
			// whichever callback runs last sets the final image.
			BitmapUtils bitmapUtils = new BitmapUtils(activity);
			bitmapUtils.display(holder.headPhoto, resourceItem.getImageUrl(),
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							((ImageView) container).setImageBitmap(ImageTools
									.toRoundCorner(bitmap, 8, 1));
						}

						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {
							Bitmap loadedImage = BitmapFactory
									.decodeResource(activity.getResources(),
											R.drawable.resource);
							((ImageView) container)
									.setImageBitmap(ImageTools.toRoundCorner(
											loadedImage, 8, 1));
						}
					});

			// Texts are set on every call, so a recycled row always shows the current item's
			// values.
			holder.title.setText(resourceItem.getTitle());
			holder.message.setText(resourceItem.getResDesc());
			holder.count1.setText(resourceItem.getSupportCount() + "");
			holder.count2.setText(resourceItem.getShareCount() + "");
			holder.count3.setText(resourceItem.getFavorityCount() + "");
			return vi;
		}

	}

	@Override
	public void onClick(View v) {
		// A tap on the search field returns early, so the popup stays open while typing.
		if(v.getId()==R.id.search_edit){
			return;
		}
		if (v.getId() == R.id.search_btn) {
			String search=mContenEditText.getText().toString();
			// The text is not trimmed, so input made only of spaces still counts as a search.
			if (search.length() == 0) {
				Toast.makeText(activity, "请输入内容再搜索",
						Toast.LENGTH_SHORT).show();
			}else{
				//加载资源
				if(searchResListener!=null){
					// The search is handed to the listener instead of loadResources, and the popup
					// closes right after.
					searchResListener.search(search);
				}
				imm.hideSoftInputFromWindow(mContenEditText.getWindowToken(), 0);
				dismiss();
			}
		}else{
			// Any other tap, including the background content view, hides the keyboard and closes
			// the popup.
			imm.hideSoftInputFromWindow(mContenEditText.getWindowToken(), 0);
			dismiss();
		}
	}

	/**
	 * Called with the non-empty, unencoded text from the search field.
	 */
	public interface SearchResListener{
		public void search(String resName);
	}

	/**
	 * Replaces any earlier listener; passing null turns the search callback off.
	 */
	public void setSearchResListener(SearchResListener searchResListener) {
		this.searchResListener = searchResListener;
	}
	
}
