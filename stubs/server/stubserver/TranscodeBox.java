// Stand-in for the campus transcoding box (device type 300 cameras) on the MQTT broker: it takes the app's
// "device/GID_box@@@A9300_<mac>/control/cam/start" {msg_id, type, id, timestamp} and answers on
// ".../status/cam/start" with {msg_id, ret:true, data:{uri}}, the address it streams that camera to
// (rtmp://127.0.0.1:1935/cam/<camera key>).
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TranscodeBox {

	private final MqttClient client;
	/** The camera keys the box was asked to stream, oldest first. */
	public final List<String> streamed = new CopyOnWriteArrayList<>();

	private TranscodeBox(MqttClient client) {
		this.client = client;
	}

	/** The address the box streams a camera to. */
	public static String streamOf(String cameraKey) {
		return "rtmp://127.0.0.1:1935/cam/" + cameraKey;
	}

	/** Connects to the broker (e.g. "tcp://127.0.0.1:1883") and answers stream requests until stopped. */
	public static TranscodeBox start(String broker) throws MqttException {
		MqttClient client = new MqttClient(broker, "GID_box@@@A9300_standin", new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(true);
		client.connect(options);
		TranscodeBox box = new TranscodeBox(client);
		client.subscribe("device/+/control/cam/start", (topic, message) -> {
			JsonObject asked = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject answer = new JsonObject();
			answer.addProperty("msg_id", CampusServer.str(asked, "msg_id"));
			answer.addProperty("ret", true);
			answer.add("data", CampusServer.obj("uri", streamOf(CampusServer.str(asked, "id"))));
			String device = topic.substring(0, topic.indexOf("/control/"));
			box.streamed.add(CampusServer.str(asked, "id"));
			new Thread(() -> {
				try {
					client.publish(device + "/status/cam/start", answer.toString().getBytes(StandardCharsets.UTF_8), 0, false);
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}).start();
		});
		return box;
	}

	public void stop() throws MqttException {
		client.disconnect();
		client.close();
	}
}
