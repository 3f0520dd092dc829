package com.campus.inspection;

import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Adding a point while binding a blank card: name, responsible person from the tree, checker found by search, then the card is set to it. */
public class AddPointTest extends PatrolTest {

	@Test
	public void newPointGetsTheBlankCard() throws Exception {
		login("teacher01", "Abc12345");
		openTile("日常巡查");
		host.tap("扫一扫");
		showToCamera(printed(BLANK_CARD));
		host.tap("设置对应");
		host.tap("教学楼");
		await("三楼化学实验室");
		host.tap("添加检查点");
		await("所属分类");
		host.tap("保存");
		// An empty name is refused before any other field is checked.
		await("请输入检查点位置名称");

		host.enter("请输入检查点位置名称", "四楼物理实验室");
		host.tap("负责人");
		// The office label has four spaces before its member count, and it is matched exactly.
		host.tap("教务处    (1人)");
		host.tap("选择");
		await("王老师");
		host.tap("检查人");
		pickPrincipalBySearch();
		// 全选 picks every member of the tree (one in each office), and 全不选 lets them all go again
		host.tap("全选");
		await("查看已选(2)");
		host.tap("全不选");
		awaitGone("查看已选(2)");
		pickPrincipalBySearch();
		host.tap("确定");
		await("李校长");
		host.tap("保存");
		await("检查点保存成功");
		host.tap("四楼物理实验室");
		host.tap("确定");
		await("巡检点详情");
		await("四楼物理实验室");
		await("检查人");
		// after() returns the text listed straight after the label.
		assertEquals("李校长", after("检查人"));
	}

	/** Finds 李校长 by the checker search and picks him. */
	private void pickPrincipalBySearch() {
		host.tap("搜索本单位人员");
		host.enter("搜索本单位人员", "李");
		host.tap("搜索");
		tick("李校长");
		host.tap("确定");
		await("查看已选(1)");
	}

	/** Taps the check box beside the name in a row the search answered with. */
	private void tick(String name) {
		await(name);
		// The check box sits in the row two levels above the name's text view.
		ViewGroup row = (ViewGroup) host.find(name).getParent().getParent();
		for (int i = 0; i < row.getChildCount(); i++) {
			// Every clickable image in that row is tapped, so a row with two of them gets both
			// toggled.
			if (row.getChildAt(i) instanceof ImageView && row.getChildAt(i).hasOnClickListeners()) {
				host.tap(row.getChildAt(i));
			}
		}
	}
}
