package com.mx.garrano.notify.adjust;

import com.mx.garrano.AppTest;

import org.junit.Test;

/**
 * Notices (tile 通知) for a parent (type 80), who has two tabs: the second one is 未确认的, the notices still to
 * confirm, not the notices he sent.
 */
public class ViewNotificationParentTest extends AppTest {

	@Test
	public void theSecondTabOfAParentListsWhatHeHasToConfirm() {
		login("parent02", "Abc12345");
		openTile("通知");
		open(ViewNotificationActivity.class);
		await("您还没有收到任何通知！");
		// For a parent the second tab lists notices still to confirm, so it shows the empty
		// message for unread notices.
		host.tap("未确认的");
		await("您暂时没有未读通知哦！");
	}
}
