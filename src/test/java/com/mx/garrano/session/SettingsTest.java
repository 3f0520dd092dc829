package com.mx.garrano.session;

import static org.junit.Assert.assertEquals;

import com.mx.garrano.AppTest;
import com.mx.garrano.db.DBManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Settings: the new-message sound switched off, the conversation list cleared, the update check on "About". */
public class SettingsTest extends AppTest {

	@Test
	public void noticeSoundClearConversationsAndCheckUpdate() throws Exception {
		login("teacher01", "Abc12345");
		try (XmppPeer principal = new XmppPeer("principal01", "李校长")) {
			principal.send("teacher01", 1, 2, "明天检查灭火器");
			host.tap("消息");
			await("明天检查灭火器");
		}
		host.tap("我的");
		host.tap("设置");
		host.tap("新消息提醒");
		await("声音提醒");
		// The sound setting starts on (1); the tap writes 0 to the local settings table.
		assertEquals(1, voice());
		host.tap("声音提醒");
		assertEquals(0, voice());
		host.tap("返回");

		host.tap("小助手");
		host.tap("清空消息列表");
		await("是否确认清空消息列表？");
		host.tap("确定");
		host.tap("返回");

		host.tap("关于");
		host.tap("检查更新");
		await("最新版本");
		host.tap("返回");
		host.tap("返回");
		host.tap("消息");
		// The cleared list must stay empty after leaving the settings screens.
		awaitGone("明天检查灭火器");
	}

	private static int voice() {
		// Read from the local database, not the screen, so the stored value is what gets checked.
		return DBManager.Instance(RuntimeEnvironment.getApplication()).getMySettingDb().queryIsLocalDb().getVoice();
	}
}
