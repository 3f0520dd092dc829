package com.mx.garrano.session;

import static org.junit.Assert.assertTrue;

import com.mx.garrano.AppTest;

import org.junit.Test;

import stubserver.Host;

/**
 * teacher01 signs in on a second device (an XMPP client on the same resource): the app is told of the conflict and
 * offers to sign in again, which takes the account back.
 */
public class ConflictTest extends AppTest {

	@Test
	public void loggedInElsewhereThenBackAgain() throws Exception {
		login("teacher01", "Abc12345");
		// This binds the resource the app uses, so the server reports a login conflict to the app.
		try (XmppPeer other = new XmppPeer("teacher01", "王老师", "xmpp")) {
			await("您的账号已在其他设备登录，是否重新登录？");
			host.tap("重新登录");
			// One 120 s deadline covers both waits: the peer being cut off, then teacher01 online
			// again.
			long end = Host.now() + 120000;
			while (!other.endedWith("conflict")) {
				assertTrue("the other device was not replaced", Host.now() < end);
				host.run(200);
			}
			while (!servers.xmpp.isOnline("teacher01")) {
				assertTrue("teacher01 not online again", Host.now() < end);
				host.run(200);
			}
		}
	}
}
