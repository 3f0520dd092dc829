package com.mx.garrano.books;

import static org.junit.Assert.assertTrue;

import com.campus.activity.WebviewActivity;
import com.mx.garrano.homepage.HomeTest;
import com.mx.garrano.notify.adjust.SelectNotifyMemberActivity;

import org.junit.Test;

/** Recommending a class resource: its page → 推荐 → a group → 确定; the server keeps the recommendation. */
public class RecommendResourceTest extends HomeTest {

	@Test
	public void aResourceIsRecommendedToAGroup() {
		login("teacher01", "Abc12345");
		openTile("安全课堂");
		open(Books.class);
		await("课间活动安全");
		host.tap("课间活动安全");
		open(WebviewActivity.class);
		host.tap("推荐");
		open(SelectNotifyMemberActivity.class);
		await("校长室    (1人)");
		android.view.View row = host.find("校长室    (1人)");
		// The label sits beside the check box, so climb from the label until an ancestor holds
		// check_image.
		while (row.findViewById(com.mx.garrano.R.id.check_image) == null) {
			row = (android.view.View) row.getParent();
		}
		row.findViewById(com.mx.garrano.R.id.check_image).performClick();
		// Lets the tick take effect before 确定 reads the selection.
		host.run(100);
		host.tap("确定");
		await("推荐成功");
		// String.valueOf turns a missing element into "null", so the assert fails with what was
		// kept as its message.
		String kept = String.valueOf(servers.campus.data.getAsJsonObject("home").get("recommends"));
		assertTrue(kept, kept.contains("课间活动安全") && kept.contains("\"from\":\"teacher01\""));
	}
}
