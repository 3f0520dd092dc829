package com.mx.garrano.session;

import static org.junit.Assert.assertTrue;

import com.mx.garrano.AppTest;
import com.mx.garrano.group.ClusterActivity;

import org.junit.Test;

/** Groups, as teacher01: a new group created; a group's card and its members; leaving the group (its chat closes). */
public class GroupCardTest extends AppTest {

	@Test
	public void createGroupSeeMembersAndLeave() {
		login("teacher01", "Abc12345");
		host.tap("消息");
		host.tap("通讯录");
		host.tap("群组");
		host.tap("创建群");
		host.tap("创建群");
		await("请输入群名称");
		host.tap("群名称");
		host.enter("请输入名称", "教研组");
		host.tap("确认");
		// The name shows on the form before the group is created.
		await("教研组");
		host.tap("创建群");
		await("创建群成功");
		await("教研组");

		host.tap("安全工作群");
		host.tap("资料");
		await("1001");
		// Tapping the member count, 3, lists the members.
		host.tap("3");
		await("李校长");
		await("张家长");
		host.back();
		host.tap("资料");
		host.tap("退出");
		await("已退出群");
		// the group's chat closes: back on the list, without the group
		await("教研组");
		awaitGone("安全工作群");
		// Leaving lands on the group list itself, not on a screen above it.
		assertTrue(host.current() instanceof ClusterActivity);
	}
}
