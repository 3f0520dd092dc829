package com.campus.guide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.menupower.MenuItemControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class GuideHomeActivityTest {

	private Servers servers;
	private Host host;

	@Before
	public void setUp() throws Exception {
		servers = Servers.start();
		Constants.HOST = servers.campus.url();
	}

	private void login(String user) {
		host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText(user);
		EditText password = (EditText) host.current().findViewById(R.id.user_pwd);
		Shadows.shadowOf(host.current()).setCurrentFocus(password);
		password.setText("Abc12345");
		host.current().findViewById(R.id.login_btn).performClick();
		host.runUntil(MainTabActivity.class, 20000);
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	private Activity openGuide(String user) {
		login(user);
		BusinessItem item = new BusinessItem("安全护导", "m_guide");
		item.sort = "guide";
		new MenuItemControl(host.current()).intent2Business(item);
		Activity home = host.runUntil(HomeActivity.class, 5000);
		host.run(3000);
		return home;
	}

	@Test
	public void guideMenuShowsMyShiftsAndPointsForToday() {
		Activity home = openGuide("teacher01");
		List<String> texts = Host.texts(home);
		assertTrue(texts.toString(), texts.contains("安全护导"));
		assertTrue(texts.toString(), texts.contains("南门"));
		assertTrue(texts.toString(), texts.contains("07:30-08:10"));
		assertTrue(texts.toString(), texts.contains("护导人员:  王老师(未签到)  李校长(未签到)"));
		// scrolling the "my" list down shows my second shift's point
		ListView list = (ListView) home.findViewById(R.id.list);
		list.setSelection(list.getAdapter().getCount() - 1);
		host.run(500);
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("北门"));
	}

	@Test
	public void dayReportWrittenFromTheReportListIsListedForToday() {
		Activity home = openGuide("teacher01");
		home.findViewById(R.id.tv_guide_report).performClick();
		Activity list = host.runUntil(ReportListActivity.class, 5000);
		host.run(2000);
		assertFalse(Host.texts(list).toString(), Host.texts(list).contains("南门早间巡视正常"));
		list.findViewById(R.id.tv_report).performClick();
		Activity add = host.runUntil(AddReportActivity.class, 5000);
		((EditText) add.findViewById(R.id.et_content)).setText("南门早间巡视正常");
		add.findViewById(R.id.tv_save_modify).performClick();
		host.run(3000);
		assertTrue(add.isFinishing());

		home.findViewById(R.id.tv_guide_report).performClick();
		host.run(200);
		Activity again = host.runUntil(ReportListActivity.class, 5000);
		host.run(2000);
		assertTrue(Host.texts(again).toString(), Host.texts(again).contains("南门早间巡视正常"));
	}

	@Test
	public void recordAddedFromAPointsDetailIsListedThere() {
		Activity home = openGuide("teacher01");
		View row = find(home.getWindow().getDecorView(), "南门");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		Activity detail = host.runUntil(GuideDetialActivity.class, 5000);
		host.run(2000);
		List<String> texts = Host.texts(detail);
		assertTrue(texts.toString(), texts.contains("南门") && texts.contains("早间护导") && texts.contains("李校长"));

		detail.findViewById(R.id.tv_add_problem).performClick();
		Activity add = host.runUntil(AddRecordActivity.class, 5000);
		((EditText) add.findViewById(R.id.et_des)).setText("门口积水");
		((EditText) add.findViewById(R.id.et_deal)).setText("已通知保安清理");
		add.findViewById(R.id.tv_save_modify).performClick();
		host.run(3000);
		assertTrue(add.isFinishing());
		assertTrue(Host.texts(detail).toString(), Host.texts(detail).contains("情况描述:  门口积水"));
		assertTrue(Host.texts(detail).toString(), Host.texts(detail).contains("处理情况:  已通知保安清理"));
	}

	@Test
	public void adminCancelsTheDaysTasksAndTheyLeaveTheOverview() {
		Activity home = openGuide("principal01");
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("南门"));
		home.findViewById(R.id.iv_guide_more).performClick();
		PopupWindow more = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) more.getContentView().findViewById(R.id.lv_select);
		int index = -1;
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (String.valueOf(items.getAdapter().getItem(i)).contains("批量取消任务")) {
				index = i;
			}
		}
		assertTrue(index >= 0);
		items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
		Activity cancel = host.runUntil(GuideCancelActivity.class, 5000);
		host.run(2000);
		assertTrue(Host.texts(cancel).toString(), Host.texts(cancel).contains("早间护导"));
		cancel.findViewById(R.id.tv_select_all).performClick();
		cancel.findViewById(R.id.tv_save_modify).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
		host.run(3000);
		assertEquals("取消任务成功", ShadowToast.getTextOfLatestToast());
		assertFalse(Host.texts(home).toString(), Host.texts(home).contains("南门"));
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
