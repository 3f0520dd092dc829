package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;

import stubserver.BroadcastActions;
import stubserver.CampusServer;

/**
 * Add a task from the broadcast home (添加任务) on the zone it shows by default (全部分区): a text read out at once,
 * then a piece from the resource library, which the box plays only when forced over the first; then, on a box that
 * also plays FM (8200), a recording made with the form's record key and an FM station.
 */
public class AddTaskTest extends AppTest {

	/** Submits the form, confirms the clash with the platform's tasks, and returns what the box was sent. */
	private JsonObject submitOverClash() {
		host.tap("提交");
		await("和平台上的任务发生冲突是否强制提交？");
		host.tap("确定");
		// Only after the forced submit does the form return to MainActivity.
		assertEquals(MainActivity.class, host.runUntil(MainActivity.class, 20000).getClass());
		return sent();
	}

	private JsonObject sent() {
		return BroadcastActions.lastCommand("mTaskUpload");
	}

	@Test
	public void addATextTaskThenALibraryPieceOverItThenARecordingAndFm() {
		// Set before login so the box 3301001 reports type 8200 and the form offers FM.
		servers.campus.data.getAsJsonObject("broadcast").getAsJsonObject("devices").getAsJsonObject("3301001")
				.addProperty("devicetype", "8200");
		login("teacher01", "Abc12345");
		openTile("广播");
		await("课间操广播");

		host.tap("添加任务");
		await("全部分区");
		host.tap("文本");
		host.tap("提交");
		// An empty text is refused with the app's own string resource, and nothing is sent.
		await(host.current().getString(R.string.nrbnwk));
		// The text box is found by an empty hint.
		host.enter("", "请同学们下午四点到操场集合");
		host.tap("提交");
		assertEquals(MainActivity.class, host.runUntil(MainActivity.class, 20000).getClass());
		JsonObject text = sent().getAsJsonObject("data");
		assertEquals("all", CampusServer.str(text, "outputid"));
		assertEquals("请同学们下午四点到操场集合", CampusServer.str(text, "taskcontent"));
		await("王老师 添加的文本广播");

		host.tap("添加任务");
		await("全部分区");
		host.tap("资源库");
		await("校园音乐");
		host.tap("校园音乐");
		await("放学音乐");
		host.tap("应用"); // on the last row, 放学音乐
		await("120秒");
		// The forced resend carries commDesc FORCE; submitOverClash returns the last mTaskUpload
		// command.
		assertEquals("FORCE", CampusServer.str(submitOverClash(), "commDesc"));
		JsonObject piece = sent().getAsJsonObject("data");
		assertEquals("RT3", CampusServer.str(piece, "resid"));
		assertEquals("all", CampusServer.str(piece, "outputid"));
		await("放学音乐");

		host.tap("添加任务");
		await("全部分区");
		host.tap("录音");
		// Held for 3000 ms; timelong is then sent as "3", in whole seconds.
		host.hold("按住说话", 3000);
		await("00:03");
		JsonObject recorded = submitOverClash().getAsJsonObject("data");
		assertEquals("1", CampusServer.str(recorded, "restype"));
		assertEquals("3", CampusServer.str(recorded, "timelong"));
		await("王老师 添加的语音广播");

		host.tap("添加任务");
		await("全部分区");
		host.tap("FM");
		await("城市之声");
		host.tap("选用");
		await("FM  101.7");
		JsonObject fm = submitOverClash().getAsJsonObject("data");
		assertEquals("2", CampusServer.str(fm, "restype"));
		assertEquals("F1", CampusServer.str(fm, "resid"));
		await("城市之声");
	}
}
