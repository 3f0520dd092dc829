package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mx.garrano.AppTest;

import org.junit.Test;

import java.util.Arrays;

/** Broadcast home (tile 广播): the box's upcoming tasks, each with its controls; a second play asks to force. */
public class BroadcastHomeTest extends AppTest {

	@Test
	public void playTheNextTaskThenForceAnotherOverIt() {
		login("teacher01", "Abc12345");
		openTile("广播");
		await("即将播报:");
		await("课间操广播");
		await("放学提醒");
		host.tap("立即播报");
		await("确定执行立即播报指令？");
		host.tap("确定");
		await("正在播报:");
		host.tap("操作");
		await("任务:放学提醒");
		host.tap("立即播报");
		await("确定执行立即播报指令？");
		host.tap("确定");
		await("任务“早读音乐”正在播放，是否强制执行？");
		// Fails if the question shows up twice within one text.
		assertFalse(host.texts().toString(), host.shows("是否强制执行？，是否强制执行？")); // asked once
		host.tap("确定");
		// forced: 放学提醒 plays, 早读音乐 is stopped and leaves the list, 课间操广播 is next
		await("即将播报:");
		// The eleven texts from the first 即将播报: onward, in screen order: the next task's row, then
		// the one playing. 早读音乐 is gone.
		assertEquals(Arrays.asList("即将播报:", "课间操广播", "10:00", "立即播报", "取消播报", "删除广播",
				"正在播报:", "放学提醒", "暂停播报", "取消播报", "删除广播"),
				host.texts().subList(host.texts().indexOf("即将播报:"), host.texts().indexOf("即将播报:") + 11));
	}
}
