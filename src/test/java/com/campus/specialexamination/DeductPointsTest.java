/*
 * Scores two items of 消防安全 by deduction. The first uses a preset problem, ticked after browsing
 * the preset descriptions; the second uses a problem with its own description, score, advice,
 * photo and recorded voice, which is reopened to check what was kept and to add a photo.
 */
package com.campus.specialexamination;

import com.mx.garrano.Interceptor.IPitcureSelEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;

/**
 * The principal deducts points on an item by ticking one of its preset problems; he records a problem
 * of his own on another item (a deduction over the item's full score is refused first) with a voice he holds the
 * record key for and a photo, then opens it again and adds a second photo beside the saved one.
 */
public class DeductPointsTest extends ExamTest {

	@Test
	public void deductByAPresetProblemAndRecordOne() throws Exception {
		openSchoolCheck();
		host.tap("开始检查");
		await("消防安全");
		host.tap("消防安全");
		await("1.消防通道畅通(5分)");

		tapIn("1.消防通道畅通(5分)", "打分");
		await("扣分");
		host.tap("扣分");
		await("问题扣分");
		await("通道堆放杂物（扣2分）");
		host.tap("记录其他问题");
		await("添加问题");
		host.tap("选择"); // the item's preset problems, offered as descriptions
		await("选择问题描述");
		host.tap("安全出口上锁");
		host.tap("确定");
		await("安全出口上锁");
		leaveScreen();
		await("问题扣分");
		tapIn("通道堆放杂物（扣2分）", "选中");
		await("问题保存成功");
		await("2.0");
		host.tap("完成");
		// A preset deduction of 2 on a 5-point item leaves 3分 once 完成 is tapped, with one problem
		// recorded.
		await("3分");
		await("已记录(1)");

		tapIn("2.灭火器在有效期内(5分)", "打分");
		await("扣分");
		host.tap("扣分");
		await("添加问题");
		host.enter("请输入问题描述", "东楼灭火器过期三具");
		host.enter("请输入（数值不能大于5分）", "9");
		host.tap("提交");
		// 9 is more than the item's 5 points, so the submit is refused and the field's 9 is then
		// replaced by 2.5.
		await("扣除分数不能大于5的正整数或者两位小数！");
		host.enter("9", "2.5");
		host.enter("请输入整改意见", "一周内更换");
		// the add slot offers the camera and the album; the album's answer is what its picker hands back
		host.tap("图片1");
		await("从相册选择");
		host.tap("取消");
		EventBus.getDefault().post(new IPitcureSelEvent(photo("p1.jpg")));
		recordVoice();
		host.tap("提交");
		// 5 minus 2.5 shows as 2.5分 on the item.
		await("2.5分");

		tapIn("2.灭火器在有效期内(5分)", "已记录(1)");
		await("东楼灭火器过期三具（扣2.5分）");
		host.tap("东楼灭火器过期三具（扣2.5分）");
		await("编辑问题");
		await("一周内更换");
		await("3 ``"); // the voice, uploaded and kept with the problem
		awaitPhoto("图片1"); // the photo, uploaded and kept with it; the add slot stays beside it
		host.tap("图片2");
		await("从相册选择");
		host.tap("取消");
		EventBus.getDefault().post(new IPitcureSelEvent(photo("p2.jpg")));
		host.tap("提交");
		await("东楼灭火器过期三具（扣2.5分）");
		host.tap("东楼灭火器过期三具（扣2.5分）");
		awaitPhoto("图片2");
		// Both photos must be there, the one just added and the one saved before.
		awaitPhoto("图片1");
	}
}
