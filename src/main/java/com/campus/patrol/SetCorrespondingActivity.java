/*
 * Shows one patrol checkpoint, found from a scanned code, an NFC tag or a passed PatrolMessage,
 * and lets the user mark its day, week and month check items normal or abnormal before saving or
 * uploading them. onCreate copies intent extras into fields, and initViews then either parses a
 * prefetched JSON result or calls loadPoint, which reads the point from the local database in
 * offline scan mode or requests it from the server. parseJson and the offline branch of loadPoint
 * both fill allCategories and the three period lists, then call refreshCategories to sort them and
 * bind the visible tab. The adapter and onClick share selectedPosition and currentCategories,
 * which points at one of the period lists, so check-state changes are mirrored into allCategories
 * by uuid. uploadRecords turns every marked item into one JSON entry and either inserts local
 * PatrolRecord rows and finishes, or posts the array through the application's network interface.
 */
package com.campus.patrol;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.http.NetworkControl;
import com.campus.patrol.adapter.PatrolAbnormaldesAdapter;
import com.campus.patrol.model.PatrolContent;
import com.campus.patrol.model.PatrolPoint;
import com.campus.patrol.model.PatrolRecord;
import com.mx.garrano.R;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IUploadPatrolEvent;
import com.mx.garrano.Interceptor.IUploadPatrolEvent.mStatus;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.location.GDMapActivity;
import com.mx.garrano.location.LocationUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ListViewInScrollView;
import com.mx.garrano.view.Loading;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable view on the page and in the list rows, and the geocode
 * callbacks receive the reverse-geocoding result that fills the location text and the address sent
 * with uploads.
 */
public class SetCorrespondingActivity extends BaseActivity implements OnClickListener, OnGeocodeSearchListener
{
	// 设置对应页面
	public static SetCorrespondingActivity instance = null;

	// 设置对应主要信息布局
	private RelativeLayout pointLayout, recordLayout;
	// 设置对应主要信息布局,内部
	private ImageView pointImage, openArrow;
	// 设置对应主要信息布局,内部
	private LinearLayout normalCheckLayout, abnormalLayout;
	/**
	 * Created in onCreate with the alertdialog_theme style.
	 */
	Loading loadingDialog;
	private ListViewInScrollView classListView;

	private ListViewInScrollView unnormalListView;
	/**
	 * Recreated by showCategoryList on every tab switch, so it always wraps whichever period list
	 * is current.
	 */
	CategoryAdapter categoryAdapter; // 分类列表
	private PatrolAbnormaldesAdapter abnormalAdapter;
	/**
	 * Reassigned on every getView call, so these fields hold the buttons of the row bound last,
	 * not of the selected row.
	 */
	private TextView normalButton, abnormalButton;

	/**
	 * The checked and unchecked drawables get fixed 32x32 bounds in onCreate because
	 * setCompoundDrawables draws nothing without bounds; writeDrawable gets no bounds.
	 */
	private Drawable checkedDrawable, uncheckedDrawable, writeDrawable;
	private RelativeLayout writeAbnormalLayout;

	private ImageView checkImage;
	/**
	 * Handed to PatrolPlaceWindow so that window can report back to this page.
	 */
	private Handler resultHandler;
	/**
	 * Only read when fromType is not 0; it supplies the point code, NFC code and uuid.
	 */
	private PatrolMessage patrolMessage;

	/**
	 * 0 is a scanned entry; 1 lets the settings entry open ScanActivity; 2 takes the user code
	 * from the intent and always hides the settings entry.
	 */
	int fromType;// 来源类型,0代表扫码
	/**
	 * Both are filled by showPoint and passed to PatrolPlaceWindow; handleNfcIntent clears
	 * currentPointUuid before reloading.
	 */
	String pointTypeId="";
	String currentPointUuid=""; // 当前点的UUID
	// 日周月检查项目
	private ArrayList<PatrolCategory> allCategories = new ArrayList<PatrolCategory>();
	/**
	 * The period lists hold the same PatrolCategory objects as allCategories, not copies, so a
	 * change made through one list is seen through the other.
	 */
	private ArrayList<PatrolCategory> dayCategories = new ArrayList<PatrolCategory>();
	private ArrayList<PatrolCategory> weekCategories = new ArrayList<PatrolCategory>();
	private ArrayList<PatrolCategory> monthCategories = new ArrayList<PatrolCategory>();
	/**
	 * A reference to dayCategories, weekCategories or monthCategories, assigned in
	 * showCategoryList; sorting that list reorders what the adapter shows.
	 */
	ArrayList<PatrolCategory> currentCategories = new ArrayList<PatrolCategory>(); // 当前显示分类，如日周月

	/**
	 * Switched to 2 when the point code comes from patrolMessage's NFC code or from an NFC tag;
	 * sent with both the server and the local lookup.
	 */
	private int codeType = 1; // 巡更码类型：1-二维码，2-NFC

	/**
	 * Index into currentCategories for the expanded row; tab clicks reset it to -1, and every
	 * handler that indexes with it expects a real row.
	 */
	int selectedPosition = -1; // 当前选择的查看项目
	int checkedCount = 0; // 已选项目的个数

	// 附加信息
	String setResultJson = ""; // 附加信息
	/**
	 * Filled from the "result" extra, from patrolMessage's two-dimensional or NFC code, or from a
	 * tag payload in handleNfcIntent.
	 */
	private String pointCode = ""; // 巡更点二维码内容或NFC内容
	private String encodeToken = "", userCode = ""; // 用户令牌、用户编号

	private String pointUuid = ""; // 巡更点的UUID
	/**
	 * These three hold the server's text, with the literal "null" replaced by 无记录 in showPoint,
	 * and the active tab chooses which one fills tv_check_time.
	 */
	private String lastTime = ""; // 最后检查时间
	private String weekTime = ""; // 最后周检查时间
	private String monthTime = ""; // 最后月检查时间

	/**
	 * Index 0 is the day tab, 1 the week tab and 2 the month tab, matching checkTypeIndex and the
	 * three period lists.
	 */
	private TextView typeTabs[] = new TextView[3];
	private TextView typeLines[] = new TextView[3];
	/**
	 * Starts from the "checktypeindex" extra; adjustCheckType moves it off a tab that has no
	 * items.
	 */
	private int checkTypeIndex = 0; // 默认日检项目

	// 其他
	private String patrolPhone = "", patrolUsername = "", patrolUserCode = "";
	private String checkUserPhone = "", checkUsername = "";

	private boolean initialLoad = true; // 是否首次加载
	/**
	 * Parallel lists built from the point's normlist array: entry i of normalNames goes with entry
	 * i of normalTimes.
	 */
	private ArrayList<String> normalNames = new ArrayList<String>();
	private ArrayList<String> normalTimes = new ArrayList<String>();
	/**
	 * Sent to getSafetyPoint and PatrolPlaceWindow; handleNfcIntent also sets it to 1.
	 */
	private int taskMode = 0; // 扫码进入时为1，其他为0
	/**
	 * Only a scanned entry can be offline, as decided by Utils.isInsertPatrolRecord; offline mode
	 * reads points from the local database and saves records locally.
	 */
	boolean offlineMode = false;// 离线模式开启
	/**
	 * Only 12 or 13 survive onCreate: any other extra value is replaced by resolveRole.
	 */
	private int role = 12;
	/**
	 * Read from the server's "curtype", changed by btn_mine and btn_other, and sent back on
	 * reload; 1 switches rows to radio buttons and the upload button to 保存记录.
	 */
	private int patrolScope = 0; // 巡更范围，1为我的，2为其他
	/**
	 * The server's "totaltype"; only 2 shows the 我的/其他 switch.
	 */
	private int totalType = 1; // 为2时允许切换我的和其他

	// 位置信息
	AMapLocationClient locationClient = null;
	/**
	 * The point's coordinates come from the server's mapy and mapx; the current coordinates are
	 * set to -1 when reverse geocoding fails, which uploadRecords reads as having no location.
	 */
	private double pointLatitude = 0;
	double currentLatitude = 0;
	private double pointLongitude = 0;
	double currentLongitude = 0;
	private String placeName = "";
	String address = "";
	/**
	 * Passed to GDMapActivity as "distanceList" when the location row is tapped.
	 */
	ArrayList<PatrolPoint> nearbyPoints = new ArrayList<PatrolPoint>();

	private boolean gpsOpen = false; // GPS是否打开

	/**
	 * True only when an offline lookup finds no local point while a network is present; then
	 * tv_patrol_set opens PatrolUploadActivity instead of the point-setting flow.
	 */
	private boolean onlineSetAvailable = false; // 允许在线设置对应
	/**
	 * From the "allowHand" extra; it shows the upload button, enables live location like a scan,
	 * and sends upload type "2".
	 */
	boolean allowManual = false;// 是否允许手动上报

	/**
	 * Set by updateTypeVisibility from the list sizes and read by adjustCheckType to pick a
	 * non-empty tab.
	 */
	private boolean hasDayItems = false, hasWeekItems = false, hasMonthItems = false;

	// 拦截器
	private AsyEvent eventListener = new PatrolEventListener(this);
	// 定位回调
	private AMapLocationListener locationListener = new PatrolLocationListener(this);

	/**
	 * The window feature has to be requested before setContentView adds content, or Android
	 * throws.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_patrol_set);
		super.onCreate(savedInstanceState); // 必须在setContentView之后
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		instance = this;

		// 判断如果地址为空就直接关闭
		try
		{
			// Without a stored userUrl, or with "0", the page closes at once; the return skips
			// initViews and everything after it.
			if (PreferencesUtils.getSharePreStr(this, "userUrl").length() == 0 || PreferencesUtils.getSharePreStr(this, "userUrl").equals("0"))
			{
				this.finish();
				return;
			}
			// A missing "role" extra gives 0, which the check below sends to resolveRole.
			fromType = getIntent().getIntExtra("from", 0);
			role = getIntent().getIntExtra("role", 0);

			if (fromType == 0)// 如果是扫码，才可能使用本地数据
			{
				offlineMode = Utils.isInsertPatrolRecord(this, null);

			}
			else
			{
				offlineMode = false;
			}

			allowManual = getIntent().getBooleanExtra("allowHand", false);
			// 若不是12或13，则根据权限解析
			if (role != 12 && role != 13)
			{
				// Turns the stored inspect_daily and inspect_status powers into 12 or 13.
				resolveRole();
			}

			// Only a scanned entry runs in task mode 1.
			if (fromType == 0)
			{
				taskMode = 1;
			}
			else
			{
				taskMode = 0;
			}
			// fromType 2 acts for the user code passed in the intent; every other source uses the
			// logged-in account.
			if (fromType == 2)
			{
				userCode = getIntent().getStringExtra("usercode");
			}
			else
			{
				userCode = PreferencesUtils.getSharePreStr(this, "account_username");

			}
			encodeToken = PreferencesUtils.getSharePreStr(this, "EncodeStr");
			// A scanned entry passes the raw code and may pass the point JSON already fetched,
			// which initViews parses without a new request.
			if (fromType == 0)
			{
				pointCode = getIntent().getStringExtra("result");
				setResultJson = getIntent().getStringExtra("setResult");
			}
			else
			{
				// Other sources pass a PatrolMessage; its uuid is concatenated with "" so a null
				// uuid becomes the string "null".
				patrolMessage = (PatrolMessage) getIntent().getSerializableExtra("patrolMessage");

				pointCode = patrolMessage.getTdcode();
				pointUuid = patrolMessage.getUuid() + "";
				// The code fields carry the literal string "null" when empty; if only the NFC code
				// is real, it becomes the point code and codeType switches to NFC.
				if (pointCode.equals("null") && !patrolMessage.getNfccode().equals("null")) // NFC
				{
					pointCode = patrolMessage.getNfccode();
					codeType = 2;
				}
			}
			checkTypeIndex = getIntent().getIntExtra("checktypeindex", 0);

			// Null on devices without NFC, which is why every use checks it first.
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			// Any exception in this block is swallowed, leaving the remaining fields at their
			// defaults before initViews runs.
			Constants.resetUrl(PreferencesUtils.getSharePreStr(this, "messageUrl"), PreferencesUtils.getSharePreStr(this, "userUrl"), PreferencesUtils.getSharePreStr(this, "rmsUrl"));
		}
		catch (Exception e)
		{
		}
		// Delivers IUploadPatrolEvent to onEventMainThread; onDestroy unregisters it.
		EventBus.getDefault().register(this); // 用于更新地址

		// 初始化控件
		initViews();

		// Drawable对象
		checkedDrawable = getResources().getDrawable(R.drawable.check_radio_checked);
		uncheckedDrawable = getResources().getDrawable(R.drawable.check_radio_nor);
		writeDrawable = getResources().getDrawable(R.drawable.write);

		// setCompoundDrawables in the adapter needs these bounds; 32x32 is in pixels.
		checkedDrawable.setBounds(0, 0, 32, 32);
		uncheckedDrawable.setBounds(0, 0, 32, 32);
		// Created after initViews, so a PatrolPlaceWindow opened before this line would get a null
		// handler.
		resultHandler = new ResultHandler(this);

		// 延迟执行的初始化任务
		postInit();
	}

	/**
	 * Only inspect_daily without inspect_status gives 12; every other combination, including
	 * neither power, gives 13. For example daily true and status false gives 12, while daily true
	 * and status true gives 13.
	 */
	private void resolveRole()
	{
		boolean inspectDaily = Utils.isHavePower(this, "inspect_daily");
		boolean inspectStatus = Utils.isHavePower(this, "inspect_status");
		if (!inspectDaily && !inspectStatus) // 什么都没有
		{
			role = 13;
		}
		else if (inspectStatus && !inspectDaily) // 有状态无日常
		{
			role = 13;
		}
		else if (!inspectStatus && inspectDaily) // 有日常无状态
		{
			role = 12;
		}
		else if (inspectStatus && inspectDaily) // 全部都有
		{
			role = 13;
		}
	}

	/**
	 * setIntent makes the later getIntent calls in handleNfcIntent read this new intent rather
	 * than the one that started the page.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		try
		{
			// A caller can ask for a fresh load of the point before the status handling below.
			if (intent.getBooleanExtra("shouldRefresh", false))
			{
				loadPoint();
			}

			// No question id means the selected item goes back to unmarked (-1). If
			// selectedPosition is -1 the lookup throws and the catch skips the rest of this block.
			String type = intent.getStringExtra("questionid");
			if (type == null || type.length() == 0)
			{
				setCategoryStatus(-1);

			}
			else
			{
				// A returned question id marks the selected item abnormal (1) and stores the id
				// that uploadRecords needs for abnormal items.
				currentCategories.get(selectedPosition).questionId = type;
				currentCategories.get(selectedPosition).riskStatus = intent.getIntExtra("risksstatus", 0) + "";
				setCategoryStatus(1);
				// Offline saves keep the text, picture path, voice path and voice length, because
				// uploadRecords writes them into the local PatrolRecord.
				if (offlineMode)
				{
					currentCategories.get(selectedPosition).content = intent.getStringExtra("content");
					currentCategories.get(selectedPosition).picPath = intent.getStringExtra("pic");
					currentCategories.get(selectedPosition).voicePath = intent.getStringExtra("voice");
					currentCategories.get(selectedPosition).voiceLength = intent.getIntExtra("voicelength", 0);

				}

			}

		}
		catch (Exception r)
		{
		}
		// A tag read while the page is open arrives here and reloads the page for the new point.
		if (nfcAdapter != null && nfcAdapter.isEnabled())
		{
			handleNfcIntent();
		}
	}

	/**
	 * The Handler binds to the main looper, so DelayedInitTask runs on the UI thread about 20 ms
	 * after onCreate.
	 */
	private void postInit()
	{
		Handler h = new Handler();
		h.postDelayed(new DelayedInitTask(this), 20);
	}

	@SuppressLint("NewApi")
	private void initViews()
	{
		try
		{
			// 内容设置
			locationText = (TextView) findViewById(R.id.tv_location);

			((TextView) findViewById(R.id.content_info)).setText("检查点情况");
			TextView settingText = (TextView) findViewById(R.id.tv_patrol_set);

			settingText.setText("设置对应");

			settingText.setOnClickListener(this);
			settingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
			// 巡检点相关
			((TextView) findViewById(R.id.tv_patrol_ratetext)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
			// 巡检类型相关
			typeTabs[0] = (TextView) findViewById(R.id.tv_check_type1);
			typeTabs[1] = (TextView) findViewById(R.id.tv_check_type2);
			typeTabs[2] = (TextView) findViewById(R.id.tv_check_type3);
			typeLines[0] = (TextView) findViewById(R.id.type_line1);
			typeLines[1] = (TextView) findViewById(R.id.type_line2);
			typeLines[2] = (TextView) findViewById(R.id.type_line3);
			for (TextView tabText : typeTabs)
			{
				tabText.setOnClickListener(this);
			}

			// Has to come before loadPoint and parseJson below, because setLocationView can call
			// checkGpsAndLocate, which reads locationClient.
			initLocation();

			pointLayout = (RelativeLayout) findViewById(R.id.patrol_point);
			recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
			pointImage = (ImageView) findViewById(R.id.iv_point);
			// 监听更多位置展开和收缩
			openArrow = (ImageView) findViewById(R.id.iv_open);
			pointLayout.setOnClickListener(this);
			openArrow.setOnClickListener(this);

			// 监听拨打电话和短信
			findViewById(R.id.iv_patrolmessage).setOnClickListener(this);
			findViewById(R.id.iv_patrolphone).setOnClickListener(this);
			findViewById(R.id.iv_checkmessage).setOnClickListener(this);
			findViewById(R.id.iv_checkphone).setOnClickListener(this);

			// 未正常区部分

			findViewById(R.id.layout_moreunnormal).setOnClickListener(this);
			findViewById(R.id.back_btn).setOnClickListener(this);
			findViewById(R.id.left_back_layout).setOnClickListener(this);

			findViewById(R.id.tv_upload).setOnClickListener(this);
			// Only scanned and manual entries can save or report; other entries are read-only.
			if (fromType == 0|| allowManual)
			{
				findViewById(R.id.tv_upload).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.tv_upload).setVisibility(View.GONE);
			}
			normalCheckLayout = (LinearLayout) findViewById(R.id.layout_checknorm);
			abnormalLayout = (LinearLayout) findViewById(R.id.layout_abnormal);
			classListView = (ListViewInScrollView) findViewById(R.id.lv_patrol_class);
			unnormalListView = (ListViewInScrollView) findViewById(R.id.lv_unnormal);
			classListView.setOnItemClickListener(new ClassItemClickListener(this));

			pointDetailScroll = (ScrollView) findViewById(R.id.patrol_point_detail);

			// 处理nfc
			if (nfcAdapter != null && nfcAdapter.isEnabled())
			{
				handleNfcIntent();
			}

			// The strings are compared with "null" because extras may carry that literal text.
			if (pointCode != null && !pointCode.equals("") && !pointCode.equals("null"))
			{
				if (setResultJson != null && !setResultJson.equals("") && !setResultJson.equals("null"))
				{
					// Clearing the prefetched JSON after one use means later loads go through
					// loadPoint.
					parseJson(setResultJson);
					setResultJson = "";
				}
				else
				{
					loadPoint();
				}
			}
			else
			{
				// With no point code the task layout is hidden and loadPoint still runs with an
				// empty code.
				findViewById(R.id.layout_task1).setVisibility(View.GONE);
				findViewById(R.id.layout_point_description).setVisibility(View.VISIBLE);

				TextView des = (TextView) findViewById(R.id.tv_no_setting);
				pointCode = "";
				loadPoint();

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	private void handleNfcIntent()
	{
		// Only intents from NFC discovery are parsed; any other intent leaves the current point in
		// place.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction()))
		{
			// Only the first record of the first NDEF message is read.
			Parcelable[] messages = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (messages == null || messages.length == 0)
			{
				return;
			}
			ndefMessage = (NdefMessage) messages[0];
			NdefRecord record = ndefMessage.getRecords()[0];
			if (record != null)
			{
				try
				{
					// The payload is read as an NFC Forum text record: bit 7 of the status byte
					// selects UTF-16 over UTF-8 and the low six bits give the language code
					// length. For example a status byte of 0x02 and a two-letter language code put
					// the text at offset 3.
					byte[] payload = record.getPayload();
					// 首字节：最高位表示编码，低6位为语言代码长度
					String encoding = (payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16";
					int languageLength = payload[0] & 0x3f;
					pointCode = new String(payload, languageLength + 1, payload.length - languageLength - 1, encoding);
					// The text is passed through Tool.julongInspectionDecoding, and only a
					// 32-character result is accepted; anything else closes the page.
					pointCode = Tool.julongInspectionDecoding(pointCode);
					if (pointCode.length() != 32)
					{
						finish();
					}
					else
					{
						// A valid tag resets the page to a scanned NFC entry in task mode with
						// scope 0, recomputes offline mode and role, and reloads.
						codeType = 2;
						taskMode = 1;
						fromType = 0;
						patrolScope = 0;
						currentPointUuid = "";
						offlineMode = Utils.isInsertPatrolRecord(this, null);
						resolveRole();
						loadPoint();
					}
				}
				catch (Exception e)
				{
					// Any failure while decoding the payload closes the page.
					e.printStackTrace();
					finish();
				}
			}
		}
	}

	private void loadPoint()
	{
		try
		{
			// Reset on each load so the settings entry only opens PatrolUploadActivity after the
			// current lookup fails.
			onlineSetAvailable = false;
			// Only a scanned entry in offline mode reads the local database; every other case asks
			// the server.
			if (fromType == 0&&offlineMode)
			{

				currentPoint = DBManager.Instance(this).getPatrolDb().queryPatrolPointbyCode(pointCode, codeType);
				// No local point: with a network the settings entry is offered to switch mode,
				// without one it is hidden.
				if (currentPoint == null)
				{
					findViewById(R.id.layout_task1).setVisibility(View.GONE);
					findViewById(R.id.layout_point_description).setVisibility(View.VISIBLE);

					TextView des = (TextView) findViewById(R.id.tv_no_setting);
					if (NetworkControl.getNetworkState(this))
					{
						des.setText("您已开启省流量巡检模式，本地暂时没有该巡检点的信息。点击右上角可进入设置进行切换。");
						((TextView) findViewById(R.id.tv_patrol_set)).setText("设置");
						findViewById(R.id.tv_patrol_set).setVisibility(View.VISIBLE);
						findViewById(R.id.tv_patrol_set).setOnClickListener(this);
						onlineSetAvailable = true; // 开启在线设置

					}
					else
					{
						des.setText("当前为离线模式，本地暂时没有该巡检点的信息。");
						findViewById(R.id.tv_patrol_set).setVisibility(View.GONE);
					}

					des.setVisibility(View.VISIBLE);

				}
				else
				{
					// A local point has no abnormal history, so that list is hidden and the record
					// panel is collapsed.
					showPoint(currentPoint);
					findViewById(R.id.layout_moreunnormal).setVisibility(View.GONE);
					abnormalLayout.setVisibility(View.GONE);
					if (recordLayout.getVisibility() == View.VISIBLE)
					{
						toggleRecordPanel();
					}
					findViewById(R.id.tv_upload).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_upload)).setText("保存记录");

					// Local contents are mapped to categories and then sorted and shown like
					// server items.
					loadContents(currentPoint.getContentList());
					refreshCategories();
				}

			}
			else
			// 从网络重新加载
			{
				((MyApplication) getApplication()).getNetInterFace().getSafetyPoint(encodeToken, userCode, pointCode, codeType, taskMode, patrolScope, new SafetyPointCallback2(this));
			}
		}
		catch (Exception e)
		{

		}

	}

	/**
	 * Builds categories from stored point contents and puts each into its period list by checktype
	 * 1, 2 or 3; other types land only in allCategories. The name gets the period and count, so a
	 * "Door" item with checktype 1 and checknum 3 becomes "Door(日检3次)". Standard stays empty, so
	 * the standard row stays hidden offline.
	 */
	private void loadContents(ArrayList<PatrolContent> lists)
	{
		if (allCategories.size() > 0)
		{ // 清空上次数据
			allCategories.clear();
			dayCategories.clear();
			weekCategories.clear();
			monthCategories.clear();
		}
		for (PatrolContent content : lists)
		{
			PatrolCategory category = new PatrolCategory();

			category.uuid = content.getUuid();
			category.checkType = content.getChecktype() + "";
			category.name = content.getName();
			category.typeId = content.getTypeid();
			category.checkNum = content.getChecknum() + "";
			category.currentStatus = content.getOldStatus();
			category.statusText = content.getCurrentStatus() + "";
			category.riskStatus = content.getRiskStatus() + "";
			category.question = content.getQuestion();


			if (category.checkType.equals("1"))
			{
				category.name = content.getName() + "(日检" + category.checkNum + "次)";
				dayCategories.add(category);

			}
			else if (category.checkType.equals("2"))
			{
				category.name = content.getName() + "(周检" + category.checkNum + "次)";
				weekCategories.add(category);

			}
			else if (category.checkType.equals("3"))
			{
				category.name = content.getName() + "(月检" + category.checkNum + "次)";
				monthCategories.add(category);

			}
			allCategories.add(category);

		}
	}

	/**
	 * Reads the server's point JSON: settings entry, location label, error message, scope switch,
	 * point details, abnormal history and check items, then shows the items. An empty result or
	 * "ret" false returns before refreshCategories; a null result throws inside the outer try and
	 * goes straight to refreshCategories.
	 */
	protected void parseJson(String result)
	{
		try
		{
			if (result.length() <= 0)
			{
				((TextView) findViewById(R.id.tv_no_setting)).setText("未获取到当前巡检点的信息，请重试！");
				findViewById(R.id.tv_no_setting).setVisibility(View.VISIBLE);
				Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
				return;
			}

			JSONObject object = new JSONObject(result);

			// 修改对应入口
			String errType = object.getString("errtype");
			((TextView) findViewById(R.id.tv_patrol_set)).setText("设置对应");
			if (errType.equals("2"))
			{
				findViewById(R.id.tv_patrol_set).setVisibility(View.VISIBLE);

			}
			else
			{
				findViewById(R.id.tv_patrol_set).setVisibility(View.GONE);
			}
			if (fromType == 2) // 强制不可设置
			{
				findViewById(R.id.tv_patrol_set).setVisibility(View.GONE);
			}

			// Read-only entries label the place as the checked location; scanned and manual
			// entries show the upload button and label it the current location.
			if (fromType != 0&&!allowManual)
			{
				((TextView) findViewById(R.id.tv_locationdes)).setText("检查位置：");

			}
			else
			{
				findViewById(R.id.tv_upload).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_locationdes)).setText("当前位置：");
			}

			// 返回错误
			if (object.get("ret").equals(false))
			{
				String message = object.getString("message");
				findViewById(R.id.layout_task1).setVisibility(View.GONE);
				TextView des = (TextView) findViewById(R.id.tv_no_setting);
				des.setText(message);
				des.setVisibility(View.VISIBLE);
				findViewById(R.id.layout_point_description).setVisibility(View.VISIBLE);
				findViewById(R.id.patrol_rate_change).setVisibility(View.GONE);
				return;
			}
			// 基本信息加载
			Log.i("point", result);
			// Both keys are read through PreferencesUtils.isInt, and scope is then sent back on
			// the next loadPoint.
			patrolScope = PreferencesUtils.isInt(object, "curtype");
			totalType = PreferencesUtils.isInt(object, "totaltype");
			// totaltype 2 shows the 我的/其他 switch with the server's current scope as its label.
			if (totalType == 2)
			{

				// 我的和其他切换
				if (patrolScope == 1) // 我的
				{
					((TextView) findViewById(R.id.tv_patrol_ratetext)).setText("我的");
				}
				else
				{
					((TextView) findViewById(R.id.tv_patrol_ratetext)).setText("其他");
				}
				findViewById(R.id.tv_patrol_ratetext).setOnClickListener(this);
				findViewById(R.id.patrol_rate_change).setVisibility(View.VISIBLE);
				findViewById(R.id.patrol_rate_change).setOnClickListener(this);

			}
			else
			{
				findViewById(R.id.patrol_rate_change).setVisibility(View.GONE);
			}
			JSONObject pointObj = object.getJSONObject("object");
			// Any absent or mistyped key while reading the point or its items shows the retry
			// text; the item lists keep whatever they held when the exception hit.
			try
			{

				currentPoint = parsePoint(pointObj);
				showPoint(currentPoint);

				loadNormalList(pointObj);

				// loadNormalList opens the record panel if it was closed, and this step then
				// closes it, so every successful load ends with the panel collapsed and the down
				// arrow shown.
				if (recordLayout.getVisibility() == View.VISIBLE)
				{
					toggleRecordPanel();
				}
				// 加载检查项目
				JSONArray recordArray = object.getJSONArray("list");
				// Scope 1 saves the user's own checks; any other scope reports problems.
				if (patrolScope == 1)
				{
					((TextView) findViewById(R.id.tv_upload)).setText("保存记录");
				}
				else
				{
					((TextView) findViewById(R.id.tv_upload)).setText("上报问题");
				}
				loadCategoriesFromJson(recordArray);

			}
			catch (Exception e)
			{
				findViewById(R.id.layout_task1).setVisibility(View.GONE);
				((TextView) findViewById(R.id.tv_no_setting)).setText("未获取到当前巡检点的信息，请重试！");
				findViewById(R.id.tv_no_setting).setVisibility(View.VISIBLE);
			}

		}
		catch (Exception e)
		{
		}
		// Runs after both a full parse and a caught failure, but not after the early returns
		// above.
		refreshCategories();
	}

	private void loadCategoriesFromJson(JSONArray recordArray) throws JSONException
	{
		// The period lists are only cleared together with allCategories, so all four lists hold
		// the same items after the loop.
		if (allCategories.size() > 0)
		{ // 清空上次数据
			allCategories.clear();
			dayCategories.clear();
			weekCategories.clear();
			monthCategories.clear();
		}
		for (int i = 0; i < recordArray.length(); i++)
		{
			JSONObject checkObject = recordArray.getJSONObject(i);
			PatrolCategory category = new PatrolCategory();
			// getString throws on an absent key, so each item needs uuid, checktype, name, typeid,
			// checknumorg, status, risksstatus and questionuuid, or the loop stops at that item.
			category.uuid = checkObject.getString("uuid");
			category.checkType = checkObject.getString("checktype");
			category.name = checkObject.getString("name");
			category.typeId = checkObject.getString("typeid");
			category.checkNum = checkObject.getString("checknumorg");
			category.standard = Utils.isNull(checkObject, "standard");
			try
			{
				// An absent currentstatus key throws and falls back to 10, which the adapter
				// treats as having no current result.
				category.currentStatus = StringUtils.convert2Int(checkObject.getString("currentstatus"), 0);
			}
			catch (Exception e)
			{
				category.currentStatus = 10; // 无该字段时为10
			}
			try
			{
				category.addType = StringUtils.convert2Int(checkObject.getString("addtype"), 0);
			}
			catch (Exception e)
			{
				category.addType = 0;
			}

			// statusText and riskStatus keep the server's text, including "null", which the
			// adapter checks for.
			category.statusText = checkObject.getString("status");
			category.riskStatus = checkObject.getString("risksstatus");;
			category.questionUuid = checkObject.getString("questionuuid");

			// Unlike loadContents, server names are used as sent, without the period and count
			// suffix.
			if (category.checkType.equals("1"))
			{
				dayCategories.add(category);
			}
			else if (category.checkType.equals("2"))
			{
				weekCategories.add(category);
			}
			else if (category.checkType.equals("3"))
			{
				monthCategories.add(category);
			}
			allCategories.add(category);

		}
	}

	/**
	 * Builds a PatrolPoint from the server object: fields read through PreferencesUtils.isNull are
	 * optional, while the three check times, status and risksstatus use getString and throw when
	 * absent, which parseJson turns into the retry message. mapy is the latitude and mapx the
	 * longitude.
	 */
	private PatrolPoint parsePoint(JSONObject pointObj) throws JSONException
	{
		PatrolPoint point = new PatrolPoint();
		point.setName(PreferencesUtils.isNull(pointObj, "name"));
		point.setImgurl(PreferencesUtils.isNull(pointObj, "imgurl"));
		point.setUuid(PreferencesUtils.isNull(pointObj, "uuid"));
		point.setTypeid(PreferencesUtils.isNull(pointObj, "typeid"));
		point.setCheckusername(PreferencesUtils.isNull(pointObj, "checkusername"));
		point.setPatrolusername(PreferencesUtils.isNull(pointObj, "patrolusername"));
		point.setPatrolphone(PreferencesUtils.isNull(pointObj, "patrolphone"));
		point.setPatrolusercode(PreferencesUtils.isNull(pointObj, "patrolusercode"));
		point.setLasttime(pointObj.getString("checktime"));
		point.setWeekTime(pointObj.getString("checktimewewk"));
		point.setMonthTime(pointObj.getString("checktimemonth"));
		point.setStatusString(pointObj.getString("status"));
		point.setRiskstatusString(pointObj.getString("risksstatus"));

		// 位置信息
		point.setFullname(PreferencesUtils.isNull(pointObj, "mapname"));
		point.setLatitude(PreferencesUtils.isNull(pointObj, "mapy"));
		point.setLongitude(PreferencesUtils.isNull(pointObj, "mapx"));
		point.setDistance(PreferencesUtils.isInt(pointObj, "distance"));

		return point;
	}

	/**
	 * Fills the header from a point: names and contacts, uuid and type, location row and, online
	 * only, image, last check time and overall status. Offline, the status parts are hidden and
	 * the place name gets a taller, vertically centred line.
	 */
	private void showPoint(PatrolPoint point)
	{
		findViewById(R.id.layout_task1).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_no_setting).setVisibility(View.GONE);
		// Cached for callPhone and sendSms.
		patrolUsername = point.getPatrolusername();
		checkUsername = point.getCheckusername();
		patrolPhone = point.getPatrolphone();
		patrolUserCode = point.getPatrolusercode();
		// 设置巡检点基本信息
		TextView placeText = (TextView) findViewById(R.id.tv_check_place);
		placeText.setText(point.getName());

		((TextView) findViewById(R.id.tv_check_member)).setText(checkUsername);
		((TextView) findViewById(R.id.tv_patrol_member)).setText(patrolUsername);
		// 巡检员是自己时隐藏短信和电话按钮
		if (patrolUserCode.equals(PreferencesUtils.getSharePreStr(this, "account_username")))
		{
			findViewById(R.id.iv_patrolmessage).setVisibility(View.GONE);
			findViewById(R.id.iv_patrolphone).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.iv_patrolmessage).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_patrolphone).setVisibility(View.VISIBLE);
		}

		// pointUuid goes into uploads and requests; currentPointUuid and pointTypeId go to
		// PatrolPlaceWindow.
		pointUuid = point.getUuid();
		currentPointUuid=pointUuid;
		pointTypeId=point.getTypeid();

		// 设置巡检点位置信息
		setLocationView(point);

		if (offlineMode) // 离线模式处理情况
		{

			findViewById(R.id.iv_state).setVisibility(View.GONE);
			findViewById(R.id.tv_status).setVisibility(View.GONE);
			findViewById(R.id.layout_lasttime).setVisibility(View.GONE);
			findViewById(R.id.tv_patrol_set).setVisibility(View.GONE);
			placeText.setHeight(PreferencesUtils.dip2px(this, 60));
			placeText.setGravity(Gravity.CENTER_VERTICAL);

		}
		else
		{
			findViewById(R.id.iv_state).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_lasttime).setVisibility(View.VISIBLE);
			// The height is one text line at an 18dp font size measured by getFontHeight, with the
			// text at the top.
			placeText.setHeight(getFontHeight(PreferencesUtils.dip2px(this, 18))); // 单行占位
																					// 高度18dp
			placeText.setGravity(Gravity.TOP);

			lastTime = point.getLasttime();
			weekTime = point.getWeekTime();
			monthTime = point.getMonthTime();
			// The server sends the literal "null" for a time that was never recorded.
			if (lastTime.equals("null"))
			{
				lastTime = "无记录";
			}
			if (weekTime.equals("null"))
			{
				weekTime = "无记录";
			}
			if (monthTime.equals("null"))
			{
				monthTime = "无记录";
			}

			// 加载检查点图片
			DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.andr_newsdef_sma).showImageForEmptyUri(R.drawable.andr_newsdef_sma)
					.showImageOnFail(R.drawable.andr_newsdef_sma).cacheInMemory().cacheOnDisc().build();
			try
			{
				String path = point.getImgurl();
				// The suffix "_160x120" is appended to the point image URL, and the placeholder
				// covers empty and failed loads.
				ImageLoader.getInstance().displayImage(path + "_160x120", pointImage, options);
			}
			catch (Exception e)
			{
			}

			// 状态
			if (checkTypeIndex == 0)
			{

				((TextView) findViewById(R.id.tv_check_time)).setText(lastTime);
			}
			else if (checkTypeIndex == 1)
			{

				((TextView) findViewById(R.id.tv_check_time)).setText(weekTime);
			}
			else
			{
				((TextView) findViewById(R.id.tv_check_time)).setText(monthTime);
			}

			// Status "0" is normal. Otherwise risk status "0" is abnormal, "1" abnormal with a
			// hazard, and anything else is shown as no record; only the two abnormal cases make
			// the status clickable, opening the question list.
			if (point.getStatusString().equals("0"))
			{

				((TextView) findViewById(R.id.tv_status)).setText("正常");
				((TextView) findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#999999"));
				((ImageView) findViewById(R.id.iv_state)).setImageResource(R.drawable.patrol_done);

			}
			else
			{
				if (point.getRiskstatusString().equals("0"))
				{
					((TextView) findViewById(R.id.tv_status)).setText("异常");
					((TextView) findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#FF0000"));
					((ImageView) findViewById(R.id.iv_state)).setImageResource(R.drawable.patrol_unnormal);
					findViewById(R.id.tv_status).setOnClickListener(this);

				}
				else if (point.getRiskstatusString().equals("1"))
				{
					((TextView) findViewById(R.id.tv_status)).setText("异常（隐患）");
					((ImageView) findViewById(R.id.iv_state)).setImageResource(R.drawable.patrol_unnormal);
					((TextView) findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#FF0000"));
					findViewById(R.id.tv_status).setOnClickListener(this);

				}
				else
				{
					((TextView) findViewById(R.id.tv_status)).setText("无记录");
					((ImageView) findViewById(R.id.iv_state)).setImageResource(R.drawable.patrol_undo);
					((TextView) findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#999999"));

				}
			}
			findViewById(R.id.btn_check_look).setOnClickListener(this);

		}

	}

	/**
	 * Shows the point's location row, or hides it when the point has no location name or its
	 * coordinates do not parse. The row's visibility also decides whether refreshCategories asks
	 * for the distance.
	 */
	public void setLocationView(PatrolPoint point)
	{
		if (point.getFullname().length() == 0 || point.getFullname().equals("null"))
		{
			findViewById(R.id.location).setVisibility(View.GONE);
		}
		else
		{
			TextView locationText = (TextView) findViewById(R.id.tv_location);
			placeName = point.getFullname();

			findViewById(R.id.location).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_location).setOnClickListener(this);
			locationImage = (ImageView) findViewById(R.id.iv_location);
			locationImage.setOnClickListener(this);
			try
			{
				// A non-numeric latitude or longitude throws and hides the whole location row.
				pointLatitude = Double.parseDouble(point.getLatitude());
				pointLongitude = Double.parseDouble(point.getLongitude());
				// Read-only entries show the stored place name; scanned and manual entries check
				// GPS and start live location, whose address replaces the text.
				if (fromType != 0&&!allowManual)
				{
					locationText.setText(placeName);
				}
				else
				{
					checkGpsAndLocate();
				}
			}
			catch (Exception e)
			{
				findViewById(R.id.location).setVisibility(View.GONE);
			}

		}
	}

	// 刷新分类
	private void refreshCategories()
	{

		// Sorting is in place, so the list currentCategories points at is reordered too. Tab
		// labels carry the counts, for example four day items give "日检项(4)". updateTypeVisibility
		// may move checkTypeIndex before the tab is highlighted and listed.
		sortCategories(dayCategories);
		sortCategories(weekCategories);
		sortCategories(monthCategories);
		typeTabs[0].setText("日检项(" + dayCategories.size() + ")");
		typeTabs[1].setText("周检项(" + weekCategories.size() + ")");
		typeTabs[2].setText("月检项(" + monthCategories.size() + ")");
		updateTypeVisibility();
		highlightTypeTab(checkTypeIndex);
		showCategoryList(checkTypeIndex);
		normalCheckLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_point_description).setVisibility(View.VISIBLE);
		// The distance request is only made online and only while the location row is shown.
		if (!offlineMode && findViewById(R.id.location).getVisibility() == View.VISIBLE)
		{

			new PatrolOperator(this, eventListener).getSafetyDistancePoint(pointUuid);
		}
		else
		{
			findViewById(R.id.tv_locationstate).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides each period tab that has no items and records which periods have items for
	 * adjustCheckType. It also hides the upload button when no items exist at all, then picks the
	 * tab and its time text.
	 */
	private void updateTypeVisibility()
	{
		if (dayCategories.size() == 0)
		{

			findViewById(R.id.ll_check_type1).setVisibility(View.GONE);
			hasDayItems = false;
		}
		else
		{
			findViewById(R.id.ll_check_type1).setVisibility(View.VISIBLE);
			hasDayItems = true;

		}

		if (weekCategories.size() == 0)
		{

			findViewById(R.id.ll_check_type2).setVisibility(View.GONE);
			hasWeekItems = false;
		}
		else
		{
			findViewById(R.id.ll_check_type2).setVisibility(View.VISIBLE);
			hasWeekItems = true;
		}

		if (monthCategories.size() == 0)
		{

			findViewById(R.id.ll_check_type3).setVisibility(View.GONE);
			hasMonthItems = false;
		}
		else
		{
			findViewById(R.id.ll_check_type3).setVisibility(View.VISIBLE);
			hasMonthItems = true;
		}

		// With no items there is nothing to save, so the upload button is hidden.
		if (allCategories.size() == 0 && findViewById(R.id.tv_upload).getVisibility() == View.VISIBLE)
		{
			findViewById(R.id.tv_upload).setVisibility(View.GONE);
		}

		adjustCheckType();
		if (checkTypeIndex == 0)
		{

			((TextView) findViewById(R.id.tv_check_time)).setText(lastTime);
		}
		else if (checkTypeIndex == 1)
		{

			((TextView) findViewById(R.id.tv_check_time)).setText(weekTime);
		}
		else
		{
			((TextView) findViewById(R.id.tv_check_time)).setText(monthTime);
		}

	}

	/**
	 * Moves the active tab off an empty period. Day falls back to week, else month; week falls
	 * back to day, else month; month falls back to day, else week. The target is not checked
	 * again, so with all three empty an index of 0 becomes 2.
	 */
	private void adjustCheckType()
	{
		if (checkTypeIndex == 0)
		{ // 日

			if (!hasDayItems)
			{ // 若日检项没有

				if (hasWeekItems)
				{
					checkTypeIndex = 1;
				}
				else
				{
					checkTypeIndex = 2;
				}
			}
		}
		else if (checkTypeIndex == 1)
		{ // 周

			if (!hasWeekItems)
			{ // 若周检项没有

				if (hasDayItems)
				{
					checkTypeIndex = 0;
				}
				else
				{
					checkTypeIndex = 2;
				}
			}
		}
		else if (checkTypeIndex == 2)
		{ // 月

			if (!hasMonthItems)
			{ // 若月检项没有

				if (hasDayItems)
				{
					checkTypeIndex = 0;
				}
				else
				{
					checkTypeIndex = 1;
				}
			}
		}
	}

	/**
	 * Fills the abnormal history from the point's normlist, a list of names and check times. The
	 * record panel is opened first; an empty list hides the history block and its more row.
	 */
	private void loadNormalList(JSONObject pointObj) throws JSONException
	{

		if (recordLayout.getVisibility() == View.GONE)
		{
			toggleRecordPanel();
		}
		abnormalLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_point_description).setVisibility(View.VISIBLE);
		initialLoad = false;
		// 处理normlist数据
		JSONArray normList = pointObj.getJSONArray("normlist");
		normalNames.clear();
		normalTimes.clear();
		for (int i = 0; i < normList.length(); i++)
		{
			JSONObject normObj = normList.getJSONObject(i);
			normalNames.add(normObj.getString("name"));
			normalTimes.add(normObj.getString("checktimestring"));

		}
		if (normalNames.size() > 0)
		{

			abnormalAdapter = new PatrolAbnormaldesAdapter(this, normalNames, normalTimes);
			unnormalListView.setAdapter(abnormalAdapter);

			findViewById(R.id.layout_moreunnormal).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.layout_moreunnormal).setVisibility(View.GONE);
			abnormalLayout.setVisibility(View.GONE);
		}

	}

	private ArrayList<PatrolCategory> sortCategories(ArrayList<PatrolCategory> args)
	{
		// Sorts in place with PatrolCategoryComparator; the return value is the same list and
		// callers ignore it.
		Collections.sort(args, new PatrolCategoryComparator(this));
		return args;
	}

	/**
	 * A type outside 0 to 2 keeps the previous currentCategories.
	 */
	private void showCategoryList(int type)
	{
		if (type == 0)
		{
			currentCategories = dayCategories;
		}
		else if (type == 1)
		{
			currentCategories = weekCategories;
		}
		else if (type == 2)
		{
			currentCategories = monthCategories;
		}
		categoryAdapter = new CategoryAdapter(this, currentCategories);
		// Scope 1 shows normal and abnormal radio buttons; other scopes show only the
		// write-problem row. Offline always uses radio buttons, so scope 2 offline still gets
		// them.
		if (patrolScope == 1)
		{
			categoryAdapter.setRadioMode(true);
		}
		else
		{
			categoryAdapter.setRadioMode(false);
		}
		if (offlineMode)
		{
			categoryAdapter.setRadioMode(true);
		}

		classListView.setAdapter(categoryAdapter);
		classListView.setFocusable(false);
	}

	/**
	 * Holds a reference to the list it is given, so changes to the period list appear after
	 * notifyDataSetChanged.
	 */
	class CategoryAdapter extends BaseAdapter
	{

		private ArrayList<PatrolCategory> categories;

		private Context context;

		/**
		 * true shows the normal/abnormal radio group; false shows the write-problem row.
		 */
		private boolean radioMode = true;

		public CategoryAdapter(Context context, ArrayList<PatrolCategory> items)
		{
			categories = items;

			this.context = context;
		}

		public void setRadioMode(boolean radioMode)
		{
			this.radioMode = radioMode;
		}

		@Override
		public int getCount()
		{
			return categories.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return categories.get(arg0);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder kept as the view's tag, so every branch below
		 * sets each visible property it cares about.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder item;
			if (convertView == null)
			{
				item = new ViewHolder();
				convertView = View.inflate(context, R.layout.list_patrol_content_item, null);
				item.typeText = (TextView) convertView.findViewById(R.id.tv_checktype);
				item.numberText = (TextView) convertView.findViewById(R.id.iv_number);
				item.stateText = (TextView) convertView.findViewById(R.id.statedes);
				item.radioGroup = (LinearLayout) convertView.findViewById(R.id.radiogroup);
				item.checkExpLayout = (LinearLayout) convertView.findViewById(R.id.layout_check_exp);
				item.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);
				item.standardLayout = (RelativeLayout) convertView.findViewById(R.id.rl_standard);
				convertView.setTag(item);
			}
			else
			{
				item = (ViewHolder) convertView.getTag();
			}
			final PatrolCategory category = categories.get(position);
			// 用文本判断当前状态
			if (category.statusText.equals("null") || category.currentStatus == 10)
			{
				if (selectedPosition == position)
				{
					item.arrowImage.setBackgroundResource(R.drawable.arrow_up);
					item.checkExpLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					item.arrowImage.setBackgroundResource(R.drawable.arrow_down);
					item.checkExpLayout.setVisibility(View.GONE);
				}

			}
			else
			{

				// A prior result shows its label and icon: "0" normal, risk "1" hazard, anything
				// else abnormal.
				if (category.statusText.equals("0"))
				{
					item.arrowImage.setBackgroundResource(R.drawable.icon_zhengchang);
					item.stateText.setText("正常");
					item.stateText.setTextColor(Color.parseColor("#999999"));
				}
				else
				{
					if (!category.riskStatus.equals("1"))
					{ // 若非隐患
						item.arrowImage.setBackgroundResource(R.drawable.icon_yichang);
						item.stateText.setText("异常");
						item.stateText.setTextColor(Color.parseColor("#FF0000"));
					}
					else
					{
						item.arrowImage.setBackgroundResource(R.drawable.icon_yichang);
						item.stateText.setText("隐患");
						item.stateText.setTextColor(Color.parseColor("#FF0000"));

					}

				}

				if (selectedPosition == position)
				{
					item.checkExpLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					item.checkExpLayout.setVisibility(View.GONE);
				}
			}

			// Every row uses this activity as its click listener, so onClick acts on
			// selectedPosition, not on the row whose button was tapped.
			normalButton = (TextView) convertView.findViewById(R.id.btn_normal);
			abnormalButton = (TextView) convertView.findViewById(R.id.btn_abnormal);

			normalButton.setClickable(true);
			abnormalButton.setClickable(true);
			abnormalButton.setOnClickListener(SetCorrespondingActivity.this);
			normalButton.setOnClickListener(SetCorrespondingActivity.this);
			writeAbnormalLayout = (RelativeLayout) convertView.findViewById(R.id.layout_write_abnormal);

			checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
			checkImage.setOnClickListener(SetCorrespondingActivity.this);
			writeAbnormalLayout.setOnClickListener(SetCorrespondingActivity.this);

			if (radioMode)
			{
				writeAbnormalLayout.setVisibility(View.GONE);
				item.radioGroup.setVisibility(View.VISIBLE);

			}
			else
			{
				item.radioGroup.setVisibility(View.GONE);
				writeAbnormalLayout.setVisibility(View.VISIBLE);

			}

			// The standard row shows only online and only for items that have a standard.
			if (offlineMode || category.standard.length() == 0)
			{
				item.standardLayout.setVisibility(View.GONE);
			}
			else
			{
				item.standardLayout.setVisibility(View.VISIBLE);
			}

			item.standardLayout.setOnClickListener(new StandardClickListener(this, category));

			item.typeText.setText(category.name);
			// checkState 1 is marked abnormal, 0 marked normal and -1 unmarked; an unmarked row's
			// number badge colour follows currentStatus 10, 11 or 12.
			if (category.checkState == 1)
			{ // 异常情况
				normalButton.setCompoundDrawables(uncheckedDrawable, null, null, null);
				abnormalButton.setCompoundDrawables(checkedDrawable, null, null, null);
				checkImage.setImageResource(R.drawable.icon_selected);

				item.numberText.setBackgroundResource(R.drawable.check_icon_number2);
			}
			else if (category.checkState == 0)
			{// 若正常状态
				normalButton.setCompoundDrawables(checkedDrawable, null, null, null);
				abnormalButton.setCompoundDrawables(uncheckedDrawable, null, null, null);

				item.numberText.setBackgroundResource(R.drawable.icon_rec_orangeb);

			}
			else
			{
				normalButton.setCompoundDrawables(uncheckedDrawable, null, null, null);
				abnormalButton.setCompoundDrawables(uncheckedDrawable, null, null, null);
				checkImage.setImageResource(R.drawable.icon_unselect);

				// With currentStatus 10, scanned and manual entries show an empty state, while
				// read-only entries show the prior result or 未检查.
				if (category.currentStatus == 10)
				{
					item.numberText.setBackgroundResource(R.drawable.icon_rec_yellowb); // 未修改

					if (fromType == 0||allowManual) // 显示空箭头

					{
						item.arrowImage.setVisibility(View.VISIBLE);
						item.stateText.setText("");
					}
					else
					{
						if (category.statusText.equals("0") || category.statusText.equals("null"))
						{ // 若旧状态为正常或旧状态无
							item.stateText.setText("未检查");
							item.stateText.setTextColor(Color.parseColor("#999999"));
							item.arrowImage.setVisibility(View.GONE);
						}
						else
						{
							if (category.riskStatus.equals("0"))
							{
								item.arrowImage.setBackgroundResource(R.drawable.icon_yichang);
								item.stateText.setText("异常");
								item.stateText.setTextColor(Color.parseColor("#FF0000"));
								item.arrowImage.setVisibility(View.VISIBLE);
							}
							else if (category.riskStatus.equals("1"))
							{
								item.arrowImage.setBackgroundResource(R.drawable.icon_yichang);
								item.stateText.setText("隐患");
								item.stateText.setTextColor(Color.parseColor("#FF0000"));
								item.arrowImage.setVisibility(View.VISIBLE);

							}
							else
							{
								item.stateText.setText("未检查");
								item.stateText.setTextColor(Color.parseColor("#999999"));
								item.arrowImage.setVisibility(View.GONE);
							}

						}
					}

				}
				else if (category.currentStatus == 11)
				{
					item.numberText.setBackgroundResource(R.drawable.icon_rec_blueb);

				}
				else if (category.currentStatus == 12)
				{
					item.numberText.setBackgroundResource(R.drawable.icon_rec_greenb);

				}
			}
			// Only rows whose state text now reads abnormal or hazard get the touch listener that
			// opens the question.
			if (item.stateText.getText().toString().equals("异常") || item.stateText.getText().toString().equals("隐患"))
			{

				item.stateText.setOnTouchListener(new QuestionTouchListener(this, category));
			}
			// Row numbers are 1-based: position 0 shows "1".
			item.numberText.setText((position + 1) + "");
			ImageView arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			// Read-only entries with a standard swap the arrow for a 32x32 pixel standard icon and
			// make the whole row open CategoryClickListener2.
			if (fromType != 0 && category.standard.length() > 0&&!allowManual)
			{
				arrow.setBackgroundResource(R.drawable.patrol_standard);
				LayoutParams params = arrow.getLayoutParams();
				params.width = 32;
				params.height = 32;
				arrow.setLayoutParams(params);
				arrow.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new CategoryClickListener2(this, category));
			}
			return convertView;
		}

	}

	@Override
	public void onClick(View view)
	{
		// Any click other than the three scope-switch views closes the scope panel first.
		if (!(view.getId() == R.id.iv_patrol || view.getId() == R.id.tv_patrol_ratetext || view.getId() == R.id.patrol_rate_change))
		{
			toggleOperationPanel(0);
		}
		switch (view.getId())
		{

		case R.id.patrol_point: // 展开或收起
			toggleRecordPanel();
			break;
		case R.id.iv_open: // 展开或收起
			toggleRecordPanel();
			break;

		case R.id.back_btn:
			finish();
			break;
		case R.id.content_info:
			finish();
			break;
		case R.id.left_back_layout:
			finish();
			break;

		// Switching tabs clears the selection, shows that period's last check time and rebinds the
		// list.
		case R.id.tv_check_type1:
			checkTypeIndex = 0;
			selectedPosition = -1;
			((TextView) findViewById(R.id.tv_check_time)).setText(lastTime);
			highlightTypeTab(checkTypeIndex);
			showCategoryList(0);
			break;

		case R.id.tv_check_type2:
			checkTypeIndex = 1;
			selectedPosition = -1;
			((TextView) findViewById(R.id.tv_check_time)).setText(weekTime);
			highlightTypeTab(checkTypeIndex);
			showCategoryList(1);
			break;

		case R.id.tv_check_type3:
			checkTypeIndex = 2;
			selectedPosition = -1;
			((TextView) findViewById(R.id.tv_check_time)).setText(monthTime);
			highlightTypeTab(checkTypeIndex);
			showCategoryList(2);
			break;

		// After a failed offline lookup this opens PatrolUploadActivity; otherwise fromType 1
		// opens ScanActivity for the point and fromType 0 opens the place window, while fromType 2
		// does nothing.
		case R.id.tv_patrol_set:
			if (onlineSetAvailable)
			{ // 进入设置页面
				startActivity(new Intent(this, PatrolUploadActivity.class));
			}
			else
			{ // 在线设置对应
				if (fromType == 1)
				{
					Intent i2 = new Intent(this, ScanActivity.class);
					i2.putExtra("uuid", pointUuid);
					startActivity(i2);
				}
				else if (fromType == 0)
				{
					placeWindow = new PatrolPlaceWindow(this, resultHandler, 1, pointCode, codeType, pointTypeId, currentPointUuid, userCode, taskMode, role);
					placeWindow.showAtLocation(findViewById(R.id.root), Gravity.TOP | Gravity.LEFT, 0, 0);
				}
			}
			break;

		// Falls through, so the status label and the more row both open the point's question list.
		case R.id.tv_status:

		case R.id.layout_moreunnormal:
			Intent intent = new Intent(this, PatrolQuestionActivity.class);
			intent.putExtra("pointid", pointUuid);
			startActivity(intent);
			break;

		case R.id.btn_normal:

			// Clicks toggle the selected item. An item not yet marked normal becomes normal (0),
			// and an item already marked normal is cleared (-1). The matching entry in
			// allCategories is updated by UUID.
			if (currentCategories.get(selectedPosition).checkState != 0)
			{
				// Needs selectedPosition to index a row of currentCategories.
				currentCategories.get(selectedPosition).checkState = 0;
				for (int i = 0; i < allCategories.size(); i++)
				{
					if (currentCategories.get(selectedPosition).uuid.equals(allCategories.get(i).uuid))
					{
						allCategories.get(i).checkState = 0;
					}
				}

			}
			else
			{
				currentCategories.get(selectedPosition).checkState = -1;
				for (int i = 0; i < allCategories.size(); i++)
				{
					if (currentCategories.get(selectedPosition).uuid.equals(allCategories.get(i).uuid))
					{
						allCategories.get(i).checkState = -1;
					}
				}
			}

			categoryAdapter.notifyDataSetChanged();
			classListView.setFocusable(false);

			break;

		// Opens the problem page without changing the item's state; onNewIntent later sets it from
		// the returned question id.
		case R.id.btn_abnormal:

			openProblemPage();
			break;

		case R.id.layout_write_abnormal:

			openProblemPage();
			break;

		case R.id.iv_check:
			// 已标记异常的项取消标记，否则标记为异常并进入上报页面
			for (int i = 0; i < allCategories.size(); i++)
			{
				if (currentCategories.get(selectedPosition).uuid.equals(allCategories.get(i).uuid))
				{
					// Unmarking returns at once, before the problem page, so tapping a marked item
					// only clears it.
					if (allCategories.get(i).checkState == 1)
					{
						allCategories.get(i).checkState = -1;
						categoryAdapter.notifyDataSetChanged();
						return;
					}
					else
					{
						allCategories.get(i).checkState = 1;
					}

				}
			}
			// The item is already marked 1 here; onNewIntent resets it to -1 if the problem page
			// returns no question id.
			openProblemPage();
			break;

		case R.id.iv_patrolphone:
			callPhone(0);

			break;

		case R.id.iv_patrolmessage:
			sendSms(0);

			break;
		// Changing scope reloads the point, because the server returns different items and labels
		// for each scope.
		case R.id.btn_mine:
			patrolScope = 1;
			((TextView) findViewById(R.id.tv_patrol_ratetext)).setText("我的");
			toggleOperationPanel(0);
			loadPoint();
			break;

		case R.id.btn_other:
			patrolScope = 2;
			((TextView) findViewById(R.id.tv_patrol_ratetext)).setText("其他");
			toggleOperationPanel(0);
			loadPoint();
			break;

		case R.id.tv_upload:

			uploadRecords();
			break;

		// Falls through so all three views toggle the scope panel, which onClick's first check
		// leaves open for them.
		case R.id.tv_patrol_ratetext:
		case R.id.iv_patrol:
		case R.id.patrol_rate_change:
			// 切换我的和其他
			toggleOperationPanel(1);

			break;

		case R.id.iv_checkmessage:

			break;
		case R.id.iv_checkphone:

			break;

		case R.id.layout_location:
			Intent mapIntent = new Intent(this, GDMapActivity.class);
			// The map gets the point's position, name, distance and nearby points only when
			// pointLatitude is above 0; otherwise it opens with no position bundle.
			if (pointLatitude > 0)
			{
				Bundle bb = new Bundle();
				bb.putDouble("latitude", pointLatitude);
				bb.putDouble("longitude", pointLongitude);
				bb.putString("address", placeName);
				bb.putSerializable("distanceList", nearbyPoints);
				bb.putInt("distance", currentPoint.getDistance());
				bb.putInt("from", 1);
				mapIntent.putExtra("position", bb);
			}
			startActivity(mapIntent);
			break;

		case R.id.iv_location: // 当前位置
			// Read-only entries ignore the refresh, because they show the stored place instead of
			// a live position.
			if (fromType != 0&&!allowManual)
			{
				return;
			}
			LocationUtils.startLocation(locationClient);
			break;

		case R.id.btn_check_look:

			Intent recordIntent = new Intent();
			recordIntent.setClass(this, WebviewActivity.class);
			recordIntent.putExtra("title", "检查记录");
			// The record page URL carries the user code and point uuid as query parameters on
			// Constants.BUSINESS_URL.
			recordIntent.putExtra("url", Constants.BUSINESS_URL + "web/getCheckListPage.action?usercode=" + userCode + "&uuid=" + pointUuid);
			startActivity(recordIntent);
			break;

		}
	}

	/**
	 * Passes the point uuid and the selected item uuid to SavePatrolProblemActivity; offline it
	 * also passes the offline flag and the item's question text.
	 */
	private void openProblemPage()
	{ // 进入问题上报页面
		classListView.setFocusable(false);
		Intent intent = new Intent(SetCorrespondingActivity.this, SavePatrolProblemActivity.class);
		intent.putExtra("pointid", pointUuid);
		intent.putExtra("uuid", currentCategories.get(selectedPosition).uuid);
		if (offlineMode) // 离线
		{
			intent.putExtra("offlineCheck", offlineMode);
			intent.putExtra("question", currentCategories.get(selectedPosition).question);
		}

		startActivity(intent);
	}

	/**
	 * Writes the state into every allCategories entry with the selected item's uuid and into the
	 * selected item, then redraws the list; -1 unmarks and 1 marks abnormal.
	 */
	private void setCategoryStatus(int status)
	{
		for (int i = 0; i < allCategories.size(); i++)
		{
			if (currentCategories.get(selectedPosition).uuid.equals(allCategories.get(i).uuid))
			{
				allCategories.get(i).checkState = status;
			}
		}
		currentCategories.get(selectedPosition).checkState = status;
		categoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Type 0 texts the patrol user and type 1 the check user; an empty or null number does
	 * nothing.
	 */
	private void sendSms(int type)
	{
		String number = "";
		if (type == 0)
		{
			number = patrolPhone;
		}
		else if (type == 1)
		{
			number = checkUserPhone;
		}

		if (number != null && number.length() != 0)
		{
			// The smsto URI opens the device's messaging app addressed to the number.
			Uri uri = Uri.parse("smsto:" + number);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}

	}

	/**
	 * Type 0 calls the patrol user and any other type the check user, after a confirmation dialog
	 * naming the user; an empty number shows nothing.
	 */
	private void callPhone(int type)
	{
		String number = "", user = "";
		if (type == 0)
		{
			number = patrolPhone;
			user = patrolUsername;
		}
		else
		{
			number = checkUserPhone;
			user = checkUsername;
		}

		if (number != null && number.length() != 0)
		{
			new Builder(this).setTitle("提示").setMessage("确认要给  " + user + "  打电话吗？").setPositiveButton("确定", new CallConfirmListener(this, number)).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * 设置上部分的缩小、放大
	 */
	private void toggleRecordPanel()
	{
		// topline stays visible in both states, while pointline follows the panel.
		if (recordLayout.getVisibility() == View.VISIBLE)
		{
			recordLayout.setVisibility(View.GONE);
			openArrow.setImageResource(R.drawable.patrol_arrowdown);
			findViewById(R.id.topline).setVisibility(View.VISIBLE);
			findViewById(R.id.pointline).setVisibility(View.GONE);
		}
		else
		{
			openArrow.setImageResource(R.drawable.patrol_arrowup);
			recordLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.topline).setVisibility(View.VISIBLE);
			findViewById(R.id.pointline).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * activeIndex has to be 0, 1 or 2, since it indexes both three-element arrays.
	 */
	private void highlightTypeTab(int activeIndex)
	{
		// 取消所有项高亮
		for (int i = 0; i < 3; i++)
		{
			TextView textView = typeTabs[i];
			// parseColor is static, so this instance is only used to reach it.
			Color color = new Color();
			textView.setTextColor(color.parseColor("#000000"));
			typeLines[i].setVisibility(View.GONE);

		}

		typeTabs[activeIndex].setTextColor(getResources().getColor(R.color.color_top_section));
		typeLines[activeIndex].setBackgroundColor(getResources().getColor(R.color.color_top_section));
		typeLines[activeIndex].setVisibility(View.VISIBLE);

	}

	/**
	 * Saves the marked items. The first pass counts items whose state is not -1 and rejects any
	 * abnormal item without a question id. The second builds one JSON entry per marked item and,
	 * offline, one local PatrolRecord each.
	 */
	private void uploadRecords()
	{
		for (int i = 0; i < allCategories.size(); i++)
		{ // 先循环一遍
			if (allCategories.get(i).checkState != -1)
			{
				checkedCount++;
			}
			// Any abnormal item without a question id stops the upload before the request is sent.
			if (allCategories.get(i).checkState == 1 && (allCategories.get(i).questionId == null || allCategories.get(i).questionId.equals("") || allCategories.get(i).questionId.equals("null")))
			{
				Toast.makeText(this, "有异常没有提交内容", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (checkedCount != 0)
		{ // 有填写项目
			JSONArray allArray = new JSONArray();
			// One id, the UUID without dashes, is shared by every local row of this save, with one
			// creation time in milliseconds.
			String recordUuid = UUID.randomUUID().toString().replace("-", ""); // 去除中间的-
			Date currentTime = new Date();
			long createTime = currentTime.getTime();
			for (int i = 0; i < allCategories.size(); i++)
			{
				// Abnormal items without a question id were already rejected in the first pass,
				// before any record is inserted locally.
				if (allCategories.get(i).checkState != -1)
				{

					JSONObject mJsonObject = new JSONObject();
					try
					{
						mJsonObject.put("pointid", pointUuid);
						mJsonObject.put("normid", allCategories.get(i).uuid);
						mJsonObject.put("usercode", userCode);
						mJsonObject.put("status", allCategories.get(i).checkState);
						mJsonObject.put("questionuuid", allCategories.get(i).questionId);
						mJsonObject.put("checktype", allCategories.get(i).checkType);
						mJsonObject.put("checknum", allCategories.get(i).checkNum);

						mJsonObject.put("typeid", allCategories.get(i).typeId);

						mJsonObject.put("addtype", allCategories.get(i).addType);
						// An empty address or a coordinate of -1 from failed geocoding sends empty
						// location fields instead of coordinates.
						if (address.length() == 0 || currentLongitude == -1 || currentLatitude == -1)
						{
							mJsonObject.put("mapname", "");
							mJsonObject.put("mapx", "");
							mJsonObject.put("mapy", "");
						}
						else
						{
							mJsonObject.put("mapname", address);
							mJsonObject.put("mapx", currentLongitude);
							mJsonObject.put("mapy", currentLatitude);
						}
						allArray.put(mJsonObject);

						if (offlineMode) // 离线模式开启的情况下
						{
							PatrolRecord item1 = new PatrolRecord();
							item1.setTaskid(recordUuid); // 这个在同一次创建中不会改变
							item1.setCreatetime(createTime);

							item1.setPointid(pointUuid);
							item1.setNormid(allCategories.get(i).uuid);
							item1.setStatus(allCategories.get(i).checkState);
							try
							{
								// A risk status that does not convert falls back to 0.
								item1.setRiskstatus(StringUtils.convert2Int(allCategories.get(i).riskStatus, 0));
							}
							catch (Exception e)
							{
								item1.setRiskstatus(0);
							}

							// The question id becomes the row's uuid; a normal item without one
							// gets a fresh random uuid.
							if (allCategories.get(i).questionId.length() != 0)
							{
								item1.setUuid(allCategories.get(i).questionId); // 设置隐患uuid
							}
							else
							{
								item1.setUuid(UUID.randomUUID().toString().replace("-", ""));

							}

							item1.setContent(allCategories.get(i).content);

							item1.setPiclocal(allCategories.get(i).picPath);
							item1.setVoicelocal(allCategories.get(i).voicePath);
							item1.setLocallength(allCategories.get(i).voiceLength);
							item1.setChecktype(allCategories.get(i).checkType);
							item1.setChecknum(allCategories.get(i).checkNum);
							item1.setTypeid(allCategories.get(i).typeId);

							// 离线巡更用到(地址、经纬度)
							item1.setFullname(address);
							item1.setLatitude(currentLatitude + "");
							item1.setLongitude(currentLongitude + "");

							DBManager.Instance(this).getPatrolDb().insertPatrolRecord(item1);
						}
					}
					catch (Exception se)
					{
					}
				}
			}
			// Offline saves never reach the server; the rows are already in the local database.
			if (offlineMode)
			{ // 离线模式下已保存到本地，直接关闭
				finish();
				return;
			}
			// The request carries the token, the JSON array as "code", type 2 for manual or 0
			// otherwise, and a base token; the initial capacity of 1 just grows.
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair("token", encodeToken));
			params.add(new BasicNameValuePair("code", allArray.toString()));
			if (allowManual)
			{
				params.add(new BasicNameValuePair("type", "2")); // 手动上报为2，其他为0
			}
			else
			{
				params.add(new BasicNameValuePair("type", "0")); // 手动上报为2，其他为0
			}
			params.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));

			((MyApplication) getApplication()).getNetInterFace().savePatrolRecord(params, new SavePatrolRecordCallback(this));

		}
		else
		{
			Toast.makeText(this, "请至少填写一项检查内容", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Status 0 always hides the panel; any other status hides a visible panel or shows a hidden
	 * one and wires its two buttons. For example status 1 on an open panel closes it.
	 */
	final void toggleOperationPanel(int status) // 0代表关闭，其他代表切换显示
	{
		try
		{
			LinearLayout operationLayout = (LinearLayout) findViewById(R.id.operation_select_layout);
			if (status == 0 || operationLayout.getVisibility() == View.VISIBLE)
			{
				operationLayout.setVisibility(View.GONE);
			}
			else
			{
				operationLayout.setVisibility(View.VISIBLE);

				findViewById(R.id.btn_mine).setOnClickListener(this);
				findViewById(R.id.btn_other).setOnClickListener(this);
			}
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * The line height is the distance from the font's top, which is negative, down to its descent,
	 * rounded up and padded by 2 pixels. For example top -20.1 and descent 5.3 give ceil(25.4) + 2
	 * = 28.
	 */
	public int getFontHeight(float fontSize)
	{
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	public class ViewHolder
	{
		TextView typeText, stateText, numberText;
		LinearLayout radioGroup;
		RelativeLayout standardLayout;
		ImageView arrowImage;
		LinearLayout checkExpLayout;
	}

	/**
	 * checkState -1 is unmarked, 0 normal and 1 abnormal. currentStatus starts at 9, becomes 10
	 * when the server gives no current status, and 10, 11 and 12 pick the badge colour.
	 */
	public class PatrolCategory
	{

		String uuid = "", checkType = "", name = "", typeId = "", checkNum = "";

		/**
		 * Holds the server's questionuuid; uploads send questionId, which onNewIntent sets.
		 */
		String questionUuid = "";

		int checkState = -1;
		int currentStatus = 9;
		String statusText = "";
		String riskStatus = "";
		int addType = 0;

		String questionId = "";
		String question = "";
		// 离线时使用
		String content = "";// 离线
		String picPath = "";// 离线
		String voicePath = "";// 离线
		int voiceLength = 0;

		String standard = ""; // 检查标准

		public PatrolCategory()
		{
			uuid = "";
			checkType = "";
			name = "";
			typeId = "";
			checkNum = "";

			questionUuid = "";

			checkState = -1;
			currentStatus = 9;
			statusText = "";
			riskStatus = "";
			addType = 0;

			questionId = "";
			question = "";
			// 离线时使用
			content = "";// 离线
			picPath = "";// 离线
			voicePath = "";// 离线
			voiceLength = 0;

			standard = ""; // 检查标准
		}
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the register call in onCreate; failures while destroying the location client
		// are ignored.
		EventBus.getDefault().unregister(this);

		try
		{
			LocationUtils.onDestroy(locationClient);
		}
		catch (Exception e)
		{
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		// Live location restarts only for scanned and manual entries whose point has a location
		// name. If no point is loaded yet the check throws and the catch also skips the place
		// window.
		if (fromType == 0||allowManual)
		{
			try
			{

				if ("".equals(currentPoint.getFullname()) || "null".equals(currentPoint.getFullname()))
				{
					// Nothing to do
				}
				else
				{
					LocationUtils.startLocation(locationClient);
				}
				// A place window that has been opened is asked to locate again on return to the
				// page.
				if (placeWindow != null) // 不为空。意味着正在使用着
				{
					placeWindow.reLocation();
				}
			}
			catch (Exception e)
			{
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		try
		{
			// Stops the location updates that onResume starts, for the same entry types.
			if (fromType == 0||allowManual)
			{
				LocationUtils.stopLocation(locationClient);
			}
		}
		catch (Exception e)
		{
		}
		super.onPause();
	}

	/**
	 * EventBus delivers IUploadPatrolEvent here on the main thread. Only locationchange is acted
	 * on: an open place window gets the event point's name and coordinates, and a parse failure is
	 * ignored.
	 */
	public void onEventMainThread(IUploadPatrolEvent event)
	{
		if (event.getStatus() == mStatus.setchanged)
		{
		}
		else if (event.getStatus() == mStatus.locationchange)
		{ // 主动设置
			try
			{
				// 修改最上面的文字
				if (placeWindow != null)
				{ // 不为空。意味着正在使用着
					PatrolPoint pointItem = event.getTask();
					double tdLongitude = Double.parseDouble(pointItem.getLongitude());
					double tdLatitude = Double.parseDouble(pointItem.getLatitude());
					placeWindow.setLocation(pointItem.getFullname(), tdLongitude, tdLatitude);
				}

			}
			catch (Exception e)
			{

			}

		}
	}

	/**
	 * With GPS off, a dialog offers the system settings through GpsSettingsListener; with GPS on,
	 * location starts unless it is already running. initLocation has to have created
	 * locationClient first.
	 */
	private void checkGpsAndLocate()
	{ // 获取地址等
		gpsOpen = Utils.isGPSOpen(this);
		if (!gpsOpen)
		{ // 若未打开GPS
			new Builder(this).setTitle("提示").setMessage("GPS定位未打开，是否进入设置？").setPositiveButton("确定", new GpsSettingsListener(this)).setNegativeButton("取消", null).show();
		}
		else
		{
			// 获取当前位置
			if (!locationClient.isStarted())
			{
				LocationUtils.startLocation(locationClient);
			}
		}
	}

	private void initLocation()
	{
		// The application context keeps the location client from holding this activity.
		locationClient = new AMapLocationClient(getApplicationContext());
		LocationUtils.initLocation(this, locationClient, locationListener);
	}

	/**
	 * Non-null once opened from the settings entry; onResume and location events update it.
	 */
	private PatrolPlaceWindow placeWindow; // 检查位置窗口

	ScrollView pointDetailScroll;
	TextView locationText;
	private NfcAdapter nfcAdapter;

	private NdefMessage ndefMessage;

	private ImageView locationImage;

	/**
	 * Set by loadPoint offline or by parseJson; onResume, onRegeocodeSearched and the map click
	 * read it.
	 */
	private PatrolPoint currentPoint;

	public void getAddress(final LatLonPoint latLonPoint)
	{

		// The search runs asynchronously, and its result comes back through onRegeocodeSearched
		// because this activity is the listener.
		GeocodeSearch geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10, GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);

	}

	/**
	 * Forward geocoding is never requested, so this callback has no work.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1)
	{

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode)
	{
		// A point without a location name hides the location row, whatever the search returned.
		if ("".equals(currentPoint.getFullname()) || "null".equals(currentPoint.getFullname()))
		{
			findViewById(R.id.location).setVisibility(View.GONE);
			return;
		}
		// Only result code 0 with a formatted address counts as success; every other outcome sets
		// both coordinates to -1 and empties the address, which uploadRecords reads as no
		// location.
		if (rCode == 0)
		{
			if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null)
			{
				address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
				locationText.setText(address);
			}
			else
			{
				currentLatitude = -1;
				currentLongitude = -1;
				address = "";
				locationText.setText("定位失败");
			}
		}
		else
		{
			currentLatitude = -1;
			currentLongitude = -1;
			address = "";
			locationText.setText("定位失败");
		}
		findViewById(R.id.location).setVisibility(View.VISIBLE);
	}
}
