package com.campus.danger;

import com.campus.inspection.PatrolTest;
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

/** Reporting a hazard from the 报隐患 tile: text and type are required, then it is listed as the school's. */
public class HazardReportTest extends PatrolTest {

	@Test
	public void reportedHazardIsListed() throws Exception {
		login("teacher01", "Abc12345");
		openTile("报隐患");
		host.tap("提交");
		await("请填写内容后再提交");
		host.enter("", "实验室门锁损坏，无法关闭");
		host.tap("提交");
		await("请选择隐患分类后再提交");
		submitAndFindMine("实验室门锁损坏，无法关闭");

		// a voice recorded and deleted before submitting is not sent with the report
		leaveScreen();
		openTile("报隐患");
		host.enter("", "走廊灯不亮");
		recordVoice();
		host.tap("删除语音");
		await("添加语音");
		submitAndFindMine("走廊灯不亮");
		// A report that carries a voice shows its length ending in "秒 点击播放". No such text may be
		// listed.
		assertFalse(host.texts().toString(), host.texts().stream().anyMatch(t -> t.endsWith("秒 点击播放")));
	}

	/** Picks the first hazard type, submits and finds the report under 我上报的. */
	private void submitAndFindMine(String text) {
		// The 选择隐患分类 picker only opens once the types have loaded. Until then, a tap answers with
		// the wait message.
		tapUntilReady("正在获取隐患分类,请稍等", "选择隐患分类");
		await("食品安全");
		host.tap("确定");
		await("消防安全");
		host.tap("提交");
		// After a submit the app goes back to the menu screen. It is given up to 20 s.
		host.runUntil(MenuPowerActivity.class, 20000);
		openTile("隐患上报");
		host.tap("我上报的");
		await(text);
	}
}
