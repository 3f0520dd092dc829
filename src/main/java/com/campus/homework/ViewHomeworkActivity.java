/*
 * Shows a paged homework list in three tabs, the third holding excellent homework, with a filter
 * panel for class, date and subject. Pages come from the application's network interface, and
 * parseJson turns each JSON reply into Homework items in homeworkList, which the list adapter
 * shares. onCreate maps the role, binds views and tabs, then starts the class list, subject list
 * and first page requests; their callbacks fill the option lists and the selections that loadPage
 * sends. Panel taps only set pending indices until 确定 commits them and reloads page 1. A Handler
 * updates panel labels, and bus events patch counters on single items.
 */
package com.campus.homework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData.HttpGetInterFace;
import com.mx.garrano.Interceptor.IHomeworkEvent;
import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.RTPullListView.RefreshListener;
import com.mx.garrano.view.xlistview.XListView;
import com.mx.garrano.view.xlistview.XListView.IXListViewListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewHomeworkActivity extends BaseActivity implements OnClickListener{

	private String title = "";	
	/**
	 * Starts as the "roletype" extra, then collapsed in onCreate: 1 for roles 40 and 60, 2 for
	 * every other value. Role 1 gets the add icon and its own tab captions and empty-list texts.
	 */
	private int roleType = 1;
	private String userAccount = "";
	private String token = "";
	/**
	 * Committed date filter: empty or "全部" means no date, otherwise a yyyy-MM-dd string copied
	 * from pickedDate on 确定.
	 */
	private String selectedDate = "";
	private int screenWidth = 0;
	private ArrayList<String> tabNames = new ArrayList<String>();
	/**
	 * Current tab, 0 to 2. loadPage sends tab + 1 to the server, and parseJson drops replies whose
	 * tab no longer matches this value.
	 */
	private int tabIndex = 0;
	/**
	 * subjectNames/subjectCodes and classNames/classCodes are parallel lists. Once loaded, index 0
	 * is "全部" with code "", so a row position picked in the panel maps to both a label and a code.
	 */
	private ArrayList<String> subjectNames = new ArrayList<String>();
	private ArrayList<String> subjectCodes = new ArrayList<String>();
	private ArrayList<String> classNames = new ArrayList<String>();
	private ArrayList<String> classCodes = new ArrayList<String>();
	private String selectedClassCode = "", selectedClassName = "";
	private String selectedSubjectCode = "", selectedSubjectName = "";
	/**
	 * Date picked in the panel but not yet committed. applyDatePicker writes it, and 确定 copies it
	 * to selectedDate only when dateSelecting is set.
	 */
	private String pickedDate = "";
	/**
	 * Set to the current date, in dateFormat's pattern, when the subject list arrives; setDate
	 * opens the picker on it when no date is committed.
	 */
	private String today = "";
	/**
	 * Committed class and subject positions, copied from the pending indices on 确定.
	 */
	private int courseIndex = 0;
	private int classIndex = 0;
	/**
	 * Set by the 全部 or 选择 buttons under the date picker; tells 确定 to take pickedDate as the new
	 * date filter. Cleared on cancel, on 确定 and when the panel opens.
	 */
	private boolean dateSelecting = false;
	private int previousIndex = -1;
	private int selectionIndex = -1;
	
	/**
	 * Rows ticked in the open panel. They are reset from the committed indices each time the panel
	 * opens, so an abandoned pick is lost.
	 */
	private int pendingCourseIndex = 0;
	private int pendingClassIndex = 0;
	/**
	 * One-shot flag from the 全部 button, consumed and cleared by applyDatePicker.
	 */
	private boolean allDateSelected = false;
	/**
	 * Set when the picker opened on today because no date had been committed; applyDatePicker
	 * clears it on the next pick.
	 */
	private boolean dateIsToday = false;
	/**
	 * One-based page number; pull-to-refresh, tab changes and filter commits reset it to 1, and
	 * load-more increments it.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private int refreshCount = 0;
	private boolean pendingRefresh = false;
	private boolean isFirstLoad =true;
	/**
	 * False until a panel row is tapped. While false, rows show the committed code as checked;
	 * once true, they show the pending index. Every path that closes the panel clears it.
	 */
	private boolean itemPicked = false;
	/**
	 * The filter icon does nothing until the subject reply has been processed, because 确定 reads
	 * subjectCodes.
	 */
	private boolean subjectLoaded = false; 
	
	private RTPullListView refreshView;
	private XListView homeworkListView;
	private ListView selectListView;
	private DatePicker datePicker;
	private LinearLayout buttonLayout;
	private Button allButton, selectButton;
	
	private RelativeLayout noMessageLayout;
	private TextView noMessageDesc;
	private TextView noMessageText;
	private Loading loading;
	/**
	 * Not thread-safe, but only used on the main thread, to format today.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	//Main Title
	private LinearLayout categoryLayout; //标题
	private ImageView addIcon; //加号
	private ImageView filterIcon; //筛选
	
	/**
	 * Built over homeworkList itself, so parseJson and the event handler change the list and then
	 * call notifyDataSetChanged.
	 */
	private HomeworkAdapter homeworkAdapter;
	private ArrayList<Homework> homeworkList = new ArrayList<Homework>();
	private SelectTypeAdapter selectTypeAdapter;
	private RelativeLayout classLayout, timeLayout, courseLayout;
	private Button cancelButton, sureButton;
	private TextView classText, timeText, courseText;
	private TextView classLine, timeLine, courseLine;
	/**
	 * Measured list width handed to the adapter once, on the first pre-draw pass.
	 */
	private int listWidth;
	private boolean widthMeasured = false;
	/**
	 * Derived from tabIndex when a tab is clicked: tab 1 sets isClassTab, tab 2 sets isGoodTab.
	 * isGoodTab also changes how parseJson builds items.
	 */
	private boolean isClassTab = false;
	private boolean isGoodTab = false;
	/**
	 * Active panel section: 0 class, 1 date, 2 subject. It drives updateSectionColors and tells
	 * SelectTypeAdapter which code list a row is compared against.
	 */
	private int sectionIndex = 0;
	
	/**
	 * what 0 relabels the subject section and what 1 the class section, with the row position in
	 * obj. Any other value restores the window alpha to 1.
	 */
	private Handler messageHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		try {
			setContentView(R.layout.activity_view_homework);
			
			try {
				// A missing or unreadable extra or preference leaves the field defaults in place
				// because the exception is swallowed.
				roleType = StringUtils.convert2Int(this.getIntent().getStringExtra("roletype"), 1);
				userAccount = PreferencesUtils.getSharePreStr(this,
						"account_username");
				token = PreferencesUtils.getSharePreStr(this, "TOKEN");
				title = getIntent().getStringExtra("title");				
			} catch (Exception e) {
			}
			// Example: "60" becomes 1. A missing extra gives the fallback 1, which is neither 40
			// nor 60, so it becomes 2.
			if (roleType == 40 || roleType == 60) {
				roleType = 1;
			} else {
				roleType = 2;
			}
			
			// Created before initViews, because initViews starts the first page request, whose
			// onStart shows this dialog.
			loading = new Loading(this, R.style.alertdialog_theme);
			showTitleBar(title);
			initViews();
			
			// Registration lets onEventMainThread receive IHomeworkEvent posts; onDestroy
			// unregisters.
			EventBus.getDefault().register(this);
           	messageHandler = new Handler() {
        		
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                    case 0:
                    	selectionIndex = -1;
                    	// obj carries the tapped row position as a boxed Integer, which indexes
                    	// the name list of the section that was tapped.
                    	courseText.setText("科目\n" + subjectNames.get((Integer)msg.obj));
                    	break;
                    case 1:
                    	selectionIndex = -1;
                    	classText.setText("班级\n" + classNames.get((Integer)msg.obj));
                    	break;
                    default:
                    	// Window alpha is reset to fully opaque for any message other than 0 or 1.
                    	LayoutParams params = getWindow().getAttributes();
                		params.alpha = 1f;
                		getWindow().setAttributes(params);
                    	break;
                    }
                }		            	
            };			
		 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(homeworkAdapter!= null){
			try {
				// Failures from stopback are ignored so that unregistering below still runs.
				homeworkAdapter.stopback();
			} catch (Exception e) {
			}
		}
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus delivers to this method on the main thread because of its name. Types 0, 1 and 2
	 * set the good, unsigned and unsubmitted counts of the item at the event position; other types
	 * only redraw. The position must lie inside homeworkList.
	 */
	public void onEventMainThread(IHomeworkEvent ht){
		if (ht.getType() == 0) {
			homeworkList.get(ht.getPosition()).setGoodCount(ht.getNum());
		} else if (ht.getType() == 1) {
			homeworkList.get(ht.getPosition()).setNosign(ht.getNum());
		} else if (ht.getType() == 2) {
			homeworkList.get(ht.getPosition()).setNosubmit(ht.getNum());
		}
		homeworkAdapter.notifyDataSetChanged();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. A result of 2, as from the send screen, reloads
		// the first page with the current filters.
		switch (resultCode) {
		case 2:
			selectionIndex = -1;
			pageIndex = 1;
			loadPage(pageIndex, pageSize, tabIndex);
			break;
		default:
			break;
		}
	}

	/**
	 * Parses one page reply for a given tab. An empty reply shows a network error and clears the
	 * list on page 1. A false "ret" shows the server message. A reply for a tab that is no longer
	 * current is dropped. Otherwise the items are appended, or replace the list on page 1, and
	 * load-more and the empty view are updated.
	 */
	protected void parseJson(String result, int tab) {
		homeworkListView.stopLoadMore();
		try {
			if (result.length() <= 0) {
				Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
				if (pageIndex == 1) {
					homeworkList.clear();
					homeworkAdapter.notifyDataSetChanged();
				}
				refreshView.finishRefresh();
			} else {
				
				JSONObject jsonObject = new JSONObject(result);

				// get returns Boolean for a JSON false literal, so only that literal takes the
				// error branch; a string "false" would not.
				if (jsonObject.get("ret").equals(false)) {
					Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					refreshView.finishRefresh();
				} else {					
					// Replies can arrive after the user switched tabs; only the current tab's
					// reply may touch the shared list.
					if (tab == tabIndex) {
						// Page 1 replaces the list; later pages append to it.
						if (pageIndex == 1) {
							homeworkList.clear();
							homeworkAdapter.notifyDataSetChanged();
						}
						JSONArray homeworkArray = jsonObject.getJSONArray("homeworklist");
						
						for (int i = 0; i < homeworkArray.length(); i++) {
							Homework homework = new Homework();
							JSONObject object = homeworkArray.getJSONObject(i);
							
							homework.setId(object.getString("id"));
							homework.setCreateUserName(object.getString("username"));
							homework.setCreateUserAccount(object.getString("usercode"));
							homework.setHeadphotoUrl(object.getString("userphoto"));
							homework.setCreateTime(object.getString("createtime"));
							homework.setContent(PreferencesUtils.isNull(object, "content"));
							homework.setImageContent(object.getString("imgpath"));
							homework.setVoiceUrl(object.getString("path"));
							// org.json turns a JSON null into the string "null", which is stored
							// as a zero voice length.
							if("null".equals(object.getString("duration"))){
								homework.setVoiceLength("0");
							}else{
								homework.setVoiceLength(object.getString("duration"));							
							}
							homework.setGoodCount(PreferencesUtils.isInt(object, "goodcounter"));
							homework.setNosign(PreferencesUtils.isInt(object, "signcounter"));
							homework.setNosubmit(PreferencesUtils.isInt(object, "npaidcounter"));
							homework.setLimit(object.getString("sendto"));
							// The score is read here only for role 2 on the first tab; on the
							// excellent tab it comes from the first boxlist entry instead.
							if (roleType == 2 && tabIndex == 0) {
								homework.setScore(object.getString("score"));
							}
							homework.setLimitName(object.getString("sendtoName"));
							homework.setCourse(object.getString("subject") + "作业");
							
							// The first matching flag wins: unsubmitted, then excellent, then
							// unsigned, else normal. Example: npaid "1" with good "1" gives 未交.
							if ("1".equals(PreferencesUtils.isNull(object, "npaid"))) { //1 待交
								homework.setState("未交");
							} else if ("1".equals(PreferencesUtils.isNull(object, "good"))) {
								homework.setState("优秀");
							} else if ("1".equals(PreferencesUtils.isNull(object, "sign"))) {
								homework.setState("未签字");
							} else {
								homework.setState("正常");
							}
							
							// On the excellent tab each item carries a roster from boxlist, and
							// items with an empty boxlist are skipped. A page can therefore add
							// fewer items than pageSize.
							if (isGoodTab) {
								ArrayList<StudyRouster> goodRousters	= new ArrayList<StudyRouster>();						
								JSONArray goodArray = object.getJSONArray("boxlist");
								for (int j = 0; j < goodArray.length(); j++) {
									JSONObject aobject = goodArray.getJSONObject(j);
									StudyRouster rouster = new StudyRouster();
									rouster.setJid(aobject.getString("usercode"));
									rouster.setHeadUrl(aobject.getString("userphoto"));
									rouster.setNickName(aobject.getString("username"));
									rouster.setSignature(aobject.getString("imgpath"));
									if (j == 0) {
										homework.setScore(aobject.getString("score"));
									}
									goodRousters.add(rouster);
								}
								if (goodRousters.size() > 0) {
									homework.setGoodRousters(goodRousters);
									homeworkList.add(homework);
								}									
							} else {
								homeworkList.add(homework);
							}	
						}
						
						if (homeworkList.size() == 0) {
							homeworkListView.setPullLoadEnable(false);
						}
						// Load-more stays on only when every page so far came back full, and goes
						// off once the count reaches totalnumber. Example: page 2 with 20 items
						// and total 35 keeps it on; with total 20 it turns off; 17 items turn it
						// off.
						if (homeworkList.size() == pageSize * pageIndex) {
							homeworkListView.setPullLoadEnable(true);
						} else {
							homeworkListView.setPullLoadEnable(false);
						}
						
						if(homeworkList.size() == StringUtils.convert2Int(jsonObject.getString("totalnumber"), 0)){
			     			homeworkListView.setPullLoadEnable(false);
							}	
						
						homeworkAdapter.notifyDataSetChanged();
						if (pageIndex == 1) {
							// A fresh first page scrolls back to the top.
							homeworkListView.setSelection(0);
						}
						refreshEmptyView();
						refreshView.finishRefresh();
					}					
				}
			}
			
		} catch (Exception e) {
			refreshView.finishRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Stops the adapter, closes the panel and opens the send screen. Its result is handled in
		// onActivityResult.
		case R.id.iv_add: //加号,跳转到作业发布			
			if(homeworkAdapter!= null){
				try {
					homeworkAdapter.stopback();
				} catch (Exception e) {
				}
			}
			itemPicked = false;
			datePicker.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			findViewById(R.id.select_layout).setVisibility(View.GONE);
			Intent intent = new Intent();
			intent.setClass(this, HomeworkSendActivity.class);
			this.startActivityForResult(intent, 2);
			break;
		case R.id.iv_filter: //筛选
			// Before the subject list is loaded, taps on the filter icon are ignored.
			if (subjectLoaded) {
				if(homeworkAdapter!= null){
					try {
						homeworkAdapter.stopback();
					} catch (Exception e) {
					}
				}
				dateSelecting = false;
				// Labels are refreshed from the committed values, and the class section is
				// selected, before the panel shows.
				classText.setText("班级\n" + selectedClassName);
				// An empty date is shown as "全部". The text is also stored in selectedDate; loadPage
				// sends it as an empty date.
				if ("".equals(selectedDate)) {
					selectedDate = "全部";
				} 
				timeText.setText("日期\n" + selectedDate);
				courseText.setText("科目\n" + selectedSubjectName);
				sectionIndex = 0;
				updateSectionColors();
				selectListView.setVisibility(View.VISIBLE);
				selectTypeAdapter = new SelectTypeAdapter(classNames);
				selectListView.setAdapter(selectTypeAdapter);		
				
				// The icon toggles the panel: when the panel is already open, this closes it
				// without committing.
				if (findViewById(R.id.select_layout).getVisibility() == View.VISIBLE) {
					itemPicked = false;
					datePicker.setVisibility(View.GONE);
					buttonLayout.setVisibility(View.GONE);
					findViewById(R.id.select_layout).setVisibility(View.GONE);
					return;
				}					

				// Picks left by an earlier close without 确定 are dropped.
				pendingClassIndex = classIndex;
				pendingCourseIndex = courseIndex;
				findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.layout_select_class:  //班级
			// The class section shows the class list; the date picker and its buttons are hidden.
			selectListView.setVisibility(View.VISIBLE);
			sectionIndex = 0;
			datePicker.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			updateSectionColors();
			selectTypeAdapter = new SelectTypeAdapter(classNames);
			selectListView.setAdapter(selectTypeAdapter);
			break;
		case R.id.layout_select_time:  //日期
			// The date section hides the option list and opens the picker through setDate.
			selectListView.setVisibility(View.GONE);
			sectionIndex = 1;		
			updateSectionColors();
			setDate(timeText);				
			break;
		case R.id.layout_select_course: //科目
			// The subject section rebinds the list to subjectNames.
			selectListView.setVisibility(View.VISIBLE);
			datePicker.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			sectionIndex = 2;		
			updateSectionColors();
			selectTypeAdapter = new SelectTypeAdapter(subjectNames);
			selectListView.setAdapter(selectTypeAdapter);
			break;
		case R.id.btn_cancel:
			// Closes without committing. Pending picks stay until the panel is next opened, which
			// resets them.
			itemPicked = false;
			dateSelecting = false;
			datePicker.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			findViewById(R.id.select_layout).setVisibility(View.GONE);
			break;
		case R.id.btn_sure:  //确定
			// Commits the pending class and subject indices along with the picked date. The subject
			// list must hold at least its "全部" entry; an empty class list keeps the class filter.
			itemPicked = false;
			datePicker.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			courseIndex = pendingCourseIndex;
			selectedSubjectCode = subjectCodes.get(courseIndex);
			selectedSubjectName = subjectNames.get(courseIndex);
			classIndex = pendingClassIndex;
			if (classIndex < classCodes.size()) {
				selectedClassCode = classCodes.get(classIndex);
				selectedClassName = classNames.get(classIndex);
			}
			// The date filter changes only if 全部 or 选择 was pressed under the picker during this
			// panel session.
			if (dateSelecting) {
				selectedDate = pickedDate;
			}
			dateSelecting = false;
			findViewById(R.id.select_layout).setVisibility(View.GONE);
			
			// Any commit restarts paging from the first page.
			pageIndex = 1;
			loadPage(pageIndex, pageSize, tabIndex);
			break;
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			if(homeworkAdapter!= null){
				try {
					homeworkAdapter.stopback();
				} catch (Exception e) {
				}
			}
			// The back controls close the open panel first; only when it is already hidden do they
			// finish the activity.
			if (findViewById(R.id.select_layout).getVisibility() == View.VISIBLE) {
				itemPicked = false;
				datePicker.setVisibility(View.GONE);
				buttonLayout.setVisibility(View.GONE);
				findViewById(R.id.select_layout).setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Lists option names, each with a radio button. Before any tap, a row is checked when its code
	 * equals the committed code; after a tap, when its position equals the pending index. The list
	 * is held by reference, so it must stay parallel to the code list of the active section.
	 */
	public class SelectTypeAdapter extends BaseAdapter {

		private ArrayList<String> items; 
		
		public SelectTypeAdapter(ArrayList<String> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder clickedHolder;
			// Rows are inflated once and their views cached in the tag; recycled rows reuse the
			// Holder.
			if (convertView == null) {
				clickedHolder = new Holder();
				convertView = View.inflate(ViewHomeworkActivity.this,
						R.layout.homework_type_item, null);
				clickedHolder.typeNameView = (TextView) convertView
						.findViewById(R.id.type_name);
				clickedHolder.radioButton = (RadioButton) convertView
						.findViewById(R.id.type_radio_sel);
				convertView.setTag(clickedHolder);
			} else {
				clickedHolder = (Holder) convertView.getTag();
			}
			clickedHolder.typeNameView.setText(items.get(position));
			
			
			if (!itemPicked) {
				if (sectionIndex == 0) {
					// Indexes classCodes by row position, which relies on classNames and
					// classCodes staying parallel.
					if (selectedClassCode.equals(classCodes.get(position))) {
						clickedHolder.radioButton.setChecked(true);
					} else {
						clickedHolder.radioButton.setChecked(false);
					}
				} else if (sectionIndex == 2) {
					if (selectedSubjectCode.equals(subjectCodes.get(position))) {
						clickedHolder.radioButton.setChecked(true);
					} else {
						clickedHolder.radioButton.setChecked(false);
					}
				}
			}
			// After a tap, the pending index wins over the committed code, so only the tapped row
			// stays checked.
			if (sectionIndex == 0 && itemPicked) {
				if (pendingClassIndex == position) {
					clickedHolder.radioButton.setChecked(true);
				} else {
					clickedHolder.radioButton.setChecked(false);
				}
			} else if (sectionIndex == 2 && itemPicked) {
				if (pendingCourseIndex == position) {
					clickedHolder.radioButton.setChecked(true);
				} else {
					clickedHolder.radioButton.setChecked(false);
				}
			}
			
			// A tap on an already checked row changes nothing. Otherwise, for example tapping row
			// 2 in the class section sets pendingClassIndex to 2 and posts what 1 with obj 2, so
			// the label reads 班级 plus classNames[2]. The redraw then unchecks the other rows.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemPicked = true;
					if (sectionIndex == 0) {
						if (clickedHolder.radioButton.isChecked()) {
						} else {
							pendingClassIndex = position;
							clickedHolder.radioButton.setChecked(true);
							Message message = new Message();
							message.what = 1;
							message.obj = position;
							messageHandler.sendMessage(message);
						}
					} else if (sectionIndex == 2) {
						if (clickedHolder.radioButton.isChecked()) {
						} else {
							pendingCourseIndex = position;
							clickedHolder.radioButton.setChecked(true);
							Message message = new Message();
							message.what = 0;
							message.obj = position;
							messageHandler.sendMessage(message);
						}
					}
					selectTypeAdapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
	}
	
	public class Holder {
		TextView typeNameView;
		RadioButton radioButton;		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key first stops the adapter; while the panel is open, it closes the panel and
		// consumes the event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(homeworkAdapter!= null){
				try {
					homeworkAdapter.stopback();
				} catch (Exception e) {
				}
			}
		
			if (findViewById(R.id.select_layout).getVisibility() == View.VISIBLE) {
				itemPicked = false;
				datePicker.setVisibility(View.GONE);
				buttonLayout.setVisibility(View.GONE);
				findViewById(R.id.select_layout).setVisibility(View.GONE);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * 创建标题布局
	 *
	 */
	private void showTitleBar(String title) {
		// The back area and the title text both reach onClick, which closes the panel or finishes.
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText(title);
	}
	
	/**
	 * Binds the panel, picker and list views and builds the tabs. It then starts the class,
	 * subject and first page requests together, so their replies may arrive in any order. The
	 * first page uses the empty initial filter codes.
	 */
	private void initViews() {
		classLayout = (RelativeLayout) findViewById(R.id.layout_select_class);
		timeLayout  = (RelativeLayout) findViewById(R.id.layout_select_time);
		courseLayout = (RelativeLayout) findViewById(R.id.layout_select_course);
		classLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		courseLayout.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		sureButton = (Button) findViewById(R.id.btn_sure);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		classText = (TextView) classLayout.findViewById(R.id.tv_selcet_class);
		timeText  = (TextView) timeLayout.findViewById(R.id.tv_selcet_time);
		courseText  = (TextView) courseLayout.findViewById(R.id.tv_selcet_course);
		classLine = (TextView) findViewById(R.id.class_line);
		timeLine = (TextView) findViewById(R.id.time_line);
		courseLine = (TextView) findViewById(R.id.course_line);
		selectListView = (ListView) findViewById(R.id.lv_select);
		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		// Pull-to-refresh reloads page 1 with the current filters.
		refreshView.setRefreshListener(refreshListener);
        datePicker = (DatePicker) findViewById(R.id.datepicker);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
        allButton = (Button) findViewById(R.id.btn_all);
        selectButton = (Button) findViewById(R.id.btn_select);

        noMessageLayout = (RelativeLayout) findViewById(R.id.layout_nomessage);
        noMessageDesc = (TextView) findViewById(R.id.tv_nomessage_des);
        noMessageText = (TextView) findViewById(R.id.tv_nomessage);
        
        homeworkListView = (XListView) findViewById(R.id.lv_leave);
        homeworkListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Load-more asks for the next page; parseJson appends it because pageIndex is
				// above 1.
				pageIndex++;
				loadPage(pageIndex, pageSize, tabIndex);
			}
		});
        
        // Split evenly across the tabs in buildTabs.
        screenWidth = DeviceUtils.getScreenWidth(this);
        
        // The first two captions depend on the role; the third tab is always the excellent list.
        if (roleType == 1) {
        	tabNames.add("我发的作业");
            tabNames.add("我班的作业");         
        } else {
        	tabNames.add("作业");
            tabNames.add("班级作业");
        }
        
        tabNames.add("优秀作业");
     	categoryLayout = (LinearLayout) findViewById(R.id.category_layout_attendance);    
     	addIcon = (ImageView) findViewById(R.id.iv_add);
		// Only role 1 can open the send screen; the icon is hidden for other roles.
		if (roleType == 1) {
			addIcon.setOnClickListener(this);
		} else {
			addIcon.setVisibility(View.GONE);
		}
		 filterIcon = (ImageView) findViewById(R.id.iv_filter);
		 filterIcon.setOnClickListener(this);
        
			findViewById(R.id.layout_homework).setVisibility(View.VISIBLE);
			homeworkAdapter = new HomeworkAdapter(this, homeworkList, roleType, isClassTab, isGoodTab);
			homeworkListView.setAdapter(homeworkAdapter);        
	        homeworkListView.setFadingEdgeLength(0);
	        homeworkListView.setCacheColorHint(0);
	        homeworkListView.setSelector(new ColorDrawable(0));
	        ViewTreeObserver observer = homeworkListView.getViewTreeObserver(); 
	        // Reads the measured width on the first pre-draw only, and returns true so the frame
	        // still draws.
	        observer.addOnPreDrawListener(new OnPreDrawListener() {  
			          
			        @Override  
			        public boolean onPreDraw() { 
			            if (!widthMeasured) {
			                listWidth = homeworkListView.getMeasuredWidth(); 
			                homeworkAdapter.setListViewWidth(listWidth);
			                widthMeasured = true;
			            }
			            return true;  
			        }  
			    });  
	        
	        // Must follow filling tabNames and finding categoryLayout, both of which buildTabs
	        // reads.
	        buildTabs();
	        loadClassList();
			loadSubjectList();
	        loadPage(pageIndex, pageSize, tabIndex);
        
    }
	
	private RefreshListener refreshListener = new RefreshListener() {
	
	@Override
	public void onRefresh(RTPullListView view) {
		pageIndex =1;
		loadPage(pageIndex, pageSize,  tabIndex);
	}
	};
	
	/**
	 * Tab 2 calls getGoodHomeworkList and the others call getHomeworkList. A date of "全部" is sent
	 * as empty, and the server gets tab + 1. Example: tab 1 with no filters sends pageindex 1,
	 * size 10, empty date, subject and class, and 2. onStart disables load-more and, on page 1,
	 * stops the adapter and shows the loading dialog; onResult closes it and passes the reply to
	 * parseJson.
	 */
	private void loadPage(final int pageindex, int pageSize,  final int tab){
		try {
			if (tab == 2) {
				((MyApplication) getApplication()).getNetInterFace().getGoodHomeworkList(userAccount, token, pageindex, pageSize, "全部".equals(selectedDate) ? "" : selectedDate,
						selectedSubjectCode, selectedClassCode, tab + 1, new HttpGetInterFace() {
							
							@Override
							public void onStart() {
								homeworkListView.setPullLoadEnable(false);
								if(pageindex == 1&&homeworkAdapter!=null){
									try {
										homeworkAdapter.stopback();
									} catch (Exception e) {
									}
									loading.showTitle("正在加载...");
								}
								
							}

							@Override
							public void onResult(String result) {
								
								if(pageindex == 1)
									loading.close(null);
								parseJson(result, tab);							
							}
						});
			
			} else {
				((MyApplication) getApplication()).getNetInterFace().getHomeworkList(userAccount, token, pageindex, pageSize, "全部".equals(selectedDate) ? "" : selectedDate,
						selectedSubjectCode, selectedClassCode, tab + 1, new HttpGetInterFace() {
							
							@Override
							public void onStart() {
								homeworkListView.setPullLoadEnable(false);
								if(pageindex == 1&&homeworkAdapter!=null){
									try {
										homeworkAdapter.stopback();
									} catch (Exception e) {
									}
									loading.showTitle("正在加载...");
								}
								
							}
							
							@Override
							public void onResult(String result) {									
								if(pageindex == 1)
									loading.close(null);
								parseJson(result, tab);						
						}
					});
			}
			
		} catch (Exception e) {
			refreshView.finishRefresh();
		}
		
	}
	
	/**
	 * Replaces the class options with 全部 plus the server list and resets the committed class to
	 * 全部. Failures only show a toast or are ignored, which leaves the previous lists.
	 */
	private void loadClassList() {
		 try {
			 // 获取班级列表
	 ((MyApplication) getApplication()).getNetInterFace()
			.getMyClassList(userAccount, token, new HttpGetInterFace() {

				@Override
				public void onStart() {
					
				}

				@Override
				public void onResult(String result) {				
					try {
						if (result.length() <= 0) {
							Toast.makeText(ViewHomeworkActivity.this, DateUtil.getString(ViewHomeworkActivity.this, R.string.net_work_erro),
									Toast.LENGTH_SHORT).show();
						} else {							
							
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.get("ret").equals(false)) {
								Toast.makeText(ViewHomeworkActivity.this, "获取班级失败",
										Toast.LENGTH_SHORT).show();
							} else { 
								classNames.clear();
								classCodes.clear();
								JSONArray classArray = jsonObject.getJSONArray("classlist");
								// The leading 全部 entry with an empty code means no class filter.
								classNames.add("全部");
								classCodes.add("");
								for (int i = 0; i < classArray.length(); i++) {
									JSONObject ajsonObject = classArray.getJSONObject(i);
									classNames.add(ajsonObject.getString("name"));
									classCodes.add(ajsonObject.getString("code"));
								}
								selectedClassName = classNames.get(0);
								selectedClassCode = classCodes.get(0);
								classText.setText("班级\n" + selectedClassName);
							}
						}
					} catch (Exception e) {
						
					}
				}
			});
		} catch (Exception e) {
			
		}
	}  
	
	
	
	/**
	 * Replaces the subject options with 全部 plus the server list and resets the subject and date
	 * filters. Only after this can the filter panel open.
	 */
	private void loadSubjectList() {
		 try {			 
	 ((MyApplication) getApplication()).getNetInterFace()
			.getSubject(userAccount, token, new HttpGetInterFace() {

				@Override
				public void onStart() {
					
				}

				@Override
				public void onResult(String result) {				
					try {
						if (result.length() <= 0) {
							Toast.makeText(ViewHomeworkActivity.this, DateUtil.getString(ViewHomeworkActivity.this, R.string.net_work_erro),
									Toast.LENGTH_SHORT).show();
						} else {							
							
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.get("ret").equals(false)) {
								Toast.makeText(ViewHomeworkActivity.this, "获取作业类型失败",
										Toast.LENGTH_SHORT).show();
							} else { 
								subjectNames.clear();
								subjectCodes.clear();
								JSONArray subjectArray = jsonObject.getJSONArray("subjectlist");
								subjectNames.add("全部");
								subjectCodes.add("");
								for (int i = 0; i < subjectArray.length(); i++) {
									JSONObject ajsonObject = subjectArray.getJSONObject(i);
									subjectNames.add(ajsonObject.getString("name"));
									subjectCodes.add(ajsonObject.getString("code"));
								}
								//默认科目是全部
								if (subjectNames.size() >= 1) {
									selectedSubjectName = subjectNames.get(0);
									selectedSubjectCode = subjectCodes.get(0);	
									courseText.setText("科目\n" + selectedSubjectName);
								}
								
								// Seeds the picker's default date and clears any pending date.
								today = dateFormat.format(new Date());
								pickedDate = "";
								timeText.setText("日期\n" + "全部");
								subjectLoaded = true;
							}
						}
					} catch (Exception e) {
						
					}
				}
			});
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Adds one view per tab name, each screenWidth / count wide; for example 1080 / 3 gives 360.
	 * Views are appended in tab order, so child tabIndex is the highlighted tab when the layout
	 * holds only these views.
	 */
	private void buildTabs() {
		final int topSectionColor = AppUtils.getTopSectionColor(this);
		for (int i = 0; i < tabNames.size(); i++) {
			View layout = getLayoutInflater().inflate(
					R.layout.receiver_classify_item, null);
			final TextView typeName = (TextView) layout.findViewById(R.id.name);
			final TextView line = (TextView) layout.findViewById(R.id.line);
			typeName.setWidth(screenWidth / tabNames.size());
			line.setWidth(screenWidth / tabNames.size());
			if (i == tabIndex) {
				typeName.setTextColor(topSectionColor);
				line.setBackgroundColor(topSectionColor);
			} else {
				typeName.setTextColor(Color.parseColor("#999999"));
				line.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			final int index = i;
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Clicking the current tab does nothing, since the names are compared.
						if (!tabNames.get(index).equals(tabNames.get(tabIndex))) {
							View light = categoryLayout.getChildAt(tabIndex);
							TextView lightTypeName = (TextView) light
									.findViewById(R.id.name);
							TextView lightLine = (TextView) light
									.findViewById(R.id.line);
							lightTypeName.setTextColor(Color.parseColor("#999999"));
							lightLine.setBackgroundColor(Color.parseColor("#ffffff"));
							tabIndex = index;
							selectionIndex = -1;
							
							typeName.setTextColor(topSectionColor);
                            line.setBackgroundColor(topSectionColor);
                            // Tab 0 shows neither class nor excellent mode, tab 1 class mode and
                            // tab 2 excellent mode; the adapter gets the new flags before the list
                            // reloads.
                            if (tabIndex==0) {
								isClassTab=false;
								isGoodTab = false;
								homeworkAdapter.setBoolean(isClassTab, isGoodTab);
							} else if (tabIndex == 1) {
								isClassTab=true;
								isGoodTab = false;
								homeworkAdapter.setBoolean(isClassTab, isGoodTab);
							} else {
								isClassTab=false;
								isGoodTab = true;
								homeworkAdapter.setBoolean(isClassTab, isGoodTab);
							}
							// Clears the old tab's items at once instead of waiting for the reply.
							homeworkList.clear();
							homeworkAdapter.notifyDataSetChanged();
							pageIndex = 1;
							loadPage(pageIndex, pageSize, tabIndex);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			typeName.setText(tabNames.get(i));
			categoryLayout.addView(layout, categoryLayout.getChildCount());
		}
		
	}
	
	/**
	 * Opens the date picker. It starts on the committed date when a real date is committed and
	 * pickedDate is set; otherwise it starts on today and marks dateIsToday. The 全部 and 选择 buttons
	 * get new listeners on each call.
	 */
	@SuppressLint("NewApi")
	public void setDate(TextView dateText) {
		if (!"".equals(selectedDate) && !("全部".equals(selectedDate)) && !"".equals(pickedDate)) {
			pickedDate = selectedDate;
		} else {
			dateIsToday = true;	
			pickedDate = today;
			timeText.setText("日期\n全部");
		}
		// Cuts a yyyy-MM-dd string by position: year from 0 to 4, month from 5 to 7, day from 8 to
		// 10, with the month made zero-based for DatePicker. pickedDate must be at least 10
		// characters long, which today is once the subject reply has set it.
		int year = StringUtils.convert2Int(pickedDate.substring(0, 4), 2017);
		int month = StringUtils.convert2Int(pickedDate.substring(5, 7), 2) - 1;
		int dayOfMonth = StringUtils.convert2Int(pickedDate.substring(8, 10), 1);
		datePicker.updateDate(year, month, dayOfMonth);
		datePicker.setVisibility(View.VISIBLE);
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		buttonLayout.setVisibility(View.VISIBLE);
        // Dates after the current moment cannot be picked.
        datePicker.setMaxDate(System.currentTimeMillis());
       
		allButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 全部 sets the one-shot flag so applyDatePicker clears the date instead of reading
				// the picker.
				dateSelecting = true;
				allDateSelected = true;
				applyDatePicker(datePicker, dateText);
			}
		});
		
		selectButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateSelecting = true;
				applyDatePicker(datePicker, dateText);
			}
		});
	}
	
	/**
	 * Turns the picker's value into a pending date and shows it in the date label. 全部 clears the
	 * pending date instead. The date is committed only by 确定.
	 */
	private void applyDatePicker(DatePicker datePicker, TextView dateText) {
		if (!dateSelecting) {
			return;
		}
		if (allDateSelected) {
			dateText.setText("日期\n全部");
			allDateSelected = false;
			pickedDate = "";
			selectionIndex = -1;
			return;
		}
		int year = datePicker.getYear();
		int month = datePicker.getMonth();
		int dayOfMonth = datePicker.getDayOfMonth();
		String monthString = "";
		String dayOfMonthString = "";
		// Pads month and day to two digits. Example: month index 2 and day 5 give "03" and "05",
		// matching the positions setDate cuts out.
		if ((month + 1) < 10) {
			monthString = "0" + (month + 1);
		} else {
			monthString = "" + (month + 1);
		}
		if (dayOfMonth < 10) {
			dayOfMonthString = "0" + dayOfMonth;
		} else {
			dayOfMonthString = "" + dayOfMonth;
		}
		pickedDate = year + "-" + monthString + "-" + dayOfMonthString;
		dateText.setText("日期\n" + pickedDate);
		if (dateIsToday) {
			dateIsToday = false;
			selectionIndex = -1;
		} else if (!pickedDate.equals(selectedDate)) {
			dateIsToday = false;
		}
	}
	
	/**
	 * Hides the list and shows a tab- and role-specific hint when there are no items; otherwise
	 * shows the list and hides the hint.
	 */
	private void refreshEmptyView() {
		if (homeworkList == null || homeworkList.size() == 0) {
			homeworkListView.setVisibility(View.GONE);
			if (tabIndex == 0) {
				if (roleType == 1) {
					noMessageDesc.setText("您还没有布置任何作业！");
					noMessageText.setText("点击“+”发一个吧,还可以设置优秀哦！");
				} else {
					noMessageDesc.setText("老师还没有布置任何作业！");
					noMessageText.setText("作业可以选“秀”，要认真完成哦！");
				}
			} else if (tabIndex == 1) {
				noMessageDesc.setText("老师还没有布置任何作业呢！");
				noMessageText.setText("认真做作业！努力评优秀！");
			} else if (tabIndex == 2) {
				if (roleType == 1) {
					noMessageDesc.setText("您还没有设置优秀作业！");
					noMessageText.setText("请在作业列表中设置！");
				} else {
					noMessageDesc.setText("老师还没有设置任何优秀作业呢！");
					noMessageText.setText("认真做作业！下一个优秀就是你！");
				}
			}
			noMessageLayout.setVisibility(View.VISIBLE);
		} else {
			homeworkListView.setVisibility(View.VISIBLE);
			noMessageLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Highlights the active section's label and underline in the theme color and shows the other
	 * two in black with their underlines hidden. Any value other than 0 or 1 highlights the
	 * subject section.
	 */
	private void updateSectionColors() {
		int topSectionColor = AppUtils.getTopSectionColor(this);
		if (sectionIndex == 0) {
			classLine.setBackgroundColor(topSectionColor);
			classText.setTextColor(topSectionColor);
			classLine.setVisibility(View.VISIBLE);
			timeLine.setVisibility(View.GONE);
			courseLine.setVisibility(View.GONE);
			timeText.setTextColor(Color.BLACK);
			courseText.setTextColor(Color.BLACK);
		} else if (sectionIndex == 1) {
			timeLine.setBackgroundColor(topSectionColor);
			timeText.setTextColor(topSectionColor);
			timeLine.setVisibility(View.VISIBLE);
			classLine.setVisibility(View.GONE);
			courseLine.setVisibility(View.GONE);
			classText.setTextColor(Color.BLACK);
			courseText.setTextColor(Color.BLACK);
		} else {
			courseLine.setBackgroundColor(topSectionColor);
			courseText.setTextColor(topSectionColor);
			courseLine.setVisibility(View.VISIBLE);
			classLine.setVisibility(View.GONE);
			timeLine.setVisibility(View.GONE);
			classText.setTextColor(Color.BLACK);
			timeText.setTextColor(Color.BLACK);
		}
	}
}
