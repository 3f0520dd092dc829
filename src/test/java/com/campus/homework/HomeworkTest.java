package com.campus.homework;

import com.campus.TileTest;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.Test;

import de.greenrobot.event.EventBus;

/** A teacher assigns homework with photos to two classes, finds it in the list and marks a pupil's work good. */
public class HomeworkTest extends TileTest {

	@Test
	public void teacherAssignsHomeworkAndMarksAGoodOne() throws Exception {
		login("teacher01", "Abc12345");
		openTile("布置作业");
		await("一年级1班"); // the class the form offers, once loaded (before it, 发送 asks for a receiver)
		host.tap("发送");
		await("请输入内容");
		host.enter("请输入内容", "背诵古诗两首");
		// the album picker's answer: two photos
		EventBus.getDefault().post(new IPitcureSelEvent(picture("p1.jpg") + ";" + picture("p2.jpg")));
		host.tap("语文");
		await("选择作业科目");
		host.tap("数学");
		host.tap("选择");
		host.tap("一年级1班");
		await("选择班级");
		host.tap("二年级3班");
		host.tap("选择");
		// The picked classes are shown joined by a comma, in the order they were picked.
		await("一年级1班,二年级3班");
		host.tap("发送");
		await("作业发送成功");

		host.runUntil(MenuPowerActivity.class, 5000);
		openTile("作业");
		await("背诵古诗两首");
		// the creator marks good work: the pupils of the classes are offered
		host.tap("优秀(0)");
		await("添加成员");
		await("张家长");
		host.tap("张家长");
		host.tap("确定");
		await("优秀作业人员列表(1)");
		host.tap("保存");
		await("设置成功");
		await("优秀(1)");
		host.tap("优秀作业");
		await("张家长");

		// a class picked in the filter and cancelled is not applied when only the subject is changed later
		host.tap("我发的作业");
		await("完成练习册第12页"); // the seed's 数学 homework for 一年级1班 only
		host.tap("筛选");
		host.tap("科目\n全部");
		host.tap("语文");
		host.tap("确定");
		// Filtering by 语文 hides the seed's 数学 homework.
		awaitGone("完成练习册第12页");
		host.tap("筛选");
		host.tap("二年级3班");
		host.tap("取消");
		host.tap("筛选");
		host.tap("科目\n语文");
		host.tap("数学");
		host.tap("确定");
		// Had the cancelled 二年级3班 been applied, this 一年级1班 homework would stay hidden.
		await("完成练习册第12页");
	}
}
