/*
 * Connects a BridgeWebView page to native screens and to a reply, praise and restore toolbar.
 * Links the page opens go through setClient's shouldOverrideUrlLoading, which reads markers such
 * as handletype= and filetype= in the URL, takes a JSON payload from after "&data=", and then
 * either forwards to WebJumpControl, reloads the WebView, or calls back through IWebViewDeal.
 * Map-mark lookups run through MapMarkerOperator and report back through the shared Handler, which
 * shows or closes the Loading dialog and then opens the result. The toolbar's state is kept in its
 * own widgets: button text and label strings are read back by isReply and isPraised.
 */
package com.campus.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.btwifi.BtWifiSettingActivity;
import com.campus.safetrain.MapMarkActivity;
import com.campus.safetrain.model.MapCameraModel;
import com.campus.safetrain.model.MapMarkBaseModel;
import com.campus.video.VideoRecordAndPlayActivity;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.AlertDialog;
import com.campus.view.dialog.SheetItem;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.MapMarkerOperator;
import com.mx.garrano.utils.FileUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ShareTool;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview界面辅助类
 * 
 */
public class WebViewHelper {
	/**
	 * Created the first time the Handler gets message 0, then reused for every later lookup;
	 * message 1 closes it only if it is showing.
	 */
	private Loading loading;
	private WebJumpControl jumpControl;
	/**
	 * Compared with the "type" field of a handletype=contactinfo payload in intent2Contact: "1"
	 * opens the phone contact picker, and "2" and "3" open the photo sheet.
	 */
	public static final String CONTACT_TYPE_PHONE = "1";
	public static final String CONTACT_TYPE_VCARD = "2";
	public static final String CONTACT_TYPE_IDCARD = "3";
	public static final int GET_CONTACT_CODE = 100001;
	public static final int GET_VCARD_CODE = 100002;
	public static final int GET_IDCARD_CODE = 100003;
	public static final int REQUEST_VIDEO_CODE = 100004;
	public static final int REQUEST_FACE_CODE = 100005;
	/**
	 * Passed to showAddPic as picType, which hands it on to WebJumpControl's photo and album calls
	 * unchanged.
	 */
	public static final int PICKIMG_TYPE_OTHER = 0;
	public static final int PICKIMG_TYPE_ALIAPI_VCARD = 1;
	public static final int PICKIMG_TYPE_ALIAPI_IDCARD = 2;

	private View rootView;
	private BridgeWebView webView; // 网页主体
	private ProgressBar progressBar;
	private LinearLayout replyLayout; // 回复框
	private EditText replyText; // 回复文本
	private Button replyButton; // 回复btn 默认显示(回复条数)
	private ProgressBar replyProgressBar; // 回复progressbar
	private RelativeLayout praiseLayout;
	private RelativeLayout recommendLayout;
	private RelativeLayout restoreLayout;
	private ImageView backButton;
	private ImageView frontButton;
	private TextView praiseText;
	private TextView recommendText;
	private TextView restoreText;
	private ImageView praiseImage;
	private ImageView recommendImage;
	private ImageView restoreImage;
	private ImageView replyImage;

	private Context context; // 父界面上下文
	/**
	 * Set only by setTitleTran. While true, setProgress does nothing, so the hidden progress bar
	 * and divider stay hidden.
	 */
	private boolean titleTran; // title透明

	/**
	 * The value 1 makes the restore labels use the literal "授课"/"取消授课" texts instead of string
	 * resources. It is also passed as backTo whenever a new WebView screen is opened.
	 */
	private int type = 0;
	/**
	 * Holds the last count given to setReplyCountView, so the reply button can go back to
	 * "<count>条" once the input box is cleared.
	 */
	private String replyCount = "0"; // 回复条数

	/**
	 * Binds every toolbar widget from rootView. The later view-touching methods (reply, praise,
	 * restore, progress, search) depend on this constructor.
	 */
	public WebViewHelper(Context context, View rootView, int type,
			boolean keepTack) {
		this.context = context;
		jumpControl = new WebJumpControl(context);
		this.rootView = rootView;
		this.type = type;
		this.keepStack = keepTack;
		initViews(rootView, type);
	}

	/**
	 * Passed as the mustReload argument to every intent2WebView call made from setClient.
	 */
	private boolean keepStack = false;

	/**
	 * Keeps only the WebView and binds no widgets, so rootView and the toolbar fields stay null.
	 * With this constructor, onPageFinished's button update throws, and its try-catch catches and
	 * prints the exception.
	 */
	public WebViewHelper(Context context, BridgeWebView webview, int type) {
		this.context = context;
		jumpControl = new WebJumpControl(context);
		this.webView = webview;
		this.type = type;
	}

	/**
	 * The button label doubles as the mode flag. Non-empty input sets it to "评论", which isReply
	 * tests for, and empty input restores the count, e.g. replyCount "5" gives "5条".
	 */
	private void bindReplyTextWatcher() {
		replyText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					replyButton.setText("评论");
				} else {
					replyButton.setText(replyCount + "条");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initViews(View rootView, int type) {
		// 初始化webview
		webView = (BridgeWebView) rootView.findViewById(R.id.webview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		replyLayout = (LinearLayout) rootView.findViewById(R.id.reply_layout);
		replyText = (EditText) rootView.findViewById(R.id.reply_text);
		replyButton = (Button) rootView.findViewById(R.id.reply_btn);
		replyProgressBar = (ProgressBar) rootView
				.findViewById(R.id.reply_progressbar);
		bindReplyTextWatcher();
		// 初始化动态资源播放控件
		praiseLayout = (RelativeLayout) rootView
				.findViewById(R.id.resource_praise_layout);
		praiseImage = (ImageView) rootView.findViewById(R.id.resource_praise_imv);
		praiseText = (TextView) rootView.findViewById(R.id.resource_praise_text);
		recommendLayout = (RelativeLayout) rootView
				.findViewById(R.id.resource_recommend_layout);
		recommendImage = (ImageView) rootView
				.findViewById(R.id.resource_recommend_imv);
		recommendText = (TextView) rootView
				.findViewById(R.id.resource_recommend_text);
		restoreLayout = (RelativeLayout) rootView
				.findViewById(R.id.resource_resotre_layout);
		restoreImage = (ImageView) rootView
				.findViewById(R.id.resource_resotre_imv);
		restoreText = (TextView) rootView.findViewById(R.id.resource_resotre_text);
		// Set at startup so that type 1 screens show the teaching label before any restore state
		// arrives.
		if (type == 1) {
			restoreText.setText("授课");
		}
		replyImage = (ImageView) rootView.findViewById(R.id.resource_reply);
		// 前进后退
		backButton = (ImageView) rootView.findViewById(R.id.back);
		frontButton = (ImageView) rootView.findViewById(R.id.front);
	}

	/**
	 * Sends 1 before 2, so the Handler closes the loading dialog before it opens the screen for
	 * the fetched model.
	 */
	private void sendModelMessage(Object mapMarkModel) {
		handler.sendEmptyMessage(1);
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = mapMarkModel;
		handler.sendMessage(msg);
	}

	/**
	 * Turns MapMarkerOperator callbacks into Handler messages (0 on start, 1 then 2 on success, 1
	 * on failure), so the dialog and navigation work all happens on the Handler's thread.
	 */
	private class LoadingCallback implements AsyEvent {
		@Override
		public void onStart() {
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onSuccess(Object obj) {
			sendModelMessage(obj);

		}

		@Override
		public void onFailure(Object obj) {
			handler.sendEmptyMessage(1);
			Tools.toast(context, obj, "获取失败", 0);
		}
	}

	/**根据类型获取地理标注的信息
	 * @param mMarkType 类型
	 * @param markUsercode 标注id，摄像头为cameraid
	 */
	private void openMarkInfo(String mMarkType, String markUsercode) {
		// Picks the MapMarkerOperator query by mark type, using a new operator for each call. A
		// type other than these four does nothing, so no dialog is shown.
		if ("mark_camera".equals(mMarkType)) {
			new MapMarkerOperator(context).getCameraInfo(markUsercode, new LoadingCallback());
		} else if ("mark_radiopart".equals(mMarkType)) {
			new MapMarkerOperator(context).getBDDevInfo(markUsercode, new LoadingCallback());
		} else if("mark_patrol".equals(mMarkType)){
			new MapMarkerOperator(context).getPatrolInfo(markUsercode, new LoadingCallback());
		}else if("mark_hazard".equals(mMarkType)){
			new MapMarkerOperator(context).getHazardInfo(markUsercode, new LoadingCallback());
		}
	}

	/**
	 * Created without an explicit Looper, so it handles messages on the thread that constructs
	 * this helper. Message 0 shows the loading dialog, 1 closes it, and 2 opens the model carried
	 * in msg.obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (loading == null) {
					loading = new Loading(context, R.style.alertdialog_theme);
				}
				loading.showTitle("数据加载中…");
				break;
			case 1:
				if (loading != null && loading.isShowing())
					loading.close(null);
				break;
			case 2:
				MapMarkBaseModel mapMarkModel = (MapMarkBaseModel) msg.obj;
				if (mapMarkModel instanceof MapCameraModel) {
					MapCameraModel model = (MapCameraModel) mapMarkModel;
					String ipaddress = model.getmVideoList().get(0).ip;
					if(ipaddress.length()>0){
						if(ipaddress.split("\\.").length==4){
							MapMarkActivity.startViewPlayer(context, model);
						}else{
							Toast.makeText(context, DateUtil.getString(context, R.string.camre_ip_parser_error), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, DateUtil.getString(context, R.string.camre_ip_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					// Every model that is not a camera goes to WebJumpControl, which picks the
					// screen by the model's type.
					intent2MapMark(mapMarkModel);
				}
				break;
			}
		};
	};

	/** 提交赞的操作 */
	private void submitPraise(String type, String id, String juid, String orgCode, String appCode, String appName) {
		// Sends the praise with no loading feedback, and a failure is silent. The returned string
		// goes to setResPraiseView, where "0" switches the view to the praised state.
		new WebViewOperator(context, new AsyEvent() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object obj) {
				String result = (String) obj;
				setResPraiseView(result);
			}

			@Override
			public void onFailure(Object obj) {

			}
		}).resPraise(type, id, juid, orgCode, appCode, appName);
	}

	/** 发送评论 */
	private void sendReply(final String type, final String id,
			final String juid, String schoolId, final boolean isMessageFromTeacher) {
		// Reads the text before the request starts, so edits made while it runs are not sent. The
		// input is cleared only after the server answers "true".
		final String replyContent=getReplyContent();
		new WebViewOperator(context, new AsyEvent() {
			@Override
			public void onStart() {
				// Swaps the reply button for the spinner for the whole request. Both the success
				// and failure paths swap it back with 1.
				setReplyProgressView(0);
			}

			@Override
			public void onSuccess(Object obj) {
				setReplyProgressView(1);
				String ret = (String) obj;
				if ("true".equals(ret)) {
					Toast.makeText(context, R.string.reply_succeed, Toast.LENGTH_SHORT)
							.show();
					clearReplyText();
					// After a successful reply, opens the reply list for the same item, passing
					// the teacher flag as isNotify.
					intent2NotifyReply(type, id, isMessageFromTeacher);
				} else {
					Toast.makeText(context, R.string.reply_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(Object obj) {
				setReplyProgressView(1);
			}
		}).replyNotify(type, id, juid, replyContent, schoolId);
	}

	public void clearReplyText() {
		replyText.setText("");
	}

	public String getReplyContent() {
		return replyText.getText().toString().trim();
	}

	/** 投诉页面 */
	public void intent2Complaint(String url) {
		jumpControl.intent2Complaint(url);
	}

	/**
	 * 联系人
	 * 
	 * @param iType
	 *            1表示手机选择 2表示vcard名片 3表示身份证名片
	 */
	public void intent2Contact(String iType) {
		// Types 2 and 3 both open the photo sheet in mode 1. Only the picType differs, which tells
		// the next screen whether to handle a business card or an ID card.
		if (CONTACT_TYPE_PHONE.equals(iType)) {
			jumpControl.intent2Contact("");
		} else if (CONTACT_TYPE_VCARD.equals(iType)) {
			showAddPic(1, PICKIMG_TYPE_ALIAPI_VCARD); // 名片
		} else if (CONTACT_TYPE_IDCARD.equals(iType)) {
			showAddPic(1, PICKIMG_TYPE_ALIAPI_IDCARD); // idcard
		}
	}

	/** MP3播放器页面 */
	public void intent2MP3(String url) throws JSONException {
		jumpControl.intent2MP3(url);
	}

	/**
	 * 根据不同的类型，跳转到不同的页面
	 * 
	 * @param modelMapMark
	 */
	public void intent2MapMark(MapMarkBaseModel modelMapMark) {
		jumpControl.intent2MapMark(modelMapMark);
	}

	/** 模块跳转 */
	public void intent2Module(String url) {
		jumpControl.intent2Module(url);
	}

	public void intent2NotifyReply(String type, String id, boolean isNotify) {
		jumpControl.intent2NotifyReply(type, id, isNotify);
	}

	/** 拨号 */
	public void intent2Phone(String url) {
		jumpControl.intent2Phone(url);
	}

	/** 图片预览页面 */
	public void intent2Pic(String url) throws JSONException {
		jumpControl.intent2Pic(url);
	}

	public void intent2ResReply(String url) {
		jumpControl.intent2ResReply(url);
	}

	/** 打开web页面 */
	public void intent2ResWeb(String url) {
		jumpControl.intent2ResWeb(url);
	}

	/** 选人 */
	public void intent2SelectMemberForResRecommend(String type, String id,
			String juid, String appCode, String appName) {
		jumpControl.intent2SelectMemberForResRecommend(type, id, juid, appCode,
				appName);
	}

	public void intent2Trace(String data, String showRecord) {
		jumpControl.intent2Trace(data, showRecord);
	}

	public void intent2Video(String url) {
		jumpControl.intent2Video(url);
	}

	/**
	 * 跳转到新的webview页面
	 * 
	 * @param tile
	 *            标题
	 * @param url
	 *            网址
	 * @param rmsCode
	 *            rms的code值
	 */
	public void intent2WebView(String tile, String url, String rmsCode,
			int backTo, boolean mustReload) {
		jumpControl.intent2WebView(tile, url, rmsCode, backTo, mustReload);
	}

	/**
	 * Praise state is read from the label, which only setResPraiseView changes, so a successful
	 * praise blocks a repeat in resPraiseClick.
	 */
	public boolean isPraised() {
		return praiseText.getText().toString().trim()
				.equals(context.getResources().getString(R.string.res_praised));
	}

	/**
	 * True only while the input box has text, because the TextWatcher sets this exact label at
	 * that time.
	 */
	public boolean isReply() {
		return replyButton.getText().equals("评论");
	}

	public void mapMarkClick(String url) {
		try {
			// Expects a URL whose query has a "data" parameter holding JSON with mark_type and
			// mark_id. Any parse or JSON failure, including a missing key, ends in the "地图标注有误"
			// toast.
			URL url2 = new URL(url);
			String query = url2.getQuery();
			if (query != null) {
				List<NameValuePair> params = URLEncodedUtils.parse(query);
				if (params != null) {
					for (int i = 0; i < params.size(); i++) {
						NameValuePair param = params.get(i);
						if ("data".equals(param.getName())) {
							String data = param.getValue();
							// The value is URL-decoded again as UTF-8 before it is parsed as JSON.
							data = URLDecoder.decode(data, "utf-8");
							JSONObject json = new JSONObject(data);
							if (json != null) {
								String mark_type = json
										.getString("mark_type");
								String usercode = json
										.getString("mark_id");
								openMarkInfo(mark_type, usercode);
							}
							// Only the first "data" parameter is used, and later ones are ignored.
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(context, "地图标注有误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public void playAudio(String url, String content) {
		jumpControl.playAudio(url, content);
	}

	public void replyBtnClick(String type, String id, String juid,
			String schoolId, boolean isMessageFromTeacher) {
		String replyContent = getReplyContent();
		// With text entered, a non-empty reply is sent and an empty trimmed one only shows a
		// prompt. Without text, the button shows the count, and pressing it opens the reply list.
		if (isReply()) {
			if (replyContent.length() > 0) {
				sendReply(type, id, juid, schoolId, isMessageFromTeacher);
			} else {
				Toast.makeText(context, R.string.input_reply, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			intent2NotifyReply(type, id, isMessageFromTeacher);
		}
	}

	public void resPraiseClick(String type, String id, String juid,
			String orgCode, String appCode, String appName) {
		// Reads the praised state from the label, so a second press only shows the
		// repeat-operation toast.
		if (isPraised()) {
			Toast.makeText(context, R.string.re_operation, Toast.LENGTH_SHORT).show();
		} else {
			submitPraise(type, id, juid, orgCode, appCode, appName);
		}
	}

	public void setClient(final IWebViewDeal dealer) {
		// Installs a BridgeWebViewClient. The dealer may be null, and each callback checks for it
		// before use.
		webView.setWebViewClient(new BridgeWebViewClient(webView) {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (dealer != null)
					dealer.error();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView v, String url) {

				try {
					// Grey or active back and forward icons are chosen from the WebView's history
					// each time a page finishes.
					if (webView.canGoBack()) {
						backButton.setImageResource(R.drawable.webview_back_bg);
					} else if (!webView.canGoBack()) {
						backButton.setImageResource(R.drawable.andr_wv_icon2g);
					}
					if (webView.canGoForward()) {
						frontButton
								.setImageResource(R.drawable.webview_front_bg);
					} else if (!webView.canGoForward()) {
						frontButton.setImageResource(R.drawable.andr_wv_icon3g);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (dealer != null)
					dealer.finished();
				super.onPageFinished(v, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				try {
					// webview界面自己处理的跳转（超链接）
					if (url.contains("handletype=openweb&data=")) {
						try {
							// The payload starts 6 characters after "&data=" (the marker's
							// length). For "x?handletype=openweb&data=%7B...%7D", everything after
							// "&data=" is decoded and parsed as JSON.
							url = url.substring(url.indexOf("&data=") + 6);
							url = URLDecoder.decode(url);
							JSONObject json = new JSONObject(url);
							String title = json.getString("title");
							String murl = json.getString("url");
							// Failures inside each handletype branch are printed, and the branch
							// still returns true, so the WebView never loads the raw link.
							intent2WebView(title, murl, null, type, keepStack);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					} else if (url.contains("handletype=contactinfo&data=")) {
						try {
							url = url.substring(url.indexOf("&data=") + 6);
							url = URLDecoder.decode(url);
							JSONObject json = new JSONObject(url);
							// PreferencesUtils.isNull reads the key from the JSON, and the result
							// is handed to intent2Contact unchecked.
							String iType = PreferencesUtils.isNull(json, "type");
							intent2Contact(iType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					} else if (url.contains("handletype=trace&data=")) {
						try {
							url = url.substring(url.indexOf("&data=") + 6);
							url = URLDecoder.decode(url);
							JSONObject json = new JSONObject(url);
							String title = PreferencesUtils.isNull(json, "title");
							String show_record = PreferencesUtils.isNull(json,
									"show_record");
							intent2Trace(title, show_record);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					} else if (url.contains("handletype=changetitle&data=")) {
						try {
							url = url.substring(url.indexOf("&data=") + 6);
							url = URLDecoder.decode(url);
							JSONObject json = new JSONObject(url);
							String title = json.getString("title");
							String murl = json.getString("url");
							// Reloads this WebView instead of opening a new screen. The
							// "phoneType=android" suffix is joined with & or ? depending on
							// whether addData2Url's result already has a query.
							murl = Tools.addData2Url(murl, context);
							if (murl.contains("?")) {
								webView.loadUrl(murl + "&phoneType=android");
							} else {
								webView.loadUrl(murl + "?phoneType=android");
							}
							if (dealer != null) {
								dealer.setTitle(title);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					} else if (url.contains("handletype=devicewificonfig&data=")) {
						String data = url.substring(url.indexOf("&data=") + 6);
						data = URLDecoder.decode(data);
						// Unlike the branches above, a JSON failure here is not caught locally. It
						// goes to the outer catch and then falls back to the default handling.
						JSONObject json = new JSONObject(data);
						String devicetype = json.getString("devicetype");
						// Only the device type "A2001" opens the Bluetooth WiFi settings screen,
						// and other types are consumed with no action.
						if ("A2001".equals(devicetype)) {
							Intent intent = new Intent(context,
									BtWifiSettingActivity.class);
							context.startActivity(intent);
						}
						return true;
					} else if (url.contains("handletype=closeweb")) {
						if (dealer != null) {
							dealer.close();
						}
						return true;
					}else if(url.contains("handleType=riskDelete")) {
						if (dealer != null) {
							dealer.close();
						}
						return true;
					}else if (url.contains("filetype=map")) {
						mapMarkClick(url);
						return true;
					}else if (url.contains("filetype=camera&data=")) {
						try {
							url = url.substring(url.indexOf("&data=") + 6);
							url = URLDecoder.decode(url);
							JSONObject json = new JSONObject(url);
							String cameraid = json.getString("camera_id");
							openMarkInfo("mark_camera", cameraid);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					} else if (url.startsWith("tel:")) {
						intent2Phone(url);
						return true;
					}

					// webview界面外的跳转
					if (url.contains("filetype=map")) {
						return true;
					} else if (url.contains("filetype=mp4")) {
						// 视频播放器页面
						intent2Video(url);
						return true;
					} else if (url.contains("filetype=office")) {
						// office文件处理
						String fileName = FileUtil.getFileNameFromUrl(url);
						if (dealer != null) {
							dealer.download(url, fileName);
						}
						return true;
					} else if (url.contains("filetype=mp3player")) {
						// MP3播放器页面
						intent2MP3(url);
						return true;
					} else if (url.contains("filetype=picplayer")) {
						// 图片预览页面
						intent2Pic(url);
						return true;
					} else if (url.contains("filetype=open")) {
						// 打开web页面
						intent2ResWeb(url);
						return true;
					} else if (url.contains("filetype=html")) {
						// 打开web页面
						String title = context.getResources().getString(
								R.string.file_preview);
						intent2WebView(title, url, null, type, keepStack);
						return true;
					} else if (url.contains("messagefrom=rms")) {
						// 如果是rms的项目跳转
						String nowhere_url = url;
						// The trailing "&" makes sure the rmsCode value always ends at an
						// ampersand, even when it is the last parameter.
						nowhere_url += "&";
						// Takes the text from 8 characters past "rmsCode=" up to the next "&". For
						// "h?messagefrom=rms&rmsCode=ab12", the padded string "…rmsCode=ab12&"
						// gives "ab12".
						String rmsCode = nowhere_url.substring(
								nowhere_url.indexOf("rmsCode=") + 8,
								nowhere_url.indexOf("&",
										nowhere_url.indexOf("rmsCode=")));
						// The literal "messagefrom=rms" is passed as the title of the new screen.
						intent2WebView("messagefrom=rms", url, rmsCode, type,
								keepStack);
						return true;
					}

					if (url.contains("filetype=uploadfile&data=")) {
						// 上传
						if (dealer != null) {
							// The dealer receives the full URL, data payload included, and handles
							// the upload itself.
							dealer.upload(url);
						}
						return true;
					} else if (url.contains("filetype=uploadfile&data=")) {
						if (dealer != null) {
							dealer.upload(url);
						}
						return true;
					} else if (url.contains("filetype=enternextinterface&data=")) {
						intent2Module(url);
						return true;
					} else if (url.startsWith("http:")
							|| url.startsWith("https:")) {
						String loadUrl = Tools.addData2Url(url, context);
						if (loadUrl.contains("?")) {
							webView.loadUrl(loadUrl + "&phoneType=android");
						} else {
							webView.loadUrl(loadUrl + "?phoneType=android");
						}
						return true;
					} else {
						// Any other scheme is given to the system as an ACTION_VIEW intent, and
						// the WebView does not load it.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						context.startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return super.shouldOverrideUrlLoading(webview, url);
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				try {
					// Every form resubmission is resent without asking the user.
					resend.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Needs the "&" before filetype=mp4. Such a page is stopped at once and opened in
				// the video screen instead.
				if (url.contains("&filetype=mp4")) {
					view.stopLoading();
					intent2Video(url);
				} else {
					// The URL with added data is passed only to super.onPageStarted. The WebView
					// keeps loading the original address.
					url = Tools.addData2Url(url, context);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

		});
	}

	/**
	 * Maps juid in the reverse way from setIsRestoreView: "0" shows the not-restored state here,
	 * while the same value shows the restored state there.
	 */
	public void setDeleteRestoreView(String juid) {
		if ("0".equals(juid)) {
			restoreImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.resource_not_restore_bg));
			restoreText.setTextColor(Color.parseColor("#FFFFFF"));
			if (type == 1) {
				restoreText.setText("授课");
			} else {
				restoreText.setText(R.string.res_restore);
			}

		} else {
			restoreImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.resource_restore_bg));
			restoreText.setTextColor(Color.parseColor("#FFB642"));
			if (type == 1) {
				restoreText.setText("取消授课");
			} else {
				restoreText.setText(R.string.res_canle_restore);
			}
		}
	}

	/**
	 * "0" gives the highlighted restored icon and the cancel label. Any other value, null
	 * included, gives the plain restore label.
	 */
	public void setIsRestoreView(String juid) {
		if ("0".equals(juid)) {
			restoreImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.resource_restore_bg));
			restoreText.setTextColor(Color.parseColor("#FFB642"));
			if (type == 1) {
				restoreText.setText("取消授课");
			} else {
				restoreText.setText(R.string.res_canle_restore);
			}
		} else {
			restoreImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.resource_not_restore_bg));
			restoreText.setTextColor(Color.parseColor("#FFFFFF"));
			if (type == 1) {
				restoreText.setText("授课");
			} else {
				restoreText.setText(R.string.res_restore);
			}
		}
	}

	/**
	 * 设置进度条
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		try {
			// Does nothing while the title is transparent. At 100 the bar hides and the divider
			// shows, and any other value shows the bar again if it was hidden and then sets it.
			if (!titleTran) {
				if (progress == 100) {
					// 进度条100%是隐藏progressbar
					progressBar.setProgress(progress);
					progressBar.setVisibility(View.GONE);
					rootView.findViewById(R.id.tv_divider).setVisibility(
							View.VISIBLE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.tv_divider).setVisibility(
								View.GONE);
					}
					progressBar.setProgress(progress);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置回复条数
	 * 
	 * @param MessageCount
	 */
	public void setReplyCountView(String MessageCount) {
		// Null, empty and the text "null" all count as zero. The button is left unchanged and only
		// replyCount becomes "0".
		if (MessageCount != null && MessageCount.length() > 0
				&& !"null".equals(MessageCount)) {
			// Expects a decimal integer, and any other text makes Integer.valueOf throw. Counts
			// above 99 drop the "条" suffix, so "120" shows "120" and "5" shows "5条".
			int mCount = Integer.valueOf(MessageCount).intValue();
			if (mCount > 99) {
				replyButton.setText(MessageCount);
			} else {
				replyButton.setText(MessageCount + "条");
			}
		} else {
			MessageCount = "0";
		}

		// Stores the raw string, so the TextWatcher later shows it with "条" even when the count is
		// over 99.
		this.replyCount = MessageCount;
	}

	/**
	 * 设置回复布局的显示状态
	 * 
	 * @param isShowReply
	 */
	public void setReplyLayoutVisible(boolean isShowReply) {
		if (isShowReply) {
			replyLayout.setVisibility(View.VISIBLE);
			// Showing the reply box also shows the bottom bar, but hiding the box leaves that bar
			// as it is.
			rootView.findViewById(R.id.linearlayout_bottom).setVisibility(
					View.VISIBLE);
		} else {
			replyLayout.setVisibility(View.GONE);
		}
	}

	public void setReplyProgressView(int progress) {
		// 0 means a request is running and shows the spinner in place of the button. Any other
		// value restores the button.
		if (progress == 0) {
			replyProgressBar.setVisibility(View.VISIBLE);
			replyButton.setVisibility(View.GONE);
		} else {
			replyProgressBar.setVisibility(View.GONE);
			replyButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设定回复图标是否显示
	 * 
	 * @param isShowReply
	 */
	public void setReplyVisible(boolean isShowReply) {
		if (isShowReply) {
			replyImage.setVisibility(View.VISIBLE);
		} else {
			replyImage.setVisibility(View.GONE);
		}
	}

	public void setResPraiseView(String result) {
		// Only "0" counts as success. The praised label set here is what isPraised later compares
		// against.
		if ("0".equals(result)) {
			praiseImage
					.setImageDrawable(context.getResources().getDrawable(
							R.drawable.resource_praise_bg));
			praiseText.setTextColor(Color.parseColor("#FFB642"));
			praiseText.setText(R.string.res_praised);
		} else {
			Toast.makeText(context, R.string.opetation_failed, Toast.LENGTH_SHORT).show();
		}
	}

	public void setResRestoreView(String result) {
		// "0" is success and switches the view to the restored state, the same as
		// setIsRestoreView("0"). Other results only show a failure toast and leave the view as it
		// was.
		if ("0".equals(result)) {
			if (type == 1) {
				Toast.makeText(context, "成功设为授课状态！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.restore_succeed, Toast.LENGTH_SHORT)
						.show();
			}
			restoreImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.resource_restore_bg));
			restoreText.setTextColor(Color.parseColor("#FFB642"));
			if (type == 1) {
				restoreText.setText("取消授课");
			} else {
				restoreText.setText(R.string.res_canle_restore);
			}
		} else {
			if (type == 1) {
				Toast.makeText(context, "授课失败！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.restore_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 设置标题栏透明
	 * 
	 * @param titleTran
	 */
	public void setTitleTran(boolean titleTran) {
		// Swaps the normal title bar for the transparent one and hides the progress bar and
		// divider. From then on, setProgress has no effect.
		this.titleTran = titleTran;
		rootView.findViewById(R.id.tile_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.rl_title_tran).setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		rootView.findViewById(R.id.tv_divider).setVisibility(View.GONE);
	}

	public void showAddPic(final int mode, final int picType) {
		ArrayList<SheetItem> sItem = new ArrayList<SheetItem>();
		sItem.add(new SheetItem("拍照"));
		sItem.add(new SheetItem("相册"));
		ActionSheetDialog.OnItemClickListener itemClick = new ActionSheetDialog.OnItemClickListener() {
			@Override
			public void onClick(int which) {
				// Item 0 (camera) passes only picType, and the album item also passes mode.
				if (which == 0) {
					jumpControl.intent2TakePhoto(picType);
				} else {
					jumpControl.intent2AddPic(mode, picType);
				}
			}
		};
		new ActionSheetDialog(context).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true).setSheetItems(sItem, itemClick)
				.show();
		// 注册到eventbus
		try {
			// Registers the Context itself with the default EventBus each time the sheet opens.
			// Any exception from the register call is caught and printed.
			EventBus.getDefault().register(
					context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showAddVideo(final int length) {
		ArrayList<SheetItem> sItem = new ArrayList<SheetItem>();
		sItem.add(new SheetItem("开始拍摄"));
		sItem.add(new SheetItem("从手机选择"));
		ActionSheetDialog.OnItemClickListener itemClick = new ActionSheetDialog.OnItemClickListener() {
			@Override
			public void onClick(int which) {
				// Item 0 records a new video with the given length, and item 1 picks an existing
				// one through WebJumpControl.
				if (which == 0) {
					VideoRecordAndPlayActivity
							.startActivity(context, length);
				} else {
					jumpControl.intent2AddVideo();
				}
			}
		};
		new ActionSheetDialog(context).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true).setSheetItems(sItem, itemClick)
				.show();
	}

	public void showCaptureFace() {
		jumpControl.intent2CaptureFace();
	}

	public void showImgs(String beansStr, String current) {
		jumpControl.showImgs(beansStr, current);
	}

	/** 显示alert */
	public void showJsAlert(String message, final JsResult result) {
		new AlertDialog(context).builder().setTitle("提示").setMsg(message)
				.setPositiveButton("确定", null).show();
		// Confirms the JsResult right away, so the page's alert() returns before the user closes
		// the dialog.
		result.confirm();
	}

	/** 显示confirm */
	public void showJsConfirm(String message, final JsResult result) {
		// The page's confirm() gets its answer only when a button is pressed: "确定" confirms and
		// "取消" cancels.
		new AlertDialog(context).builder().setTitle("提示").setMsg(message)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.confirm();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.cancel();
					}
				}).show();
	}

	public void showSearch(final String url, final String juid) {
		View linearLayout = LayoutInflater.from(context).inflate(
				R.layout.resource_popupwindow, null);
		final PopupWindow popup = new PopupWindow(linearLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final EditText searchEdit = (EditText) linearLayout
				.findViewById(R.id.search_edit);
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard as the search popup opens.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		linearLayout.findViewById(R.id.search_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String searchContent = searchEdit.getText().toString()
								.trim();
						// Always adds "?" after url, so url is expected to have no query of its
						// own. For juid "u1" and the search "a b", it loads
						// "<url>?loginUsercode=u1&activityName=a+b".
						String urlstr = url + "?loginUsercode=" + juid
								+ "&activityName="
								+ URLEncoder.encode(searchContent);
						webView.loadUrl(urlstr);
						popup.dismiss();
					}
				});
		popup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.AnimTop2);
		// The negative y offset of the title bar's height moves the popup up so that it covers the
		// title bar.
		popup.showAsDropDown(rootView.findViewById(R.id.tile_layout), 0,
				-rootView.findViewById(R.id.tile_layout).getHeight());
		// 点击弹出层的时候消失
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the popup's background closes it without loading anything.
				popup.dismiss();
			}
		});

	}

	public void showShareDialog(String title, String description, String iconurl,
			String pageurl) {
		// Passes the page's share fields to ShareTool together with the fixed mode value 1.
		ShareTool.showShare(context, title, description, iconurl, pageurl,
				1);
	}
}
