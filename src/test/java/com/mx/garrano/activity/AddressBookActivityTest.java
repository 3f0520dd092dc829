package com.mx.garrano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.mx.garrano.R;

import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class AddressBookActivityTest extends SignedInTest {

	@Test
	public void colleaguesBookListsTheServersDepartments() {
		// the contact tab's "同事" row opens the book of totype 1
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class);
		intent.putExtra("totype", 1);
		intent.putExtra("groupName", "同事");
		Host host = Host.launch(AddressBookActivity.class, intent);
		assertTrue(host.texts().toString(), runUntilShown(host, "校长室", 5000));
		ExpandableListAdapter book = ((ExpandableListView) host.current().findViewById(R.id.expand_listview))
				.getExpandableListAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < book.getGroupCount(); i++) {
			names.add(((StudyGroup) book.getGroup(i)).getName());
		}
		assertEquals(Arrays.asList("校长室", "教务处"), names);
	}

	@Test
	public void contactCardShowsTheServersProfile() {
		// a contact row opens the card with the stored contact
		StudyRouster principal = DBManager.Instance(RuntimeEnvironment.getApplication()).getRousterDb()
				.queryByJid("", "principal01");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RousterCardActivity.class);
		intent.putExtra("rouster", principal);
		Host host = Host.launch(RousterCardActivity.class, intent);
		assertTrue(host.texts().toString(), runUntilShown(host, "安全第一", 5000));
		assertTrue(host.texts().toString(), host.texts().contains("李校长"));
		assertTrue(host.texts().toString(), host.texts().contains("13800000002"));
	}
}
