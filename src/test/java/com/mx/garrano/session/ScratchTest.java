package com.mx.garrano.session;

import com.mx.garrano.AppTest;

import org.junit.Test;

@org.robolectric.annotation.Config(qualifiers = "h800dp")
public class ScratchTest extends AppTest {
	@Test
	public void explore() throws Exception {
		login("teacher01", "Abc12345");
		host.tap("我的");
		for (String row : new String[] {"王老师", "人脸信息", "我的积分", "我的相册", "我的收藏", "推荐『校安』给好友", "帮助与反馈"}) {
			try {
				host.tap(row);
				host.run(2500);
				System.out.println("ROW " + row + " -> " + host.current().getClass().getSimpleName() + host.texts() + host.toasts());
				host.back();
				host.run(500);
			} catch (Throwable t) {
				System.out.println("ROW " + row + " FAIL " + t);
			}
		}
		host.tap("设置");
		for (String row : new String[] {"新消息提醒", "小助手", "关于", "校园锁", "下载管理"}) {
			try {
				host.tap(row);
				host.run(2500);
				System.out.println("SET " + row + " -> " + host.current().getClass().getSimpleName() + host.texts() + host.toasts());
				host.back();
				host.run(500);
			} catch (Throwable t) {
				System.out.println("SET " + row + " FAIL " + t);
			}
		}
	}
}
