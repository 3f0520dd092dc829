// Starts the stand-in servers on 127.0.0.1 that the app talks to: the campus business server (CampusServer),
// the XMPP message server (XmppServer, on the app's fixed port 5222), the MQTT broker (Moquette, served) and the
// transcoding box of type-300 cameras on it (TranscodeBox).
package stubserver;

import android.os.Environment;

import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

public class Servers {

	public final CampusServer campus;
	public final XmppServer xmpp;
	public final Server mqtt;
	public final TranscodeBox box;

	private Servers(CampusServer campus, XmppServer xmpp, Server mqtt, TranscodeBox box) {
		this.campus = campus;
		this.xmpp = xmpp;
		this.mqtt = mqtt;
		this.box = box;
	}

	public static Servers start() throws IOException {
		// each run starts on a fresh install: the app keeps its databases under an absolute path
		// (/data/data/<package>, see DBManager and DBinfo) that outlives the Robolectric sandbox
		deleteTree(new File("/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.mx.garrano"));
		CampusServer campus = new CampusServer().start(0);
		ChatActions chat = ChatActions.register(campus);
		SessionActions.register(campus);
		HomeActions.register(campus);
		PatrolActions.register(campus);
		chat.plans = TrainActions.register(campus);
		ExamActions.register(campus);
		BroadcastActions.register(campus);
		MiscActions.register(campus);
		XmppServer xmpp = new XmppServer("127.0.0.1", user -> {
			JsonObject u = campus.user(user);
			return u == null ? null : CampusServer.passwordMd5(u);
		}).start(5222);
		chat.join(xmpp);
		HomeActions.online = xmpp::isOnline;
		campus.xmpp = xmpp;
		// a fresh broker has dropped the box's first connection in CI, on every try at it and with nothing logged:
		// one that does is replaced by a new broker on another port
		for (int attempt = 1; ; attempt++) {
			// The probe socket closes before the broker binds the port, so another process could
			// take it in between. The retry below only covers a dropped connection.
			int mqttPort = freePort();
			Server mqtt = startBroker(mqttPort);
			try {
				TranscodeBox box = TranscodeBox.start("tcp://127.0.0.1:" + mqttPort, campus.data);
				campus.setMqttUrl("tcp://127.0.0.1:" + mqttPort);
				return new Servers(campus, xmpp, mqtt, box);
			} catch (MqttException e) {
				mqtt.stopServer();
				if (attempt == 3 || e.getReasonCode() != MqttException.REASON_CODE_CONNECTION_LOST) {
					throw new IOException(e);
				}
			}
		}
	}

	private static Server startBroker(int port) throws IOException {
		Properties props = new Properties();
		props.setProperty("host", "127.0.0.1");
		props.setProperty("port", String.valueOf(port));
		props.setProperty("websocket_port", "disabled");
		props.setProperty("allow_anonymous", "true");
		props.setProperty("persistence_enabled", "false");
		props.setProperty("telemetry_enabled", "false"); // the broker would report itself to its maker's server
		Server mqtt = new Server();
		mqtt.startServer(new MemoryConfig(props));
		return mqtt;
	}

	public void stop() throws IOException {
		try {
			box.stop();
		} catch (MqttException e) {
			throw new IOException(e);
		}
		campus.stop();
		xmpp.stop();
		mqtt.stopServer();
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
