package com.campus.inspection;

import com.mx.garrano.Interceptor.IPitcureSelEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;

/** Recording a problem on an abnormal item: preset descriptions, the empty description refused, a picture, then viewing it again. */
public class ProblemTest extends PatrolTest {

	@Test
	public void abnormalItemGetsItsProblemRecorded() throws Exception {
		login("principal01", "Abc12345");
		openTile("日常巡查");
		host.tap("扫一扫");
		showToCamera(printed("fedcba9876543210fedcba9876543210"));
		await("通道畅通(周检1次)");
		host.tap("开始检查");
		host.tap("状态开关");
		await("记录问题");
		host.tap("保存");
		await("请输入问题描述！");

		host.tap("选择");
		await("选择问题描述");
		host.tap("通道有杂物堆放");
		host.tap("确定");
		await("通道有杂物堆放");
		// the add slot offers the camera and the album; the album's answer is what its picker hands back
		host.tap("图片1");
		await("相册");
		host.tap("取消");
		EventBus.getDefault().post(new IPitcureSelEvent(picture("q1.jpg")));
		host.tap("保存");
		await("通道畅通(周检1次)");
		host.tap("问题描述");
		await("编辑问题");
		await("通道有杂物堆放");
		host.tap("图片1");
		await("1/1");
		leaveScreen();
		leaveScreen();

		host.tap("提交");
		await("提交成功，是否继续检查下一个巡检点？");
		host.tap("取消");
		await("已检查");
		host.tap("操作");
		await("再次检查");
		host.tap("问题详情");
		await("问题详情");
		await("通道有杂物堆放");
	}
}
