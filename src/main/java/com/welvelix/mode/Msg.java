/*
 * Maps a chat message to the msg table through xUtils annotations; each instance gets a random
 * UUID string id, and send_status has no Column annotation.
 */
package com.welvelix.mode;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.UUID;

@Table(name = "msg")
public class Msg {
	@Column(column = "id")
	public String id = UUID.randomUUID().toString();
	@Column(column = "sender")
	public String sender = "";
	@Column(column = "recever")
	public String recever = "";
	@Column(column = "body")
	public String body = "";
	@Column(column = "time")
	public String time = "";

	public int send_status = 0;
}
