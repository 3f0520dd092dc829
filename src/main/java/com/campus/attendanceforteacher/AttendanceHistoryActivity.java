/*
 * Lists leave requests, and for one kind of user daily check-in rows, with date, status and class
 * filters, tabs and a load-more footer. onCreate reads intent extras and preferences, builds the
 * views and tabs, then requests the class and status lists. parseClassInfo fills the filter lists,
 * resets the date filter and starts a page load. loadLeavePage lets updateListMode turn roleType,
 * realUserType and tabIndex into listMode, then picks one of three requests. parseJson and
 * parseEntryList turn reply text into absenceList or entryList rows. Filter changes and results
 * from the form screen reset pageNumber to 1 and reload, and selectedPosition marks the one
 * expanded row.
 */
package com.campus.attendanceforteacher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.attendance.AbsencePersonMessage;
import com.campus.attendance.AttendanceClassData;
import com.campus.attendance.AttendancePopupWindow;
import com.campus.attendance.EntryAdapter;
import com.campus.attendance.EntryData;
import com.mx.garrano.R;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.view.Loading;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceHistoryActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Class picker row. parseClassInfo makes it visible only when roleType is not 0 and the reply
	 * holds more than one class.
	 */
	private LinearLayout classSelectLayout;
	TextView classSelectText;
	private RelativeLayout timeSelectLayout;
	private TextView timeSelectText;
	private RelativeLayout statusSelectLayout;
	TextView statusSelectText;
	ListView leaveListView;
	LeaveRecordAdapter recordAdapter;
	LeaveManagerAdapter manageAdapter;
	private View loadMoreView;
	private Button loadMoreButton;
	private Button addLeaveButton;
	private AttendancePopupWindow popupWindow;
	private Handler handler;
	private RelativeLayout emptyLayout;
	LinearLayout categoryLayout;

	private String title="";
	/**
	 * roleType comes from the "roletype" extra, with 1 as the default. Most branches test it
	 * against 0, and the add-button label and the empty texts test it against 1.
	 */
	private int roleType =1;
	private String username="";
	/**
	 * Read from preferences in onCreate and sent with every network request together with
	 * username.
	 */
	private String encodeStr="";
	/**
	 * An empty string means no date filter. Otherwise it holds a yyyy-MM-dd value, and setDate
	 * cuts its year, month and day out by fixed character positions.
	 */
	String searchDate = "";
	private int screenWidth = 0;
	/**
	 * Epoch milliseconds as text, taken from the "starttimelong" reply field. The add button
	 * refuses to open the form while this is still empty.
	 */
	String startTimeLong="";
	/**
	 * One label per tab. The check-in tab is added first only for one user kind, so the meaning of
	 * a tab index depends on how many labels exist; updateListMode accounts for that.
	 */
	ArrayList<String> tabTitles = new ArrayList<String>();
	private ArrayList<AttendanceClassData> classList = new ArrayList<AttendanceClassData>();
	private ArrayList<StatusItem> statusList = new ArrayList<StatusItem>();
	/**
	 * statusNames/statusCodes and classNames/classCodes are parallel lists: an index in one refers
	 * to the same item in the other. Both pairs are handed to AttendancePopupWindow.
	 */
	ArrayList<String> statusNames = new ArrayList<String>();
	ArrayList<String> statusCodes = new ArrayList<String>();
	ArrayList<String> classNames = new ArrayList<String>();
	ArrayList<String> classCodes = new ArrayList<String>();
	String classId = "";
	String className = "";
	String statusCode = "";
	String statusName = "";
	/**
	 * The date from the reply's "curdate" field. It is the starting value for both date pickers
	 * and is passed to the form screen as "searchdate".
	 */
	private String serverDate ="";
	private int pageStart=0;
	/**
	 * Filled from the reply's "usertype" field only when roleType is 0. It is forwarded to the
	 * form screen as "usertype" unless realUserType is 80.
	 */
	private int userTypeValue = 0;
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Parsed from the "realusertype" preference. Falls back to 40 when the preference is missing
	 * or not a number.
	 */
	private int realUserType=40;
	
	/**
	 * Date used for the check-in query. It stays empty until the check-in picker first opens,
	 * which seeds it from serverDate.
	 */
	private String entryDate = "";
	LinearLayout entryTimeLayout;
	private RelativeLayout entrySelectLayout;
	private TextView entryTimeText;
	ListView entryListView;
	Loading loadingDialog;
	/**
	 * Formats check-in times in the device's default time zone, showing only the time of day.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Pixel height of 50dp. A negative top padding of this size collapses the load-more footer so
	 * it leaves no gap when hidden.
	 */
	private int footerPadding=0;

	// 供包内回调类调用的入口
	static void access$5600(AttendanceHistoryActivity activity, int pageNumber, int pageSize)
	{
		activity.loadLeavePage(pageNumber, pageSize);
	}

	/**
	 * Forwards to onEntryDateSet, which does nothing unless datePicking is true.
	 */
	static void access$5700(AttendanceHistoryActivity activity, DatePicker view, TextView textView)
	{
		activity.onEntryDateSet(view, textView);
	}

	static void access$7300(AttendanceHistoryActivity activity, String classinfo)
	{
		activity.parseClassInfo(classinfo);
	}

	/**
	 * Forwards a row index to deleteAbsence, which sends the delete request for the row at that
	 * index.
	 */
	static void access$7500(AttendanceHistoryActivity activity, int position)
	{
		activity.deleteAbsence(position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, so this call
		// must stay ahead of the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try
		{
			setContentView(R.layout.activity_leave_mannger);
			// Failures here are ignored and the field defaults stay. A missing "classId" extra
			// gives null, which parseClassInfo treats the same as an empty id.
			try
			{
				classId= getIntent().getStringExtra("classId");
				roleType = getIntent().getIntExtra("roletype", 1);
				username = PreferencesUtils.getSharePreStr(
						AttendanceHistoryActivity.this, "account_username");
				encodeStr=PreferencesUtils.getSharePreStr(AttendanceHistoryActivity.this, "EncodeStr");
				title= getIntent().getStringExtra("title");
			}catch(Exception e) { }
			// Integer.valueOf throws on a missing or non-numeric preference; the catch falls back
			// to 40, the same value as the field's initializer.
			try{realUserType = Integer.valueOf(PreferencesUtils.getSharePreStr(this, "realusertype"));
			}catch(Exception e) { realUserType = 40; }
			loadingDialog = new Loading(this,R.style.alertdialog_theme);
			footerPadding = PreferencesUtils.dip2px(this, 50.0f); 
			// initViews already starts the class request, and the handler is only created
			// afterwards. This order works because the handler is read only when a popup opens
			// from a click, which happens later.
			initTitleBar(title);
			initViews();
			handler= new AttendanceHistoryHandler(AttendanceHistoryActivity.this);
		}catch(Exception e) { e.printStackTrace(); }
	}
	
	final void loadAttendClasses()
	{
		// For roleType 0 the attendType field is switched from 5 to 6 before the request. The
		// field keeps that value for later calls.
		if(roleType==0) attendType=6;
		((MyApplication) getApplication()).getNetInterFace()
				.getAttendClass(encodeStr, username, pageStart,attendType, roleType, new AttendClassCallback(this));
	}
	
	private void parseClassInfo(String classinfo )
	{
		try
		{
		    // An empty reply counts as a network error: requestOk becomes false, a toast is shown
		    // and no lists are touched.
		    if (classinfo.length() <=0)
		    {
		    	requestOk =false;
			    Toast.makeText(AttendanceHistoryActivity.this, DateUtil.getString(AttendanceHistoryActivity.this,R.string.net_work_erro), Toast.LENGTH_SHORT).show();
		    }else
		    {
		    	JSONObject jsonObject = new JSONObject(classinfo);
				// The JSON boolean false equals Boolean false, so this branch runs only when "ret"
				// is literally false. A missing "ret" throws, and the silent catch at the end
				// drops the reply.
				if (jsonObject.get("ret").equals(false))
				{
					requestOk =false;
					Toast.makeText(AttendanceHistoryActivity.this,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				}else
				{
					// All six filter lists are emptied before refilling, so a repeated reply
					// replaces the entries instead of appending duplicates.
					statusCodes.clear();
					statusNames.clear();
					statusList.clear();
					classList.clear();
					classNames.clear();
					classCodes.clear();
					requestOk=true;
					serverDate=jsonObject.getString("curdate");
					startTimeLong=jsonObject.getString("starttimelong");
					// Stays -1 when no class in the reply has searchType 1, in which case
					// defaultClzId stays empty.
					int defautClassIndex=-1;
					String defaultClzId="";
					// For roleType 0 the class list in the reply is not read, so classList,
					// classNames and classCodes stay empty and the class picker stays hidden.
					if(roleType==0) userTypeValue=jsonObject.getInt("usertype");
					else
					{
					  JSONArray  listInfo = jsonObject.getJSONArray("classlist");
					  for(int i=0;i<listInfo.length();i++)
					  {
						  JSONObject  oj=listInfo.getJSONObject(i);
						  AttendanceClassData classData = new AttendanceClassData();
						  classData.setId(oj.getString("code"));
				    	  classData.setName(oj.getString("name"));
				    	  classData.setType(oj.getInt("searchType"));
					      // If several classes have searchType 1, the last one wins, because each
					      // match overwrites the default id, name and index.
					      if(oj.getInt("searchType")==1){ defaultClzId=oj.getString("code"); className=oj.getString("name"); defautClassIndex=i; }
					      classList.add(classData);
					      classNames.add(oj.getString("name"));
					      classCodes.add(oj.getString("code"));
					  }
					  
					  if(classCodes.size()>0)
					  {
						  // Without a classId from the intent, the default class takes over.
						  // className was already set inside the loop.
						  if(classId==null||classId.length()==0)
						  {
							    classId=defaultClzId;
							    classIndex = defautClassIndex;
						  }else
						  {
							  // With a classId from the intent, its position is looked up. For
							  // example, classId "c2" with codes [c1, c2] gives index 1, and
							  // className becomes classNames[1].
							  classIndex=findClassIndex();
				                if(classIndex==-1){ classId=defaultClzId; classIndex = defautClassIndex; }
				                className =classNames.get(classIndex);
						  }
					  }
					}
					

					JSONArray statusinfo = jsonObject.getJSONArray("statuslist");
					for (int i = 0; i < statusinfo.length(); i++)
					{
						JSONObject object = statusinfo.getJSONObject(i);
						StatusItem item = new StatusItem();
						item.statusCode = object.getString("code");
						item.statusName = object.getString("name");
						statusNames.add(item.statusName);
						statusCodes.add(item.statusCode);
						statusList.add(item);
					}
					// The first status returned is the initial filter. statusIndex starts at 0 to
					// match.
					statusCode = statusCodes.get(0);
					statusName = statusNames.get(0);
					
					// A single class needs no choice, so the picker appears only for two or more
					// classes.
					if(roleType!=0&&classList.size()>1)
					{
						classSelectText.setText(className);
						classSelectLayout.setVisibility(View.VISIBLE);
					}
					
					// Both date fields and both labels start at the server date. resetDateFilter
					// then switches the list filter to all dates, clearing curDate and searchDate
					// again.
					curDate=serverDate; searchDate=serverDate;
					timeSelectText.setText("日期:"+serverDate);
					entryTimeText.setText("日期:"+serverDate);
					statusSelectText.setText("状态:"+statusName);
					resetDateFilter();
					loadLeavePage(pageNumber, pageSize);
				}
		    }
		}catch(Exception e) { }
	}
	
	/**
	 * Puts onDateSelected into its all-dates branch. That branch never reads the DatePicker, so
	 * passing null is accepted there.
	 */
	private void resetDateFilter() {
		dateSelectPending = true;
		selectAllDate = true;
		onDateSelected(null, timeSelectText);
	}
	
	/**
	 * Returns the index of classId in classCodes, or -1 when classId is null or empty or is not
	 * found. When a code appears twice, the later index is returned.
	 */
	private int findClassIndex()
	{
		int index=-1;
		if(classId==null||classId.length()==0) return index;
		for(int i=0;i<classCodes.size();i++)
		{
			if(classId.equals(classCodes.get(i)))
				index=i;
		}
		return index;
	}
	
	
	/**
	 * Maps the current tab to listMode. For the check-in user, tabs 0, 1 and 2 become modes 2, 1→0
	 * and 2→1, and tab 0 also switches the screen to the check-in list. roleType 0 with
	 * realUserType 40 or 60 gives mode 3 on tab 0 and mode 4 on any other tab, and shows the
	 * filter bar. All other users use the tab index directly.
	 */
	final void updateListMode()
	{
		if(roleType==0&&realUserType==70&&!"".equals(PreferencesUtils.getSharePreStr(this, "NUMBER")))
		{
			if(tabIndex==0){ listMode=2; findViewById(R.id.layout_select).setVisibility(View.GONE); entryTimeLayout.setVisibility(View.VISIBLE); leaveListView.setVisibility(View.GONE); entryListView.setVisibility(View.VISIBLE); }
			else{ if(tabIndex==1) listMode=0; else listMode=1; }
		}else if(roleType==0&&(realUserType==40||realUserType==60)){ if(tabIndex==0) listMode=3; else listMode=4; findViewById(R.id.layout_select).setVisibility(View.VISIBLE);}
		else listMode=tabIndex;
	}
	
	
	private void loadLeavePage(int pageNumber, int pageSize)
	{
		// updateListMode runs first so the request always matches the tab that is currently
		// selected.
		updateListMode(); try {
			int listFlag=1;
        String querySearchDate=searchDate;
        // Mode 0 ignores the date and forces statusType 1. Other modes take the selected status
        // code, with 0 for a non-numeric code; an index error leaves the previous statusType
        // unchanged.
        if(listMode==0){ querySearchDate="";  statusType=1; }
        else try{ statusType=StringUtils.convert2Int(statusCodes.get(statusIndex), 0); }catch(Exception e){ }     
        // Playback is stopped before the rows change, because the rows that started it are about
        // to be replaced.
        if(audioPlayer!=null) audioPlayer.stopPlayer();
        
        // The check-in request sends only entryDate, without page number or size.
        if(roleType==0&&realUserType==70&&listMode==2)
        {
        	((MyApplication) getApplication()).getNetInterFace().getSafecardRecord(encodeStr, username,entryDate,new SafecardRecordCallback(this));
        }else 
		if(roleType==0&&listMode==3)
		{
		   ((MyApplication) getApplication()).getNetInterFace()
			.getMyAskLeaveLists(encodeStr, username,statusType, querySearchDate, pageNumber, pageSize,new MyAskLeaveListCallback(this));
	    }else
	    {
	      // Mode 4 clears classId and sends listFlag 1. The cleared classId stays on the field for
	      // later requests. Every other mode sends listFlag 0 with the current classId.
	      if(listMode==4)	classId="";
		  else listFlag=0;
		  ((MyApplication) getApplication()).getNetInterFace()
		  		.getAskLeaveLists(encodeStr, classId, listFlag, querySearchDate, statusType, username, "", pageNumber, pageSize,new AskLeaveListCallback(this));
	    }
		}catch(Exception e) { }
	}
	
	/**
	 * Fills the check-in rows and formats each timestamp as HH:mm:ss, for example 1520224200000 ms
	 * becomes the local time of day. The check-in request is not paged, so every reply replaces
	 * what is already shown.
	 */
	final void parseEntryList(String jsonInfo)
	{
		try
		{
		    if (jsonInfo.length() <=0)
		    {
			    Toast.makeText(AttendanceHistoryActivity.this, DateUtil.getString(AttendanceHistoryActivity.this,R.string.net_work_erro), Toast.LENGTH_SHORT).show();
			    updateEmptyView();
		    }
		    else
		    {
		    	JSONObject jsonObject = new JSONObject(jsonInfo);
				if (jsonObject.get("ret").equals(false))
				{
					Toast.makeText(AttendanceHistoryActivity.this,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					updateEmptyView();
				}
				else
				{
					// On success "msg" holds the row array; on failure it holds the message text
					// shown in the toast above.
					JSONArray array = jsonObject.getJSONArray("msg");
					entryList.clear();
					for(int i=0;i<array.length();i++)
					{
						EntryData data = new EntryData();
						JSONObject object = array.getJSONObject(i);
						data.setType(object.getInt("type"));
						long timeLong = object.getLong("timelong");
						data.setDate(timeFormat.format(new Date(timeLong)));
						data.setUsername(PreferencesUtils.isNull(object, "username"));
						data.setUsercode(PreferencesUtils.isNull(object, "usercode"));
						entryList.add(data);
					}
					// entryList is cleared and refilled in place, not replaced, and then this
					// adapter is notified. The adapter was given entryList in initViews.
					entryAdapter.notifyDataSetChanged();
					updateEmptyView();
				}
		    }
		}catch(Exception e){ updateEmptyView();}
	}
	
	/**
	 * Set by parseClassInfo: true after a successful class and status reply, false after an empty
	 * or failed one.
	 */
	boolean requestOk = false;
	protected void parseJson(String jsonInfo)
	{
		try
		{
		    if (jsonInfo.length() <=0)
		    {
			    Toast.makeText(AttendanceHistoryActivity.this, DateUtil.getString(AttendanceHistoryActivity.this,R.string.net_work_erro), Toast.LENGTH_SHORT).show();
			    updateEmptyView();
		    }
		    else
		    {
		    JSONObject jsonObject = new JSONObject(jsonInfo);
			if (jsonObject.get("ret").equals(false))
			{
				Toast.makeText(AttendanceHistoryActivity.this,
						jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				updateEmptyView();
			}
			else
			{
				// Page 1 starts a new list: old rows are dropped and both adapters are told, so no
				// stale rows stay visible. Later pages append to absenceList.
				if (pageNumber == 1)
				{
					absenceList.clear();
					if(manageAdapter!=null) manageAdapter.notifyDataSetChanged();
					if(recordAdapter!=null) recordAdapter.notifyDataSetChanged();
				}
			    // The adapter that will not be used this time is dropped. When the mode later
			    // switches back, the null forces a new adapter and a fresh setAdapter call,
			    // instead of only a notify on an adapter the ListView no longer shows.
			    if(roleType==0&&realUserType==40) manageAdapter=null;
			    else  if(listMode==0) recordAdapter=null;
			    else manageAdapter=null;
			    
				totalRows = jsonObject.getInt("totalrow");
				// Each loaded page collapses any expanded row.
				selectedPosition = -1;
				JSONArray jsonPersonList = jsonObject.getJSONArray("userlist");
				for (int i = 0; i < jsonPersonList.length(); i++)
				{
					JSONObject person = jsonPersonList.getJSONObject(i);
					AbsencePersonMessage message = new AbsencePersonMessage();
					message.setAbsenceId(person.getString("askleaveid"));
					// An empty duration counts as 0 seconds. Any other text is converted with 0 as
					// the fallback. The same rule is used for the feedback duration.
					if(person.getString("datalength").equals("")) message.setAudioLong(0);
					else message.setAudioLong(StringUtils.convert2Int(person.getString("datalength"), 0));
					message.setEndTime(person.getString("endtime"));
					if(person.getString("feedbackdatalength").equals("")) message.setFeedbackAudioLong(0);
					else message.setFeedbackAudioLong(StringUtils.convert2Int(person.getString("feedbackdatalength"), 0));
					message.setFeedbackAudioContent(person.getString("feedbackfilepath"));
					message.setFeedbackTextContent(person.getString("feedbackreason"));
					message.setAudioContent(person.getString("filepath"));
					message.setImageUrl(person.getString("headphoto"));
					message.setCanEdit(person.getBoolean("isedit"));
					message.setPhone(person.getString("phone"));
					message.setTextContent(person.getString("reason"));
					message.setAuditorCode(person.getString("shusercode"));
					message.setAuditorName(person.getString("shusername"));
					message.setStartTime(person.getString("starttime"));
					message.setEndTime(person.getString("endtime"));
					message.setAttendanceStatus(StringUtils.convert2Int(person.getString("statuid"), 0));
					message.setSureTime(person.getString("suretime"));
					message.setSureType(StringUtils.convert2Int(person.getString("suretype"), 0));
					message.setId(person.getString("usercode"));
					message.setName(person.getString("username"));
					absenceList.add(message);
				}
				// With no rows at all, the footer is hidden and collapsed by the negative padding.
				if (absenceList.size() == 0) 
				{
					selectedPosition=-1;
					loadMoreView.setVisibility(View.GONE);
					loadMoreView.setPadding(0, -footerPadding, 0, 0);
				}
				// A full page suggests more rows may exist. With pageSize 10, a reply of 10 rows
				// shows the load-more footer, while 7 rows hides it and collapses it again.
				if(jsonPersonList.length()==pageSize)
				{
					loadMoreView.setVisibility(View.VISIBLE);
					loadMoreView.setPadding(0,0, 0, 0);
				}
				else { loadMoreView.setVisibility(View.GONE);  loadMoreView.setPadding(0, -footerPadding, 0, 0); }
			   
				// roleType 0 with realUserType 40 always uses the record layout. Otherwise mode 0
				// uses the manager layout and every other mode uses the record layout. An adapter
				// is attached only when it was null, and reused by notifying otherwise.
				if (roleType == 0&&realUserType == 40)
				{
					if(recordAdapter== null)
					{
						recordAdapter = new LeaveRecordAdapter();
						leaveListView.setAdapter(recordAdapter);
					}else recordAdapter.notifyDataSetChanged();
				} 
				else
				{
					if(listMode==0)
					{
						if(manageAdapter==null)
						{
						  manageAdapter = new LeaveManagerAdapter();
						  leaveListView.setAdapter(manageAdapter);
						}else manageAdapter.notifyDataSetChanged();
					}
					else
					{
						if(recordAdapter==null)
						{
							recordAdapter = new LeaveRecordAdapter();
							leaveListView.setAdapter(recordAdapter);
						}else recordAdapter.notifyDataSetChanged();
					}
				}
				
				updateEmptyView();
			}
		  }
		} catch (Exception e)
		{
           updateEmptyView();
		}
	}

	private void initTitleBar(String title)
	{
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.content_info);
		titleText.setText(title);
	}
	
	/**
	 * Mode 2 toggles between the check-in list and the empty layout. Every other mode toggles the
	 * leave list and picks an empty title and description from roleType, realUserType and
	 * listMode.
	 */
	final void updateEmptyView()
	{
		if(listMode==2)
		{
			if(entryList.size()==0)
			{
				emptyTitleText.setText("没有检测到您的打卡记录！");
				emptyDescText.setText("");
				entryListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}else {  emptyLayout.setVisibility(View.GONE); entryListView.setVisibility(View.VISIBLE); }
		}else
		{
			if (absenceList == null||absenceList.size()==0)
			{
				leaveListView.setVisibility(View.GONE);
				// roleType 1 gets one message for mode 0 and another for every other mode. Other
				// roles branch on realUserType 40, where mode 3 has its own text.
				if(roleType==1)
				{
					if(listMode==0){ emptyTitleText.setText("没有需要待确认的请假申请！"); emptyDescText.setText("需要您审批的才会出现在这里哦！"); }
					else { emptyTitleText.setText("暂时没有任何请假记录！"); emptyDescText.setText("");}
				}else
				{
					if(realUserType==40)
					{
						if(listMode==3){ emptyTitleText.setText("您还没有任何请假记录！"); emptyDescText.setText("");  }
						else{ emptyTitleText.setText("没有需要您审核的记录！"); emptyDescText.setText(""); }
					}else
					{
						if(listMode==0){ emptyTitleText.setText("没有需要待确认的记录！"); emptyDescText.setText("");}
						else { emptyTitleText.setText("您还没有任何请假记录！"); emptyDescText.setText("");}
					   
					}
				}
				
				emptyLayout.setVisibility(View.VISIBLE);
			} else
			{
				leaveListView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}
		}
	}
	private TextView emptyTitleText;
	private TextView emptyDescText;
	HomeworkAudioPlayer audioPlayer;
	EntryAdapter entryAdapter;
	private void initViews()
	{
		timeSelectLayout = (RelativeLayout) findViewById(R.id.layout_select_time);
		statusSelectLayout = (RelativeLayout) findViewById(R.id.layout_select_status);
		timeSelectLayout.setOnClickListener(this);
		statusSelectLayout.setOnClickListener(this);
		// The filter bar starts hidden. updateListMode shows it for roleType 0 users with
		// realUserType 40 or 60.
		findViewById(R.id.layout_select).setVisibility(View.GONE);
		
		classSelectLayout = (LinearLayout)findViewById(R.id.patrol_rate_change);
		classSelectText = (TextView) classSelectLayout.findViewById(R.id.tv_patrol_ratetext);
		classSelectLayout.setOnClickListener(this);
	    classSelectText.setOnClickListener(this);
		
		timeSelectText = (TextView) timeSelectLayout
				.findViewById(R.id.tv_selcet_time);
		statusSelectText = (TextView) statusSelectLayout
				.findViewById(R.id.tv_selcet_status);
		leaveListView = (ListView) findViewById(R.id.lv_leave);
		// The footer is added before any adapter is set. Older Android releases require
		// addFooterView to be called before setAdapter.
		loadMoreView = View.inflate(this, R.layout.loadmore_resource, null);
		loadMoreView.setVisibility(View.GONE);
		loadMoreView.setPadding(0, -footerPadding, 0, 0);
		leaveListView.addFooterView(loadMoreView);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		// Screen width in pixels. initTabs splits it evenly between the tabs.
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		
		// The check-in tab is prepended only for roleType 0, realUserType 70 and a non-empty
		// "NUMBER" preference, which gives three tabs instead of two.
		if(realUserType==70&&roleType==0&&!"".equals(PreferencesUtils.getSharePreStr(this, "NUMBER")))
	    tabTitles.add("打卡记录");
		tabTitles.add("我发的");tabTitles.add("我审核的");
		
		entryTimeLayout=(LinearLayout) findViewById(R.id.layout_entry_select_time);
		entrySelectLayout =(RelativeLayout) findViewById(R.id.rl_entry_select_time);
		entryTimeText = (TextView) findViewById(R.id.tv_entry_selcet_time);
		entryListView= (ListView) findViewById(R.id.lv_entry);
		entryAdapter  = new EntryAdapter(this,entryList);
		entrySelectLayout.setOnClickListener(this);
		entryListView.setAdapter(entryAdapter);
		
		categoryLayout=(LinearLayout) findViewById(R.id.category_layout_attendance);
		addLeaveButton = (Button) findViewById(R.id.iv_leave_add);
		addLeaveButton.setOnClickListener(this);
		if(roleType==1) addLeaveButton.setText("请假登记");else addLeaveButton.setText("我要请假");
		emptyLayout =(RelativeLayout) findViewById(R.id.layout_nomessage);
		emptyTitleText =(TextView) findViewById(R.id.tv_nomessage_des);
		emptyDescText =(TextView) findViewById(R.id.tv_nomessage);
		// initTabs must run after tabTitles and screenWidth are filled. The class request then
		// starts, and the later audio player and listeners are only used after user clicks.
		initTabs();
		
		loadAttendClasses();
		audioPlayer = new HomeworkAudioPlayer(this, null, 0, true);
		leaveListView.setOnItemClickListener(new LeaveItemClickListener(this));
		loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));
	}
	int tabIndex=0;
	/**
	 * Builds one view per title, each screenWidth divided by the tab count wide; for example 1080
	 * px over 3 tabs gives 360 px each. The tab at tabIndex gets the top-section color, and the
	 * others get gray text and a white underline. Each click listener receives its own index.
	 */
	private void initTabs() 
	{
		int topColor = AppUtils.getTopSectionColor(this);
		for (int i = 0; i < tabTitles.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.patrol_category_item, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView line = (TextView) view.findViewById(R.id.line);
			name.setWidth(screenWidth / tabTitles.size());
			line.setWidth(screenWidth / tabTitles.size());
			if (i == tabIndex) {
				name.setTextColor(topColor);
				line.setBackgroundColor(topColor);
			} else {
				Color color = new Color();
				name.setTextColor(Color.parseColor("#999999"));
				Color color1 = new Color();
				line.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			view.setOnClickListener(new CategoryTabClickListener(this, i, name, topColor, line));
			name.setText(tabTitles.get(i));
			categoryLayout.addView(view, categoryLayout.getChildCount());
		}

	}
	
	int statusIndex=0;
	int classIndex=0;
	@Override
	public void onClick(View view)
	{
		// Handles clicks on the filters, the back controls, the add button, the class picker and
		// the check-in date row.
		switch (view.getId())
		{
		case R.id.layout_select_time:
			 setDate(timeSelectText);
			break;
			
		case R.id.layout_select_status:
			 // A new popup is built on every click, listing the status names with the current
			 // statusCode preselected. It reports through handler with type 0, while the class
			 // popup uses type 1.
			 popupWindow = new AttendancePopupWindow(AttendanceHistoryActivity.this, statusNames,statusCodes, handler, 0,statusCode);
			 showStatusPopup((View)findViewById(R.id.layout_select_status));
			break;
			
		case R.id.left_back_layout:
			 case R.id.back_btn:
			 case R.id.content_info:
			 // Playback is stopped before finishing so no audio keeps running after the screen
			 // closes.
			 audioPlayer.stopPlayer();
			 finish();
			break;
			
			case R.id.iv_leave_add:
			  Intent intent = new Intent();
			  intent.setClass(AttendanceHistoryActivity.this, LeaveArticleActivity.class);
			  intent.putExtra("roletype", roleType);
			   // roleType 0 gets from 5 when realUserType is 80, and otherwise from 3 plus the
			   // usertype value. Every other role gets from 2 with a different title.
			   if(roleType==0){
				   if(realUserType==80) intent.putExtra("from", 5);
				   else{ intent.putExtra("usertype", userTypeValue); intent.putExtra("from", 3);  }
				   intent.putExtra("title", "我要请假");
			   }else{intent.putExtra("from", 2); intent.putExtra("title", "请假登记"); }
			   intent.putExtra("searchdate", serverDate);
			   SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			   Calendar cl = Calendar.getInstance();
			   // Without the server's start time the limit below cannot be formatted. break leaves
			   // the switch before anything is started.
			   if(startTimeLong.equals("")){ Toast.makeText(AttendanceHistoryActivity.this, "请稍等，正在获取数据。", Toast.LENGTH_SHORT).show(); break; }
			   // DateFormat.format accepts a Number and reads it as epoch milliseconds, so the
			   // parsed Long is formatted directly.
			   intent.putExtra("limitstarttime",format.format(Long.valueOf(startTimeLong)));
			   // The proposed period runs from now to one hour later; for example 08:15:00 becomes
			   // 09:15:00.
			   intent.putExtra("periodstarttime",format.format(cl.getTime())); 
			   cl.add(Calendar.HOUR, 1);
			   intent.putExtra("periodendtime",format.format(cl.getTime())); 
			   // onActivityResult switches on the result code, not on this request code 2.
			   startActivityForResult(intent, 2);
			 
			break;
			
		case R.id.patrol_rate_change:
		case R.id.tv_patrol_ratetext:
		  {
					// The class popup preselects the current classId. The window is then dimmed to
					// alpha 0.5 while the dropdown is open.
					popupWindow = new AttendancePopupWindow(AttendanceHistoryActivity.this, classNames,classCodes, handler, 1,classId);
					popupWindow.showAsDropDown(findViewById(R.id.patrol_rate_change));
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.5f;
					getWindow().setAttributes(lp);
			}
			break;
			
		case R.id.rl_entry_select_time:
			 showEntryDatePicker(entryTimeText);
		  break;
		}
	}
	
	@SuppressLint("NewApi")
	private void showEntryDatePicker(TextView textView)
	{
		// Seeds entryDate from serverDate on first use. The substrings below assume yyyy-MM-dd:
		// characters 0-4 give the year, 5-7 the month and 8-10 the day, with the convert2Int
		// fallbacks used when a part is not numeric.
		if(entryDate.equals("")) entryDate=serverDate;
		int year =StringUtils.convert2Int(entryDate.substring(0, 4), 2017);
		int month = StringUtils.convert2Int(entryDate.substring(5, 7),2);
		// DatePicker months are zero-based, so the month from the text is decreased by one.
		month = month-1;
		int day = StringUtils.convert2Int(entryDate.substring(8, 10),1);
		DatePickerDialog dialog = new DatePickerDialog(AttendanceHistoryActivity.this, dateSetListener, year, month, day);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Custom Done and Back buttons replace the default ones. The listener objects take the
		// dialog and the label that should show the picked date.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "完成",new EntryDateDoneListener(this,dialog,textView));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "返回",new EntryDateBackListener(this,dialog,textView));
		dialog.show();
	}
	private String pickedDate="";
	boolean datePicking=false;
	/**
	 * Acts only while datePicking is set. It builds a zero-padded yyyy-MM-dd string; for example
	 * month index 2 and day 7 give "03" and "07". It reloads only when the picked date differs
	 * from entryDate.
	 */
	private void onEntryDateSet(DatePicker view, TextView textView)
	{
		if(datePicking)
		{
		  int year = view.getYear();
		  int month = view.getMonth();
		  int day = view.getDayOfMonth();
		  String monthValue = "";
		  if ((month + 1) < 10) monthValue = "0" + (month + 1); else monthValue = "" + (month + 1);
		  String dayValue = "";
		  if (day < 10) dayValue = "0" + day;else dayValue = "" + day;
		  pickedDate = year + "-" + monthValue + "-" + dayValue;
		  textView.setText("日期:" + pickedDate);
		  datePicking=false;
		  if(!pickedDate.equals(entryDate))
		  {
			  entryDate=pickedDate;
			  selectedPosition=-1;
			  pageNumber=1;
			  loadLeavePage(pageNumber, pageSize);
		  }
		}
	}

	@SuppressLint("NewApi")
	public void setDate(TextView textView)
	{
		// An empty searchDate means the all-dates filter is on. The picker then starts at
		// serverDate, and initialDateSet makes the next confirmed pick reload even if it equals
		// serverDate, because searchDate was just overwritten with that value.
		if(searchDate.equals("")){ initialDateSet = true; searchDate=serverDate; }
		int year =StringUtils.convert2Int(searchDate.substring(0, 4), 2017);
		int month = StringUtils.convert2Int(searchDate.substring(5, 7),2);
		month = month-1;
		int day = StringUtils.convert2Int(searchDate.substring(8, 10),1);
		DatePickerDialog dialog = new DatePickerDialog(AttendanceHistoryActivity.this, dateSetListener, year, month, day);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "完成",new DateDoneListener(this,dialog,textView));
		// Three buttons: Done picks a date, the neutral button selects all dates, and Back
		// dismisses.
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "全部",new DateAllListener(this,dialog,textView));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "返回",new DateBackListener(this,dialog,textView));
		dialog.show();
	}
	
	String curDate ="";
	boolean dateSelectPending=false;
	private DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * Runs only while dateSelectPending is set. In the all-dates branch it clears searchDate,
     * labels the filter as all dates and reloads page 1. Otherwise it formats the picker's date
     * and reloads only on the first pick after all-dates mode or when the date differs from
     * searchDate.
     */
    final void onDateSelected(DatePicker view,TextView textView)
    {
        if(dateSelectPending)
        {
          if(selectAllDate)
          {
        	  textView.setText("日期:全部");
        	  dateSelectPending=false;
        	  selectAllDate=false;
        	  curDate="";
        	  searchDate=curDate;
        	  // Resetting selectedPosition and pageNumber together makes the reload start a fresh
        	  // list with no expanded row.
        	  selectedPosition=-1;
        	  pageNumber=1;
			  loadLeavePage(pageNumber, pageSize);
          }
          else
          {
        	  int year = view.getYear();
			  int month = view.getMonth();
			  int day = view.getDayOfMonth();
			  String monthValue = "";
			  if ((month + 1) < 10)
				monthValue = "0" + (month + 1);
			  else
				monthValue = "" + (month + 1);
			  String dayValue = "";
			  if (day < 10) dayValue = "0" + day; else dayValue = "" + day;
			  curDate = year + "-" + monthValue + "-" + dayValue;
			  textView.setText("日期:" + curDate);
			  dateSelectPending=false;
			  if(initialDateSet)
			  {
				  searchDate=curDate;
				  initialDateSet=false;
				  selectedPosition=-1;
				  pageNumber=1;
				  loadLeavePage(pageNumber, pageSize);
			  }
			  else if(!curDate.equals(searchDate))
		      {
			    searchDate=curDate;
			    initialDateSet=false;
			    selectedPosition=-1;
				pageNumber=1;
				loadLeavePage(pageNumber, pageSize);
			  }
  	      }
        }
     }
    
    private int selectWidth = 0;
	private boolean firstMeasure=true;
	@SuppressLint("NewApi")
	private void showStatusPopup(View view)
	{
		try
		{
			int[] location = new int[2];
			view.getLocationOnScreen(location);
            view.measure(0, 0);
            if(firstMeasure)
            {
            	selectWidth=view.getWidth();
            	firstMeasure=false;
            }
            int popupHeight =location[1] + view.getHeight();
            int rightPos=location[0] + selectWidth-10;
			popupWindow.setWidth(selectWidth);
 		   	popupWindow.showAsDropDown(view);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
		} catch (Exception e) { }
	}
	

	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 with flag true updates the expanded row: mode 0 or status code "1" removes it,
		// and otherwise the row takes the feedback audio, text, auditor and sureType from the
		// extras. Result 2 reloads from page 1.
		switch (resultCode)
		{
		case 1:
			boolean isOK=data.getBooleanExtra("flag", false);
			if(isOK&&selectedPosition!=-1)
			{
				// Removing the row also clears selectedPosition, so no later result is applied to
				// a shifted index.
				if(listMode==0||"1".equals(statusCode)){ absenceList.remove(selectedPosition);selectedPosition=-1; }
				else
				{
					try{
			    absenceList.get(selectedPosition).setFeedbackAudioLong(data.getIntExtra("audioLong", 0));
			    absenceList.get(selectedPosition).setFeedbackAudioContent(data.getStringExtra("audioUrl"));
				absenceList.get(selectedPosition).setFeedbackTextContent(data.getStringExtra("reason"));
				absenceList.get(selectedPosition).setAuditorCode(username);
				absenceList.get(selectedPosition).setSureType(data.getIntExtra("suretype",0));
					}catch(Exception e) { }
				} 
				
				// Either adapter may be null at this point, depending on which one parseJson last
				// dropped. Each notify therefore has its own try, so one failing does not skip the
				// other.
				try{manageAdapter.notifyDataSetChanged(); }catch(Exception e) { e.printStackTrace(); }
				try{recordAdapter.notifyDataSetChanged();}catch(Exception e) { e.printStackTrace(); }
				updateEmptyView();
			}
			break;
		case	2:
			selectedPosition=-1;
			pageNumber=1;
			loadLeavePage(pageNumber, pageSize);
		break;
		default:
			break;
		}
	}

	/**
	 * The shared row list behind both leave adapters. Row positions index into it, and
	 * selectedPosition and deleteAbsence depend on those positions.
	 */
	ArrayList<AbsencePersonMessage> absenceList = new ArrayList<AbsencePersonMessage>();
	private ArrayList<AbsencePersonMessage> absenceCache = new ArrayList<AbsencePersonMessage>();
	private int attendType = 5;
	private int statusType = -1;
	/**
	 * 1-based page number sent with each leave request. Every filter change sets it back to 1, and
	 * parseJson clears absenceList only on page 1.
	 */
	int pageNumber = 1;
	int pageSize = 10;
	private int totalRows = 0;
	int selectedPosition = -1;// 当前展开的列表项下标，-1表示没有
	/**
	 * Set by resetDateFilter so that onDateSelected takes its all-dates branch; that branch clears
	 * it again.
	 */
	boolean selectAllDate=false;
	/**
	 * Marks that searchDate was just seeded from serverDate, so the next pick reloads even if the
	 * date did not change.
	 */
	private boolean initialDateSet=false;

	/**
	 * Row adapter for mode 0 in the cases handled by parseJson's adapter choice. It reads
	 * absenceList directly, so any change to that list needs a notifyDataSetChanged.
	 */
	class LeaveManagerAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{

			return absenceList.size();
		}

		@Override
		public Object getItem(int position)
		{

			return absenceList.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			LeaveManagerViewHolder holder;
			// Views are looked up once per inflated row and kept in the tag. Recycled rows reuse
			// the holder, so every field below is set again on each bind.
			if (convertView == null)
			{
				holder = new LeaveManagerViewHolder();
				convertView = View.inflate(AttendanceHistoryActivity.this,
						R.layout.leave_mannger_item, null);
				holder.headPhoto = (ImageView) convertView
						.findViewById(R.id.count_head_photo);
				holder.phoneButton = (ImageView) convertView
						.findViewById(R.id.iv_phone);
				holder.editButton = (ImageView) convertView
						.findViewById(R.id.iv_edit);
				holder.deleteButton = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				holder.arrowRight = (ImageView) convertView
						.findViewById(R.id.iv_arrowr);
				holder.arrowDown = (ImageView) convertView
						.findViewById(R.id.iv_arrowd);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.leave_name);
				holder.typeText = (TextView) convertView
						.findViewById(R.id.tv_levae_type);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_leave_time);
				holder.noteText = (TextView) convertView
						.findViewById(R.id.tv_leave_note);
				holder.moreLayout = (LinearLayout) convertView
						.findViewById(R.id.leave_more);
				holder.noteLayout= (RelativeLayout) convertView
						.findViewById(R.id.layout_leave_note);
				holder.voiceLayout = (LinearLayout) convertView
						.findViewById(R.id.leave_play_voice);
				holder.voiceText = (TextView) convertView
						.findViewById(R.id.tv_voice);
				holder.agreeButton = (Button) convertView.findViewById(R.id.btn_leave_agree);
				holder.notAgreeButton = (Button) convertView.findViewById(R.id.btn_leave_notagree);
				holder.voiceTime=(TextView) convertView.findViewById(R.id.leave_voicetime);
				holder.audioBg=(ImageView) convertView.findViewById(R.id.leave_audio_bg_imge);
				convertView.setTag(holder);

			} else
			{
				holder = (LeaveManagerViewHolder) convertView.getTag();
			}
			
			final AbsencePersonMessage message =absenceList.get(position);
			// For roleType 0, only realUserType 40 sees the phone button, and the extra action
			// area appears only for rows with sureType 1. Other roles see both.
			if(roleType==0)
			{
				if(realUserType==40)
				{
					holder.phoneButton.setVisibility(View.VISIBLE);
					if(message.getSureType()==1) holder.moreLayout.setVisibility(View.VISIBLE);else holder.moreLayout.setVisibility(View.GONE);	
				}else{ holder.moreLayout.setVisibility(View.GONE); holder.phoneButton.setVisibility(View.GONE); }
			}else
			{
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.phoneButton.setVisibility(View.VISIBLE);
			}
			
			
			holder.nameText.setText(message.getName());
			// A round avatar with the same placeholder image for loading, an empty URL and a
			// failed load, cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.head_boy_circle)
			.showImageForEmptyUri(R.drawable.head_boy_circle)
			.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory()
			.cacheOnDisc()
			.displayer(new RoundedBitmapDisplayer(90))
			.build();
			ImageLoader.getInstance().displayImage(message.getImageUrl(),holder.headPhoto,options);
			
			// attendanceStatus 2 picks one leave label; any other value picks the second.
			if(message.getAttendanceStatus()==2) holder.typeText.setText("事假");
			else holder.typeText.setText("病假");
	
			if(message.isCanEdit())
			{
				holder.editButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}else
			{
				holder.editButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
			}
			
			String start=message.getStartTime();
			String end=message.getEndTime();
			// From a start or end time shaped yyyy-MM-dd HH:mm:ss, substring(5, 16) keeps MM-dd
			// HH:mm. The text needs at least 16 characters.
			holder.timeText.setText("日期:"+start.substring(5, 16)+"至"+end.substring(5, 16));
			
			if(message.getTextContent()!=null&&message.getTextContent().length()>0)
				holder.noteText.setText(message.getTextContent());
			else holder.noteText.setText("无");
			
			if(message.getAudioLong()==0)
			{
				holder.voiceLayout.setVisibility(View.GONE);
				holder.voiceText.setVisibility(View.VISIBLE);
			}else
			{
				holder.voiceLayout.setVisibility(View.VISIBLE);
				holder.voiceText.setVisibility(View.GONE);
			}
			
			holder.voiceTime.setText(message.getAudioLong()+"秒"+"  点击播放");
			
			// The audio path is stored on the icon's tag, where the voice click listener receives
			// that icon.
			holder.audioBg.setTag(message.getAudioContent());
		    
			// Only the row at selectedPosition shows its note and the down arrow. Every other row
			// collapses, which also resets recycled views.
			if (selectedPosition == position)
			{
				holder.noteLayout.setVisibility(View.VISIBLE);
				holder.arrowRight.setVisibility(View.GONE);
				holder.arrowDown.setVisibility(View.VISIBLE);
			} else
			{
				holder.noteLayout.setVisibility(View.GONE);
				holder.arrowDown.setVisibility(View.GONE);
				holder.arrowRight.setVisibility(View.VISIBLE);
			}
			
			final ImageView audioBg = holder.audioBg;
			// Listeners are rebuilt on every bind, so a recycled view acts on its current message
			// and position rather than an earlier row's.
			holder.voiceLayout.setOnClickListener(new ManagerVoiceClickListener(this, message, audioBg));
			holder.editButton.setOnClickListener(new ManagerEditClickListener(this,message));
			holder.deleteButton.setOnClickListener(new ManagerDeleteClickListener(this, position));
			holder.phoneButton.setOnClickListener(new ManagerPhoneClickListener(this,message));
			holder.agreeButton.setOnClickListener(new ManagerAgreeClickListener(this,message));
			holder.notAgreeButton.setOnClickListener(new ManagerDisagreeClickListener(this,message));
			
			// Focusable buttons inside a ListView row take focus away from the row and stop its
			// item click from firing, so both are made non-focusable.
			holder.agreeButton.setFocusable(false);
			holder.notAgreeButton.setFocusable(false);
			return convertView;
		}

	}
	
	class LeaveManagerViewHolder
	{
		ImageView headPhoto;
		ImageView phoneButton;
		ImageView editButton;
		ImageView deleteButton;
		ImageView arrowRight;
		ImageView arrowDown;
		ImageView audioBg;
		TextView nameText;
		TextView typeText;
		TextView timeText;
		TextView noteText;
		TextView voiceTime;
		TextView voiceText;
		LinearLayout moreLayout;
		LinearLayout voiceLayout;
		RelativeLayout noteLayout;
		Button agreeButton;
		Button notAgreeButton;
	}
	
	class LeaveRecordViewHolder
	{
		ImageView headPhoto;
		ImageView phoneButton;
		ImageView editButton;
		ImageView deleteButton;
		ImageView arrowRight;
		ImageView arrowDown;
		ImageView leaveAudioBg;
		ImageView feedbackAudioBg;
		TextView nameText;
		TextView typeText;
		TextView timeText;
		TextView statusText;
		TextView noteText;
		TextView feedbackNoteText;
		TextView leaveVoiceTime;
		TextView feedbackVoiceTime;
		TextView voiceText;
		TextView feedbackVoiceDes;
		LinearLayout moreLayout;
		LinearLayout leaveVoiceLayout;
		LinearLayout feedbackVoiceLayout;
		Button agreeButton;
		Button notAgreeButton;
	}
	
	/**
	 * Row adapter for the record layout, with a separate feedback section. It shares absenceList
	 * and selectedPosition with the manager adapter.
	 */
	class LeaveRecordAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{

			return absenceList.size();
		}

		@Override
		public Object getItem(int position)
		{

			return absenceList.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			final LeaveRecordViewHolder holder ;
			if (convertView == null)
			{
				holder = new LeaveRecordViewHolder();
				convertView = View.inflate(AttendanceHistoryActivity.this, R.layout.leave_record_item, null);
				holder.headPhoto = (ImageView) convertView.findViewById(R.id.leave_head_photo);
				holder.nameText = (TextView) convertView.findViewById(R.id.leave_name);
				holder.typeText = (TextView) convertView.findViewById(R.id.tv_levae_type);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_leave_time);
				holder.statusText = (TextView) convertView.findViewById(R.id.leave_status);
				holder.noteText = (TextView) convertView.findViewById(R.id.tv_leave_note);
				holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.layout_more);
				holder.feedbackNoteText=(TextView) convertView.findViewById(R.id.tv_feedback_note);
				holder.leaveVoiceLayout = (LinearLayout) convertView.findViewById(R.id.leave_play_voice);
				holder.feedbackVoiceLayout = (LinearLayout) convertView.findViewById(R.id.feedback_play_voice);
				holder.voiceText = (TextView) convertView.findViewById(R.id.tv_voice);
				holder.feedbackVoiceDes=(TextView)convertView.findViewById(R.id.tv_feedbackvoice_des);
				holder.phoneButton = (ImageView) convertView.findViewById(R.id.iv_phone);
				holder.editButton = (ImageView) convertView.findViewById(R.id.iv_edit);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.arrowRight = (ImageView) convertView.findViewById(R.id.iv_arrowr);
				holder.arrowDown = (ImageView) convertView.findViewById(R.id.iv_arrowd);
				holder.leaveVoiceTime=(TextView) convertView.findViewById(R.id.leave_voicetime);
				holder.feedbackVoiceTime=(TextView) convertView.findViewById(R.id.feedback_voicetime);
				holder.leaveAudioBg=(ImageView) convertView.findViewById(R.id.leave_audio_bg_imge);
				holder.feedbackAudioBg=(ImageView) convertView.findViewById(R.id.feedback_audio_bg_imge);
				holder.agreeButton = (Button) convertView.findViewById(R.id.btn_leave_agree);
				holder.notAgreeButton = (Button) convertView.findViewById(R.id.btn_leave_notagree);
				convertView.setTag(holder);
			}
			else holder = (LeaveRecordViewHolder) convertView.getTag();
			// The phone button is hidden for roleType 0 and shown for other roles.
			if(roleType==0){holder.phoneButton.setVisibility(View.GONE);}
			else holder.phoneButton.setVisibility(View.VISIBLE);
			
			final AbsencePersonMessage message =absenceList.get(position);
			
			holder.nameText.setText(message.getName());
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.head_boy_circle)
			.showImageForEmptyUri(R.drawable.head_boy_circle)
			.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory()
			.cacheOnDisc().displayer(new RoundedBitmapDisplayer(90))
			.build();
			ImageLoader.getInstance().displayImage(message.getImageUrl(),holder.headPhoto,options);
			
			if(message.getAttendanceStatus()==2)
				holder.typeText.setText("事假");
			else holder.typeText.setText("病假");
	
			if(message.isCanEdit())
			{
				holder.editButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}else
			{
				holder.editButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
			}
			
			String start=message.getStartTime();
			String end=message.getEndTime();
			holder.timeText.setText("日期:"+start.substring(5, 16)+"至"+end.substring(5, 16));
			
			String authorName="";
			// sureType 1 and 2 each get their own status label, and every other value shares a
			// third.
			if(message.getSureType()==1) authorName="待确认";
			else if(message.getSureType()==2) authorName="驳回";
			else authorName="批准";
			
			// The feedback section and its divider are hidden while sureType is 1, or when both
			// the feedback audio and text are empty.
			if(message.getSureType()==1||(message.getFeedbackAudioContent().equals("")&&message.getFeedbackTextContent().equals("")))
			{ convertView.findViewById(R.id.more_line).setVisibility(View.GONE); convertView.findViewById(R.id.layout_feedback_note).setVisibility(View.GONE); }
			else{  convertView.findViewById(R.id.more_line).setVisibility(View.VISIBLE); convertView.findViewById(R.id.layout_feedback_note).setVisibility(View.VISIBLE); }
			
			// The auditor's name is added in parentheses only when one is present.
			if(message.getAuditorName().equals(""))
			{
				holder.statusText.setText("状态:"+authorName);
			}else
			{
				holder.statusText.setText("状态:"+authorName+"("+message.getAuditorName()+")");
			}
			
			
			if(message.getAudioLong()==0)
			{
				holder.leaveVoiceLayout.setVisibility(View.GONE);
				holder.voiceText.setVisibility(View.VISIBLE);
			}else{
				holder.leaveVoiceLayout.setVisibility(View.VISIBLE);
				holder.voiceText.setVisibility(View.GONE);
			}
			
			if(message.getFeedbackAudioLong()==0)
			{
				holder.feedbackVoiceLayout.setVisibility(View.GONE);
				holder.feedbackVoiceDes.setVisibility(View.VISIBLE);
			}else{
				holder.feedbackVoiceLayout.setVisibility(View.VISIBLE);
				holder.feedbackVoiceDes.setVisibility(View.GONE);
			}
			
			holder.leaveVoiceTime.setText(message.getAudioLong()+"秒"+"  点击播放");
			holder.feedbackVoiceTime.setText(message.getFeedbackAudioLong()+"秒"+"  点击播放");
			
			if(message.getTextContent()!=null&&message.getTextContent().length()>0)
				holder.noteText.setText(message.getTextContent());
			else holder.noteText.setText("无");
			
			if(message.getFeedbackTextContent()!=null&&message.getFeedbackTextContent().length()>0)
				holder.feedbackNoteText.setText(message.getFeedbackTextContent());
			else
				holder.feedbackNoteText.setText("无");
			
			holder.leaveAudioBg.setTag(message.getAudioContent());
			holder.feedbackAudioBg.setTag(message.getFeedbackAudioContent());

		    // Both audio icons are reset to the same drawable on every bind, so a recycled row
		    // starts from that image whatever was set on it earlier.
		    holder.leaveAudioBg.setBackgroundResource(R.drawable.sf_task_audio_strength3);
		    holder.feedbackAudioBg.setBackgroundResource(R.drawable.sf_task_audio_strength3);
			if (selectedPosition == position)
			{
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.arrowDown.setVisibility(View.VISIBLE);
				holder.arrowRight.setVisibility(View.GONE);
			} else
			{
				holder.moreLayout.setVisibility(View.GONE);
				holder.arrowDown.setVisibility(View.GONE);
				holder.arrowRight.setVisibility(View.VISIBLE);
			}
		
			// The approve and reject area appears only for rows with sureType 1 whose auditor code
			// matches the signed-in username.
			if(message.getSureType()==1&&username.equals( message.getAuditorCode()))
				convertView.findViewById(R.id.leave_more).setVisibility(View.VISIBLE);
			else convertView.findViewById(R.id.leave_more).setVisibility(View.GONE);
			
			holder.phoneButton.setOnClickListener(new RecordPhoneClickListener(this,message));
			holder.editButton.setOnClickListener(new RecordEditClickListener(this,message));
			holder.deleteButton.setOnClickListener(new RecordDeleteClickListener(this, position));
			final ImageView leaveAudioBg = holder.leaveAudioBg;
			holder.leaveVoiceLayout.setOnClickListener(new RecordVoiceClickListener(this, message, leaveAudioBg));
			final ImageView feedbackAudioBg = holder.feedbackAudioBg;
			holder.feedbackVoiceLayout.setOnClickListener(new RecordFeedbackVoiceClickListener(this, message, feedbackAudioBg));
			holder.agreeButton.setOnClickListener(new RecordAgreeClickListener(this,message));
			holder.notAgreeButton.setOnClickListener(new RecordDisagreeClickListener(this, message));
			
			holder.agreeButton.setFocusable(false);
			holder.notAgreeButton.setFocusable(false);

			return convertView;
		}
	}
	
	/**
	 * Sends the delete request for the row's absence id. The callback receives the position too.
	 * An out-of-range position throws and is ignored without any message.
	 */
	private void deleteAbsence(int position)
	{
		try{
		((MyApplication) getApplication()).getNetInterFace()
				.deleteAskLeave(encodeStr, username,absenceList.get(position).getAbsenceId(),new DeleteAskLeaveCallback(this, position));	
		}catch(Exception e){}
	}
	
	ArrayList<EntryData> entryList = new ArrayList<EntryData>();
	
	/**
	 * Set only by updateListMode, to a value from 0 to 4. It selects the request in loadLeavePage,
	 * the adapter in parseJson and the empty texts in updateEmptyView.
	 */
	int listMode=0;
	
	/**
	 * One entry from the reply's "statuslist": a code and a display name, both starting empty.
	 */
	class StatusItem
	{
		private String statusCode = "";
		private String statusName = "";
		public StatusItem()
		{
			statusCode = "";
			statusName = "";
		}
	}
	

}
