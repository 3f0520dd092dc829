package com.mx.garrano.notify;

import com.campus.activity.WebviewActivity;
import com.mx.garrano.AppTest;

import org.junit.Test;

/** A reply to a notice from its page: the page's reply count opens the replies, where the reply sent is listed. */
public class NoticeReplyTest extends AppTest {

	@Test
	public void replyIsListedUnderTheNotice() {
		login("teacher01", "Abc12345");
		openTile("通知");
		host.tap("本周五下午三点全校进行消防疏散演练，请各班做好准备。");
		open(WebviewActivity.class);
		// The page's reply count, zero before any reply.
		host.tap("0条");
		open(NotifyReplyActivity.class);
		// The reply field has no hint, so it is found by empty text.
		host.enter("", "收到，谢谢");
		host.tap("发送");
		await("回复成功");
		await("收到，谢谢");
		await("王老师");
		leaveScreen();
		// Back on the notice page, the count includes the new reply.
		await("1条");
	}
}
