package com.mx.garrano.activity;

import android.os.Bundle;
import android.os.Message;

import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订阅号列表：通讯录中 totype 为 4 的名单，点开成员进入名片（名片里的发送进入订阅号通知会话）
 */
public class ContactPubsubActivity extends AddressBookActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("totype", 4);
		getIntent().putExtra("groupName", "订阅号");
		super.onCreate(savedInstanceState);
	}

	/** 订阅号存在通讯录分组（flagLevel 1）的订阅号组下（RousterAbility.saveRousterGroups），不在名单组里 */
	@Override
	public void loadRousterFromDb() {
		List<StudyGroup> groups = new ArrayList<StudyGroup>();
		DBManager.Instance(this).getRousterDb().queryAddressBookGroup(groups, 4, 1);
		for (StudyGroup group : groups) {
			DBManager.Instance(this).getRousterDb().queryRousterByGroupId(group.getGroupId(), group.getRousterList(), 4);
		}
		Message msg = handler.obtainMessage(1);
		Bundle b = new Bundle();
		b.putSerializable("list", (Serializable) groups);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
