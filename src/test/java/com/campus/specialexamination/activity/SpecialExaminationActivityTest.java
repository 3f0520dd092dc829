package com.campus.specialexamination.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.model.StudyRouster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class SpecialExaminationActivityTest {

	private Servers servers;

	@Before
	public void setUp() throws Exception {
		servers = Servers.start();
		Constants.HOST = servers.campus.url();
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	/** Logs in as the app does, then opens the screen with the intent the home menu builds. */
	private Host open(String user, Class<? extends Activity> screen) {
		Host login = Host.launch(LoginActivity.class, new Intent());
		((EditText) login.current().findViewById(R.id.user_name)).setText(user);
		EditText passwordEdit = (EditText) login.current().findViewById(R.id.user_pwd);
		Shadows.shadowOf(login.current()).setCurrentFocus(passwordEdit);
		passwordEdit.setText("Abc12345");
		login.current().findViewById(R.id.login_btn).performClick();
		assertTrue(login.runUntil(MainTabActivity.class, 20000) instanceof MainTabActivity);
		// the home screen opens its first-use guide; let it, then open the menu's screen
		login.run(2000);
		Intent intent = new Intent(login.current(), screen);
		intent.putExtra("title", "专项检查");
		Host host = Host.launch(screen, intent);
		host.run(1000);
		return host;
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Hands the result the finished child screen set back to the screen that started it, as Android does. */
	private static void returnResult(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		Shadows.shadowOf(caller).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
				Shadows.shadowOf(child).getResultIntent());
	}

	@Test
	public void myTabListsMyExaminationsAndAllTabListsEveryOne() {
		Host host = open("principal01", SpecialExaminationActivity.class);
		// PagerSlidingTabStrip.setTabs does not fire the first tab (see the report), so the person taps 我的
		withText(host.current().getWindow().getDecorView(), "我的").performClick();
		host.run(3000);
		List<String> mine = host.texts();
		assertTrue(mine.toString(), mine.contains("2026年春季校园安全专项检查"));
		assertFalse(mine.toString(), mine.contains("2025年秋季食堂卫生检查"));

		withText(host.current().getWindow().getDecorView(), "全部").performClick();
		host.run(3000);
		List<String> all = host.texts();
		assertTrue(all.toString(), all.contains("2025年秋季食堂卫生检查"));
	}

	@Test
	public void newExaminationIsSavedForTheOwnSchoolAndListedUnderMine() {
		Host host = open("principal01", SpecialExaminationActivity.class);
		Activity listScreen = host.current();
		withText(listScreen.getWindow().getDecorView(), "我的").performClick();
		host.run(2000);
		listScreen.findViewById(R.id.campus_add).performClick();
		Activity add = host.runUntil(AddExaminationActivity.class, 5000);
		host.run(2000);

		add.findViewById(R.id.tv_addtitle).performClick();
		Activity title = host.run(1000);
		((EditText) title.findViewById(R.id.name_contents)).setText("消防通道专项检查");
		title.findViewById(R.id.tv_save_modify).performClick();
		returnResult(add, title);

		add.findViewById(R.id.tv_type).performClick();
		Activity contents = host.run(2000);
		ListView list = (ListView) contents.findViewById(R.id.lv_exam_content);
		host.run(500);
		((View) withText(list, "食堂卫生检查表").getParent()).findViewById(R.id.tv_select).performClick();
		returnResult(add, contents);

		// 总负责人: the address-book picker hands back the chosen roster entries
		add.findViewById(R.id.tv_member).performClick();
		Activity members = host.run(1000);
		Intent picked = new Intent();
		StudyRouster me = new StudyRouster();
		me.setJid("principal01");
		me.setNickName("李校长");
		picked.putExtra("addMembers", new ArrayList<>(Collections.singletonList(me)));
		Shadows.shadowOf(add).receiveResult(members.getIntent(), 99, picked);

		add.findViewById(R.id.tv_save).performClick();
		host.run(3000);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		List<String> mine = Host.texts(listScreen);
		assertTrue(mine.toString(), mine.contains("消防通道专项检查"));
	}
}
