/*
 * Works with notes on a started school check. An empty submit is refused, photos arrive by posting
 * IPitcureSelEvent after the chooser is cancelled, and the saved note is edited, reopened and then
 * deleted by long press.
 */
package com.campus.specialexamination;

import com.mx.garrano.Interceptor.IPitcureSelEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;

/**
 * The principal adds a note with a photo to his school's check (an empty one is refused), finds it listed, adds a
 * second photo beside the saved one, deletes the note.
 */
public class CheckNotesTest extends ExamTest {

	@Test
	public void addListAndDeleteANote() throws Exception {
		openSchoolCheck();
		host.tap("开始检查");
		await("检查进度：0/3");

		host.tap("更多");
		await("检查备注");
		host.tap("检查备注");
		await("添加备注");
		host.tap("提交");
		await("请输入备注信息");
		host.enter("请输入备注信息", "东楼灭火器过期三具，已通知总务处");
		// the add slot offers the camera and the album; the album's answer is what its picker hands back
		host.tap("图片1");
		await("相册");
		host.tap("取消");
		EventBus.getDefault().post(new IPitcureSelEvent(photo("n1.jpg")));
		host.tap("提交");
		await("提交成功");
		await("检查进度：0/3");

		host.tap("更多");
		await("检查备注");
		host.tap("检查备注");
		await("东楼灭火器过期三具，已通知总务处");
		await("记录人:李校长");
		host.tap("东楼灭火器过期三具，已通知总务处");
		await("编辑备注");
		// The saved photo must load into the first slot before the second slot is filled.
		awaitPhoto("图片1");
		host.tap("图片2");
		await("相册");
		host.tap("取消");
		EventBus.getDefault().post(new IPitcureSelEvent(photo("n2.jpg")));
		host.tap("提交");
		awaitGone("编辑备注"); // the edit closes once the server took it; the first note's 提交成功 is among the toasts already
		await("提交成功");
		await("记录人:李校长");
		awaitGone("加载中...");
		host.tap("返回");
		tapUntilReady("未获取到检查分类，无法添加备注", "更多", "检查备注"); // the check reloads its categories after the edit
		await("记录人:李校长");
		host.tap("东楼灭火器过期三具，已通知总务处");
		// Reopening the note shows the second photo, so the picture added during the edit was
		// kept.
		awaitPhoto("图片2");
		host.back();
		await("记录人:李校长");
		host.longPress("东楼灭火器过期三具，已通知总务处");
		await("删除");
		host.tap("删除");
		await("删除成功");
		// The note must leave the list after 删除成功, not just show the toast.
		awaitGone("东楼灭火器过期三具，已通知总务处");
	}
}
