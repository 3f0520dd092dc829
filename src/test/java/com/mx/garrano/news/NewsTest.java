package com.mx.garrano.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.homepage.HomePageActivity;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.menupower.MenuItemControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen, so that the whole first page of the list is laid out
public class NewsTest {

	private Servers servers;
	private Host host;
	private Activity news;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; servers == null; i++) {
			try {
				servers = Servers.start();
			} catch (java.net.BindException e) { // another test run holds the XMPP port for a while
				if (i == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		Constants.HOST = servers.campus.url();
		host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText("teacher01");
		EditText password = (EditText) host.current().findViewById(R.id.user_pwd);
		Shadows.shadowOf(host.current()).setCurrentFocus(password);
		password.setText("Abc12345");
		host.current().findViewById(R.id.login_btn).performClick();
		Activity main = host.runUntil(MainTabActivity.class, 20000);
		assertTrue(main instanceof MainTabActivity);
		host.run(2000);
		Activity home = ((ActivityGroup) main).getLocalActivityManager().getActivity(HomePageActivity.class.toString());
		// the 学校新闻 tile (it sits in the 更多 group of the seed's menu)
		BusinessItem tile = new BusinessItem("学校新闻", "m_news");
		tile.sort = "news";
		new MenuItemControl(home).menuItemOnClick(tile);
		news = host.runUntil(News.class, 5000);
		assertTrue(String.valueOf(news), news instanceof News);
		host.run(2000);
	}

	@After
	public void tearDown() throws Exception {
		if (servers != null) {
			servers.stop();
		}
	}

	private static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text + " not shown in " + Host.texts(activity), view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	@Test
	public void schoolNewsShowsTheCategoriesAndTheFirstCategorysNews() {
		assertTrue(Host.texts(news).toString(), Host.texts(news).containsAll(java.util.Arrays.asList(
				"学校新闻", "校园动态", "安全教育", "期末家长会通知", "我校开展冬季消防疏散演练")));
		assertFalse(Host.texts(news).toString(), Host.texts(news).contains("冬季防溺水安全提示"));
	}

	@Test
	public void choosingAnotherCategoryShowsItsNews() {
		tap(news, "安全教育");
		host.run(2000);
		assertTrue(Host.texts(news).toString(), Host.texts(news).contains("冬季防溺水安全提示"));
		assertFalse(Host.texts(news).toString(), Host.texts(news).contains("期末家长会通知"));
	}
}
