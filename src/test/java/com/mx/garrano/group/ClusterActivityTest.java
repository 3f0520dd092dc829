package com.mx.garrano.group;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mx.garrano.activity.SignedInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class ClusterActivityTest extends SignedInTest {

	@Test
	public void groupsListShowsTheGroupsIAmIn() {
		// the contact tab's "groups" row opens the list without extras
		Host host = Host.launch(ClusterActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClusterActivity.class));
		assertTrue(host.texts().toString(), runUntilShown(host, "安全工作群", 8000));
	}
}
