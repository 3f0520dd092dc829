package com.mx.garrano.session;

import com.mx.garrano.AppTest;

import org.junit.Test;

@org.robolectric.annotation.Config(qualifiers = "h800dp")
public class ScratchTest extends AppTest {
	static void dump(android.view.View v, String indent) {
		System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + v.getWidth() + "x" + v.getHeight() + " vis" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
	}
	@Test
	public void explore() throws Exception {
		login("teacher01", "Abc12345");
		host.tap("消息");
		host.tap("通讯录");
		host.run(2000);
		android.view.View f = host.find("李校长"); while (!(f.getParent() instanceof android.widget.ExpandableListView)) f = (android.view.View) f.getParent();
		dump(f, "");
	}
}
