// Stand-in for the campus transcoding boxes (device type 300 cameras) on the MQTT broker, started with the other
// servers (Servers): it takes the app's "device/GID_box@@@A9300_<mac>/control/cam/start" {msg_id, type, id,
// timestamp} for a box the seed holds (broadcast.cameras, devicestype 300, by its mac) and answers on
// ".../status/cam/start" with {msg_id, ret:true, data:{uri}}, the address it streams that camera to
// (rtmp://127.0.0.1:1935/cam/<camera key>), or ret:false for a camera that is not on that box.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

	/**
	 * Connects to the broker (e.g. "tcp://127.0.0.1:1883") and answers stream requests to the seed's boxes (the
	 * campus data's broadcast.cameras) until stopped.
	 */
	public static TranscodeBox start(String broker, JsonObject data) throws MqttException {
		// each box's topic (the app writes the mac in lower case, RequestUtils.setMac), with the camera keys of its channels
		Map<String, Set<String>> boxes = new HashMap<>();
		for (Map.Entry<String, JsonElement> org : data.getAsJsonObject("broadcast").getAsJsonObject("cameras").entrySet()) {
			for (JsonElement e : org.getValue().getAsJsonArray()) {
				JsonObject device = e.getAsJsonObject();
				if ("300".equals(CampusServer.str(device, "devicestype"))) {
					Set<String> keys = boxes.computeIfAbsent("device/GID_box@@@A9300_" + CampusServer.str(device, "mac").toLowerCase(), k -> new HashSet<>());
					device.getAsJsonArray("videoChanels").forEach(c -> keys.add(CampusServer.str(c.getAsJsonObject(), "id")));
				}
			}
		}
		MqttClient client = new MqttClient(broker, "GID_box@@@A9300_standin", new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(true);
		try {
			client.connect(options);
		} catch (MqttException e) {
			client.close();
			throw e;
		}
		TranscodeBox box = new TranscodeBox(client);
		client.subscribe("device/+/control/cam/start", (topic, message) -> {
			String device = topic.substring(0, topic.indexOf("/control/"));
			if (!boxes.containsKey(device)) {
				return; // no such box
			}
			JsonObject asked = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject answer = new JsonObject();
			answer.addProperty("msg_id", CampusServer.str(asked, "msg_id"));
			boolean held = boxes.get(device).contains(CampusServer.str(asked, "id"));
			answer.addProperty("ret", held);
			if (held) {
				answer.add("data", CampusServer.obj("uri", streamOf(CampusServer.str(asked, "id"))));
				box.streamed.add(CampusServer.str(asked, "id"));
			}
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
