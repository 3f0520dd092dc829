package com.campus.inspection;

import org.junit.Test;

/** Adding a point while binding a blank card: name, responsible person and checker, then the card is set to it. */
public class AddPointTest extends PatrolTest {

	@Test
	public void newPointGetsTheBlankCard() throws Exception {
		login("teacher01", "Abc12345");
		openTile("日常巡查");
		tap("扫一扫");
		showToCamera(printed(BLANK_CARD));
		tap("设置对应");
		tap("教学楼");
		await("三楼化学实验室");
		tap("添加检查点");
		await("所属分类");
		tap("保存");
		await("请输入检查点位置名称");

		host.enter("请输入检查点位置名称", "四楼物理实验室");
		tap("负责人");
		tap("教务处    (1人)");
		tap("选择");
		await("王老师");
		tap("检查人");
		tap("校长室    (1人)");
		tap("勾选");
		await("查看已选(1)");
		tap("确定");
		await("李校长");
		tap("保存");
		await("检查点保存成功");
		tap("四楼物理实验室");
		tap("确定");
		await("巡检点详情");
		await("四楼物理实验室");
	}
}
