package com.campus.safetrain;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mx.garrano.AppTest;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.Collections;

/**
 * An executor follows a plan that its conductor (teacher01, acting on the campus stand-in here) runs: the start
 * opens the alert screen, task changes, live channels and the stop reach him over XMPP; he answers his own task.
 */
public class PlanExecutorTest extends AppTest {

	/** A plan command as the conductor's phone sends it; returns the run's code (yaExeCode). */
	private String command(String command, String data) throws Exception {
		// Every command goes as teacher01; an answer without data.solutionTaskList.yaExeCode
		// throws here.
		String answer = PlanConductorTest.post(servers.campus.url() + "HttpIServiceMgr", "usercode=teacher01&data="
				+ URLEncoder.encode("{\"command\":\"" + command + "\",\"data\":" + data + "}", "UTF-8"));
		JsonObject state = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("solutionTaskList");
		return state.get("yaExeCode").getAsString();
	}

	/**
	 * The flag goes out unchanged as yazxmxType for the task with this code in the run.
	 */
	private void task(String exe, String code, String flag) throws Exception {
		command("saveGuoChengJson", "{\"yaCode\":\"YA001\",\"yazxCode\":\"" + exe + "\",\"yagcCode\":\"" + code
				+ "\",\"yazxmxType\":\"" + flag + "\"}");
	}

	@Test
	public void executorFollowsAStartedPlanAndAnswersHisTask() throws Exception {
		login("principal01", "Abc12345");
		// Started by the conductor after the executor is logged in, so the start must reach him as
		// a notice he can tap.
		String exe = command("yuanRunJson", "{\"yaCode\":\"YA001\",\"yaExeCode\":\"\",\"yaFlag\":\"2\"}");
		await("预案【教学楼火灾疏散演练】已启动");
		host.tap("预案【教学楼火灾疏散演练】已启动");
		host.runUntil(SafeTrainStartActivity.class, 10000);
		await("总指挥拉响警报"); // the plan's tasks
		assertEquals(host.texts().toString(), 2, Collections.frequency(host.texts(), "拉响警报")); // and the task under way

		task(exe, "GC01", "4");
		task(exe, "GC02", "2");
		// the header moves on to the evacuation: the alarm is left only in the task list
		for (long end = stubserver.Host.now() + 10000; Collections.frequency(host.texts(), "拉响警报") > 1 && stubserver.Host.now() < end; ) {
			host.run(200);
		}
		assertEquals(host.texts().toString(), 1, Collections.frequency(host.texts(), "拉响警报"));
		host.tap("我的任务");
		awaitGone("总指挥拉响警报"); // only my own task is left
		await("各班按路线疏散到操场");
		host.tap("任务操作");
		await("取消");
		host.enter("请输入反馈内容", "三年级已全部到达操场");
		host.tap("确定");
		JsonObject mine = PlanConductorTest.tasks(servers.campus.url(), "principal01").get("组织学生疏散");
		// String.valueOf turns a missing receipt into "null", so the loop keeps polling instead of
		// throwing.
		for (long end = stubserver.Host.now() + 60000; !String.valueOf(mine.get("yaGcReceiptContent")).contains("三年级已全部到达操场") && stubserver.Host.now() < end; ) {
			host.run(200); // until the server has the receipt
			mine = PlanConductorTest.tasks(servers.campus.url(), "principal01").get("组织学生疏散");
		}
		assertEquals(mine.toString(), "三年级已全部到达操场", mine.get("yaGcReceiptContent").getAsString());

		// the title as SafeTrainOperator.startLive sends it: encoded twice, then by the form
		PlanConductorTest.post(servers.campus.url() + "yuan/interface/yuanIphoneLiveStart.action",
				"usercode=teacher01&yaCode=YA001&yaExeCode=" + exe + "&liveTitle=" + URLEncoder.encode(URLEncoder.encode(URLEncoder.encode("操场机位", "UTF-8"), "UTF-8"), "UTF-8"));
		// The tab must show the title decoded, after its three encodings.
		host.tap("现场直播");
		await("操场机位");

		// yaFlag "4" on the run started above with "2" must bring the executor the stop notice.
		command("yuanRunJson", "{\"yaCode\":\"YA001\",\"yaExeCode\":\"" + exe + "\",\"yaFlag\":\"4\"}");
		await("预案已停止");
	}
}
