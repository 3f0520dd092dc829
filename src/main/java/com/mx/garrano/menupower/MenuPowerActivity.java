/*
 * Shows the user's own apps in a top grid and every other app group in a list below, with a normal
 * mode and an edit mode. loadData fills myItems and typeList from the database, and both adapters
 * hold those same lists by reference. Entering edit mode copies myItems into editItems. Drag, add
 * and remove events then reorder or change editItems and record each changed item, while the top
 * grid shows displayItems, a padded copy. Pressing done submits editItems when they differ from
 * myItems, and a successful submit writes to the database and reloads through resetToNormal.
 */
package com.mx.garrano.menupower;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.utils.GuideTool;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.ListViewInScrollView;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @desc 应用授权
 */
public class MenuPowerActivity extends BaseActivity implements
		View.OnClickListener {

	private ScrollView scrollView;
	private DragGridView gridView; // 我的应用
	private ListViewInScrollView businessList; // 下面的应用分组列表
	private PowerAdapter powerAdapter; // 下面应用分组的adapter
	private MenuPowerAdapter menuAdapter; // 顶部我的应用gridview的adapter
	private TextView typeNameView; // 我的应用的typeName
	private LinearLayout emptyLayout; // 我的应用为0时,应该显示的view
	private TextView saveModifyText; // 修改按钮
	private TextView descriptionText; // 编辑状态下的提示
	private Loading loading;

	private List<BusinessType> typeList = new ArrayList<BusinessType>(); // 所有的应用分组typeList
	private BusinessType myType; // 我的应用分组
	/**
	 * Passed to both adapters as their type: in 0 a cell click opens the app, in 1 the tip icons
	 * add, remove or drag items.
	 */
	private int mode = 0; // 0正常 1编辑

	private List<BusinessItem> myItems = new ArrayList<BusinessItem>(); // 自己的应用列表,也就是存在mylist表中的应用
	private List<BusinessItem> editItems = new ArrayList<BusinessItem>(); //编辑状态下的应用列表
	private List<BusinessItem> displayItems = new ArrayList<BusinessItem>(); // 顶部展示的应用列表.editItems后面再补几个空item

	/**
	 * Index of the last real item in editItems; cells after it in displayItems are blank padding,
	 * and -1 turns the limit off.
	 */
	private int maxEffectivePosition = -1; // 表示有效显示的最大的position
	/**
	 * changedItems and changedCodes are kept in step: the code at index i belongs to the item at
	 * index i, so each code is recorded once and later changes only update that item's ismine.
	 */
	private List<BusinessItem> changedItems = new ArrayList<BusinessItem>(); // 修改状态变化的item
	private List<String> changedCodes = new ArrayList<String>(); // 修改状态发生变化的item code列表
	/**
	 * Read from the intent in onCreate before initViews, which uses it to show or hide the manage
	 * button.
	 */
	private int from = 0; // 从哪里跳过来的

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText("全部应用");
		saveModifyText = (TextView) findViewById(R.id.tv_save_modify);
		saveModifyText.setText("管理");
		saveModifyText.setOnClickListener(this);
		//from不为0时，右上角不显示“管理”
		if( from == 0 ){
			saveModifyText.setVisibility(View.VISIBLE);
		}
		else{
			saveModifyText.setVisibility(View.GONE);
		}

		businessList = (ListViewInScrollView) findViewById(R.id.lv_business);

		LinearLayout header = (LinearLayout) findViewById(R.id.ll_head);
		gridView = (DragGridView) header.findViewById(R.id.dgv_business);
		typeNameView = (TextView) header.findViewById(R.id.tv_typename);
		emptyLayout = (LinearLayout) header.findViewById(R.id.ll_myempty);
		descriptionText = (TextView) header.findViewById(R.id.tv_des);

		// Must run after the header views are found, since it sets emptyLayout and typeNameView,
		// and before the adapters are built, so they receive the filled lists; later refills of
		// the same list objects show after notifyDataSetChanged.
		loadData();
		// 顶部我的应用
		menuAdapter = new MenuPowerAdapter(this, myItems);
		menuAdapter.setType(mode);
		menuAdapter.setMine(true);
		gridView.setAdapter(menuAdapter);
		if (myItems.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}

		// 下面应用分组
		powerAdapter = new PowerAdapter(this, typeList);
		powerAdapter.setType(mode);
		businessList.setAdapter(powerAdapter);

		gridView.setOnChangeListener(new DragGridView.OnChanageListener() {

			@Override
			public void finish() {
				menuAdapter.cancelHidePosition();
			}

			@Override
			public void onChange(int from, int to) {
				// Moves the dragged item from index from to index to by swapping one step at a
				// time, so the items between shift by one; for example [A,B,C,D] with from 1 and
				// to 3 becomes [A,C,D,B].
				BusinessItem temp = editItems.get(from);
				//向后拖
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(editItems, i, i + 1);
					}
				//向前拖
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(editItems, i, i - 1);
					}
				}
				editItems.set(to, temp);
				// Rebuilds displayItems in place; the adapter already holds that list, so the new
				// order shows without setList, and the cell at the new spot stays hidden until
				// finish() clears it.
				fillDisplayList();
				menuAdapter.setItemHide(to);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				if (mode == 0) {
					// Clicks are handled only in normal mode, where the grid shows myItems.
					new MenuItemControl(MenuPowerActivity.this).menuItemOnClick(myItems.get(position));
				}
			}
		});

		//延迟滚动到顶部
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		}, 200);
		
	}

	/**
	 * 更新下面bussinessList中item的状态
	 */
	private void updateItemState(BusinessItem item, int ismine){
		// Every group is searched, so each group holding the item gets its copy updated and
		// recorded.
		for (int i = 0; i < typeList.size(); i++) {
			BusinessType type = typeList.get(i);
			int position = -1;
			// On removal the item comes from editItems, which were loaded by a separate query from
			// the group lists, so it is matched by code; otherwise equals-based indexOf is used.
			if (ismine == 0) {
				position = indexOfItem(type.childBusiList, item);
			}
			else{
				position = type.childBusiList.indexOf(item);
			}

			if(position != -1){
				BusinessItem updateItem = type.childBusiList.get(position);
				updateItem.ismine = ismine;
				// A repeated change only updates ismine on the item already recorded for this
				// code.
				if(changedCodes.contains(updateItem.code)){
					changedItems.get(changedCodes.indexOf(updateItem.code)).ismine = updateItem.ismine;
				}
				else{
					changedCodes.add(updateItem.code);
					changedItems.add(updateItem);
				}
			}

		}
		powerAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the first index whose code equals item.code, or -1 for a null or empty list;
	 * item.code must be non-null.
	 */
	private int indexOfItem(List<BusinessItem> items, BusinessItem item){
		if( items == null || items.size() == 0 )
			return -1;
		for( int i = 0 ; i < items.size() ; i++ ){
			if( item.code.equals(items.get(i).code)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * 将edititems用空元素补足成每行4个
	 */
	private void fillDisplayList() {
		// Example: 6 items give n = 2, so 2 blank items are added for 8 cells; 8 items give n = 0
		// and no padding.
		int n = editItems.size() % 4;
		displayItems.clear();
		displayItems.addAll(editItems);
		if (n != 0) {
			for (int i = 0; i < 4 - n; i++) {
				BusinessItem temp = new BusinessItem();
				displayItems.add(temp);
			}
		}
	}

	/**
	 * Leaves edit mode by reloading from the database, which drops unsaved changes in editItems
	 * and clears the change lists, then points both adapters back at myItems and typeList.
	 */
	private void resetToNormal() {
		mode = 0;
		loadData();

		powerAdapter.setType(mode);
		powerAdapter.setList(typeList);

		menuAdapter.setType(mode);
		menuAdapter.setList(myItems);
		// -1 turns off the blank-cell rule in the adapter, so every myItems cell renders normally.
		menuAdapter.setMaxEffectivePosition(-1);

		gridView.setCanDrag(false);
		descriptionText.setVisibility(View.GONE);

		menuAdapter.notifyDataSetChanged();
		powerAdapter.notifyDataSetChanged();

		saveModifyText.setText("管理");

		if (myItems.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Refills myItems, typeList and myType from the database and resets the change tracking; the
	 * type table is tried first, and the business table only when it yields no groups.
	 */
	private void loadData() {
		// Any exception ends the load with no message, leaving the lists as filled up to that
		// point.
		try {
			myItems.clear();
			DBManager.Instance(MenuPowerActivity.this).getBusinessDb()
					.queryMyBusinessList(myItems, "");
			if (myItems.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				DBManager.Instance(MenuPowerActivity.this).getBusinessDb()
						.updateIsMine(myItems); // 更新一下ismine的值
			}

			typeList.clear();
			DBManager.Instance(this).getBusinessDb().queryTypeList(typeList);//先从type表中取
			if( typeList.size() == 0 ){
				DBManager.Instance(this).getBusinessDb().queryTypeListFromBusiness(typeList);
			}

			List<BusinessType> toRemove = new ArrayList<BusinessType>();
			for (int i = 0; i < typeList.size(); i++) {
				BusinessType type = typeList.get(i);
				// The group with typeCode "mylist" is the user's own list: it is kept as myType
				// and removed from typeList below, and only the other groups load their children.
				if( "mylist".equals(type.typeCode) ){
					myType = type;
				}
				else {
					type.childBusiList = DBManager.Instance(this).getBusinessDb().queryBusinessListByTypeIndex(type.typeIndex);
					if (type.childBusiList.size() == 0) {
						toRemove.add(type); //如果应用数量为0,将其分组移除
					}
				}
			}
			try {
				typeList.removeAll(toRemove);
			} catch (Exception e) {
			}
			if( myType != null ){
				typeList.remove(myType);
				typeNameView.setText(myType.typeName);
			}

			changedItems.clear();
			changedCodes.clear();

		} catch (Exception e) {
		}
	}

	/**
	 * 刷新编辑状态的顶部我的应用列表
	 */
	private void refreshEditGrid(){
		// With no items the grid list is emptied and the limit set to -1; otherwise displayItems
		// is padded and the limit is the last real index, e.g. 5 items give 4.
		if (editItems.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);

			displayItems.clear();
			gridView.setMaxEffectivePosition(-1);
			menuAdapter.setMaxEffectivePosition(-1);

			menuAdapter.notifyDataSetChanged();

		} else {
			emptyLayout.setVisibility(View.GONE);

			fillDisplayList();
			menuAdapter.setList(displayItems);
			maxEffectivePosition = editItems.size() - 1;
			gridView.setMaxEffectivePosition(maxEffectivePosition);
			menuAdapter.setMaxEffectivePosition(maxEffectivePosition);
			menuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean con = true;
		// While editing, back leaves edit mode instead of closing the screen, and the event is
		// consumed by returning true.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK && mode == 1 ){
			resetToNormal();
		}
		else{
			con = super.dispatchKeyEvent(event);
		}
		return con;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			if (mode == 1) {
				resetToNormal();
			} else {
				finish();
			}
			break;
		case R.id.tv_save_modify:
			if (mode == 0) {// 点击修改, 进入编辑状态
				mode = 1;
				// Edits work on a copy, so myItems stays as loaded and can be compared when done
				// is pressed.
				editItems.clear();
				editItems.addAll(myItems);
				maxEffectivePosition = editItems.size() - 1;
				gridView.setCanDrag(true);
				gridView.setMaxEffectivePosition(maxEffectivePosition);
				descriptionText.setVisibility(View.VISIBLE);
				fillDisplayList();
				menuAdapter.setType(mode);
				menuAdapter.setList(displayItems);
				menuAdapter.setMaxEffectivePosition(maxEffectivePosition);
				menuAdapter.notifyDataSetChanged();
				powerAdapter.setType(mode);
				powerAdapter.notifyDataSetChanged();
				saveModifyText.setText("完成");
			} else { // 点击完成
				// Submits only when Tools.isListEquals reports a difference; the result arrives in
				// saveCallback, and the screen stays in edit mode until it succeeds.
				if( !Tools.isListEquals(myItems, editItems) ){
					new MenuOperator(this, saveCallback).setMyPowerList(editItems);
				}
				else{
					resetToNormal();
				}
			}
			break;
		default:
			break;
		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menupower);
		loading = new Loading(this, R.style.alertdialog_theme);
		from = this.getIntent().getIntExtra("from", 0);
		
		initViews();
		// Lets onEventMainThread receive the add and delete events posted by the adapters' tip
		// icons; onDestroy unregisters.
		EventBus.getDefault().register(this);

        //引导页
        GuideTool.startGuide(MenuPowerActivity.this,MenuPowerActivity.class.getName(),R.array.menu_edit_guide);

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 提交操作的回调
	 */
	private AsyEvent saveCallback = new AsyEvent() {
		@Override
		public void onSuccess(Object object) {
			if( loading != null ){
				loading.close(null);
			}
			Toast.makeText(MenuPowerActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
			DBManager.Instance(MenuPowerActivity.this).getBusinessDb().updateIsMine(changedItems);
			DBManager.Instance(MenuPowerActivity.this).getBusinessDb().updateMyBusinessList(editItems, myType);

			EventBus.getDefault().post(new MenuPowerEvent(MenuPowerEvent.Type.update));
			resetToNormal();//重新回到非修改状态
		}

		@Override
		public void onStart() {
			if( loading != null ){
				loading.showTitle("提交中...");
			}
		}

		@Override
		public void onFailure(Object object) {
			if( loading != null ){
				loading.close(null);
			}
			Toast.makeText(MenuPowerActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * An update event reloads only in normal mode, so edits in progress are not dropped.
	 */
	public void onEventMainThread(MenuPowerEvent e) {
		if (e != null) {
			if (e.getType() == MenuPowerEvent.Type.update) {
				if (mode == 0) {
					resetToNormal(); //重新加载
				}
			}
			else if (e.getType() == MenuPowerEvent.Type.addMine) {
				// The adapter has already set ismine to 1 before posting, so the item is recorded
				// as changed with that value.
				BusinessItem item = e.getItem();
				if( item != null ){
					editItems.add(item); //添加到最后
					refreshEditGrid();
					if(changedCodes.contains(item.code)){
						changedItems.get(changedCodes.indexOf(item.code)).ismine = 1;
					}
					else{
						changedCodes.add(item.code);
						changedItems.add(item);
					}
				}
			} else if (e.getType() == MenuPowerEvent.Type.deleteMine) {
				BusinessItem item = e.getItem();
				if( item != null ){
					// At least one item must stay, so removing the last one is refused; remove
					// relies on equals to find the item.
					if( editItems.size() > 1 ){
						editItems.remove(item);
						refreshEditGrid();
						updateItemState(item, 0);
					}
					else{
						Toast.makeText(MenuPowerActivity.this, "请至少保留一个", Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean con = true;
		if( keyCode == KeyEvent.KEYCODE_BACK  && mode == 1){
			resetToNormal();
		}
		else{
			con = super.onKeyDown(keyCode, event);
		}
		return con;
	}

}
