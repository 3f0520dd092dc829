package com.mx.garrano.session;

import com.mx.garrano.AppTest;

import org.junit.Test;

@org.robolectric.annotation.Config(qualifiers = "h800dp")
public class ScratchTest extends AppTest {
	@Test
	public void explore() throws Exception {
		login("teacher01", "Abc12345");
		host.tap("消息");
		host.tap("通讯录");
		host.run(2000);
		System.out.println("BOOK " + host.texts());
		android.view.View f = host.find("同事"); while (!(f instanceof android.widget.ExpandableListView)) f = (android.view.View) f.getParent();
		android.widget.ExpandableListView tv = (android.widget.ExpandableListView) f;
		System.out.println("TREE " + tv.getExpandableListAdapter().getGroupCount() + " children " + tv.getChildCount() + " h " + tv.getHeight() + " " + ((android.view.View) tv.getParent()).getHeight());
		for (int i = 0; i < tv.getChildCount(); i++) System.out.println("ROW " + i + " " + tv.getChildAt(i).getHeight() + " " + tv.getChildAt(i).getVisibility());
		host.run(10);
		host.run(1000);
		System.out.println("BOOK2 " + host.texts());
		host.tap("李校长");
		host.run(2000);
		System.out.println("CARD " + host.current() + host.texts());
		host.tap("发送");
		host.run(1500);
		System.out.println("CHAT " + host.current() + host.texts());
		host.pullDown();
		host.run(3000);
		System.out.println("HIST " + host.current() + host.texts());
	}
}
