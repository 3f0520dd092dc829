package com.campus.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

	private Servers servers;
	private Host host;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		servers = Servers.start();
		Constants.HOST = servers.campus.url();
		host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText("teacher01");
		EditText password = (EditText) host.current().findViewById(R.id.user_pwd);
		Shadows.shadowOf(host.current()).setCurrentFocus(password);
		password.setText("Abc12345");
		host.current().findViewById(R.id.login_btn).performClick();
		main = host.runUntil(MainTabActivity.class, 20000);
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	private Activity open(String sort, Class<? extends Activity> screen) {
		BusinessItem item = new BusinessItem("作业", "m_" + sort);
		item.sort = sort;
		new MenuItemControl(main).intent2Business(item);
		Activity opened = host.runUntil(screen, 5000);
		host.run(3000);
		return opened;
	}

	@Test
	public void homeworkMenuListsTheHomeworkOfMyClasses() {
		List<String> texts = Host.texts(open("homework", ViewHomeworkActivity.class));
		assertTrue(texts.toString(), texts.contains("完成练习册第12页"));
	}

	@Test
	public void homeworkSentToTheFirstClassAppearsInTheList() {
		Activity send = open("oper_homework_send", HomeworkSendActivity.class);
		((EditText) send.findViewById(R.id.textcontent)).setText("背诵古诗两首");
		send.findViewById(R.id.send_btn).performClick();
		host.run(3000);
		assertEquals("作业发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isFinishing());

		List<String> texts = Host.texts(open("homework", ViewHomeworkActivity.class));
		assertTrue(texts.toString(), texts.contains("背诵古诗两首"));
	}
}
