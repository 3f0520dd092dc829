package com.campus.face;

import com.mx.garrano.AppTest;

import org.junit.Test;

/** My face info: the school refused the photo, so the reason shows and the collect screen opens again. */
public class FaceInfoTest extends AppTest {

	@Test
	public void refusedFaceShowsTheReasonAndCollectsAgain() {
		login("principal01", "Abc12345");
		host.tap("我的");
		await("人脸信息");
		host.tap("人脸信息");
		// The stub holds a refused face with this reason.
		await("照片不清晰，请重新采集");
		host.tap("重新采集");
		// the collect screen (camera and the iFlytek face service are stand-ins: the job goes up to here)
		host.runUntil(FaceCollectActivity.class, 5000);
		await("人脸采集");
	}
}
