package com.mx.garrano.activity;

import android.os.Bundle;

/**
 * 订阅号列表：通讯录中 totype 为 4 的名单，点开成员进入名片（名片里的发送进入订阅号通知会话）
 */
public class ContactPubsubActivity extends AddressBookActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set on the activity's own intent before super.onCreate, so anything reading the intent
		// during creation sees totype 4.
		getIntent().putExtra("totype", 4);
		getIntent().putExtra("groupName", "订阅号");
		super.onCreate(savedInstanceState);
	}

	/** 订阅号存在通讯录分组（flagLevel 1）的订阅号组下（RousterAbility.saveRousterGroups），不在名单组里 */
	@Override
	public void loadRousterFromDb() {
		loadRousters(1, 4);
	}
}
