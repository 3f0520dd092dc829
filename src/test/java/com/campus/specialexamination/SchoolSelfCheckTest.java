/*
 * Runs as the school's checker. A finished task opens its result page, and the open task is
 * started and narrowed to one category. Meanwhile another user's result for the same check is sent
 * straight to the server, so the checker's next change is refused and the app offers the audited
 * result instead.
 */
package com.campus.specialexamination;

import static org.junit.Assert.assertTrue;

import com.campus.activity.WebviewActivity;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The school's checker opens his school's self-check tasks and a finished one's result; he opens the
 * open one, starts it and narrows its categories. When the person in charge audits the check meanwhile, his next
 * score is refused and the app offers that check's result.
 */
public class SchoolSelfCheckTest extends ExamTest {

	@Test
	public void tasksResultStartAndAnAuditMeanwhile() throws IOException {
		login("teacher01", "Abc12345");
		openTile("检查任务");
		await("2026年春季校园安全专项检查");
		await("待检查");
		// The finished task opens a WebviewActivity at once, and its url names that task's school
		// check.
		host.tap("2025年秋季食堂卫生检查");
		assertTrue(host.current().toString(), host.current() instanceof WebviewActivity);
		String url = host.current().getIntent().getStringExtra("url");
		assertTrue(url, url.contains("phontCheckMidResultPage.action?checkschoolid=M2-3301001&token="));
		host.back();

		await("2026年春季校园安全专项检查");
		host.tap("2026年春季校园安全专项检查");
		await("检查信息");
		await("王老师");
		host.tap("开始检查");
		await("检查进度：0/3");
		host.tap("更多");
		await("筛选分类");
		host.tap("筛选分类");
		await("选择分类");
		host.tap("食品卫生");
		host.tap("确定");
		await("选择分类已保存");
		await("以下是已选择的1个检查分类(共2个)");

		// the principal scores and audits the check from his own phone
		post("principal01", 1, "[{\"contentid\":\"C1\",\"score\":5,\"usercode\":\"principal01\",\"checkscoretype\":0,\"questionid\":\"\"},"
				+ "{\"contentid\":\"C2\",\"score\":5,\"usercode\":\"principal01\",\"checkscoretype\":0,\"questionid\":\"\"},"
				+ "{\"contentid\":\"C3\",\"score\":10,\"usercode\":\"principal01\",\"checkscoretype\":0,\"questionid\":\"\"}]");
		// The scores are sent first with status 1, then status 2 follows with an empty contents
		// list; the taps below expect the server to hold both.
		post("principal01", 2, "[]");

		host.tap("消防安全");
		await("1.消防通道畅通(5分)");
		tapIn("2.灭火器在有效期内(5分)", "5分");
		await("该项不检查");
		host.tap("该项不检查");
		// The server now holds the other user's result, so the tap on 该项不检查 is answered with this
		// offer to view the result.
		await("当前检查已审核完毕,是否查看检查结果?");
		host.tap("确定");
		assertTrue(host.current().toString(), host.current() instanceof WebviewActivity);
		url = host.current().getIntent().getStringExtra("url");
		assertTrue(url, url.contains("phontCheckMidResultPage.action?checkschoolid=M1-3301001&token="));
	}

	/** Sends a school check's result as the app does (createCheckManageResult), as another user. */
	private void post(String user, int status, String contents) throws IOException {
		// data is a JSON object naming the user, the school check and the status, with the
		// contents array inserted exactly as given.
		String data = "{\"usercode\":\"" + user + "\",\"checkschoolid\":\"M1-3301001\",\"status\":" + status
				+ ",\"contentlist\":" + contents + "}";
		HttpURLConnection c = (HttpURLConnection) new URL(servers.campus.url() + "createCheckManageResult.action").openConnection();
		c.setDoOutput(true);
		// The body is form-encoded: usercode plus data, with data URL-encoded as UTF-8.
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			// Closing the output stream ends the request body before the response is read.
			out.write(("usercode=" + user + "&data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Any answer without "ret":true fails the test, with the answer itself as the message.
			assertTrue(answer, answer.contains("\"ret\":true"));
		}
	}
}
