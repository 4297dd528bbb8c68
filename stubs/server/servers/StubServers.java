/*
 * Replacement for the app's servers, for runs and tests only (never part of the app): one JDK HttpServer on
 * port 80 answers every host the code names (stubs/hosts maps them to 127.0.0.1; the work is done in
 * ApiHandler), and a Moquette MQTT broker on port 1883 stands for the push server (push.photo-voice.example).
 *
 * What the servers stored is kept in memory, in JDK-typed objects held in the system properties: Robolectric
 * loads this class once per sandbox, while the ports and the stored data are one per JVM.
 */
package servers;

import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

public class StubServers {
	@SuppressWarnings("unchecked")
	private static final Map<String, Object> S = (Map<String, Object>) shared();

	/** imei -> uid given by /!static-record */
	static final Map<String, String> IMEIS = obj("imeis", new ConcurrentHashMap<String, String>());
	/** uploaded photos: id, imei, mode (self / thirdparty), pic, audio (file urls), url (photo page), json */
	static final List<Map<String, String>> RECORDS = obj("records", new CopyOnWriteArrayList<Map<String, String>>());
	/** voice feedbacks: imei, audio (file url), json */
	static final List<Map<String, String>> FEEDBACKS = obj("feedbacks", new CopyOnWriteArrayList<Map<String, String>>());
	/** stored files by path, e.g. /f/3.jpg */
	static final Map<String, byte[]> FILES = obj("files", new ConcurrentHashMap<String, byte[]>());
	/** "METHOD host/path" of every HTTP request, in order */
	static final List<String> REQUESTS = obj("requests", new CopyOnWriteArrayList<String>());
	/** "clientId topicFilter" of every MQTT subscription */
	static final List<String> SUBSCRIPTIONS = obj("subscriptions", new CopyOnWriteArrayList<String>());
	static final AtomicBoolean FAILING = obj("failing", new AtomicBoolean());
	static final AtomicBoolean THIRD_PARTY = obj("thirdParty", new AtomicBoolean());
	static final AtomicInteger SEQ = obj("seq", new AtomicInteger());

	private static Object shared() {
		Object o = new ConcurrentHashMap<String, Object>();
		Object old = System.getProperties().putIfAbsent("servers.StubServers", o);
		return old != null ? old : o;
	}

	@SuppressWarnings("unchecked")
	private static <T> T obj(String key, T value) {
		Object old = S.putIfAbsent(key, value);
		return old != null ? (T) old : value;
	}

	/** Starts the HTTP server (port 80) and the MQTT broker (port 1883) once per JVM. */
	public static void start() {
		synchronized (S) {
			if (S.containsKey("started"))
				return;
			try {
				// The address stubs/hosts gives the code's hosts (127.0.0.1; another loopback address
				// lets a second test run on this machine have its own ports).
				InetAddress host = InetAddress.getByName("api.appserver.example");
				HttpServer http;
				try {
					http = HttpServer.create(new InetSocketAddress(host, 80), 0);
				} catch (java.net.BindException e) {
					throw new IllegalStateException("port 80 of " + host + " is taken by another run:"
							+ " give this checkout another loopback address in stubs/hosts", e);
				}
				http.createContext("/", new ApiHandler());
				http.setExecutor(Executors.newCachedThreadPool());
				http.start();

				final Server broker = new Server();
				Properties c = new Properties();
				c.setProperty("port", "1883");
				c.setProperty("host", host.getHostAddress());
				c.setProperty("allow_anonymous", "true");
				c.setProperty("persistence_enabled", "false");
				c.setProperty("telemetry_enabled", "false");
				c.setProperty("immediate_buffer_flush", "true");
				broker.startServer(new io.moquette.broker.config.MemoryConfig(c),
						Collections.singletonList(new AbstractInterceptHandler() {
							@Override
							public String getID() {
								return "stub-subscriptions";
							}

							@Override
							public void onSubscribe(InterceptSubscribeMessage msg) {
								SUBSCRIPTIONS.add(msg.getClientID() + " " + msg.getTopicFilter());
							}

							@Override
							public void onSessionLoopError(Throwable error) {
								error.printStackTrace();
							}
						}));
				S.put("publish", new BiConsumer<String, String>() {
					@Override
					public void accept(String topic, String text) {
						broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
								.qos(MqttQoS.AT_LEAST_ONCE)
								.payload(Unpooled.copiedBuffer(text.getBytes(StandardCharsets.UTF_8))).build(),
								"stub-servers");
					}
				});
				warmUp(host);
				S.put("started", Boolean.TRUE);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Moquette 0.17 writes a client's CONNACK before it adds the listener that marks the connection connected,
	 * and closes the connection if the client's SUBSCRIBE is read in between. On the broker's first connection
	 * that listener's class is still to be loaded, which under Robolectric leaves room for the SUBSCRIBE: so the
	 * broker's first connection is this one, not the app's.
	 */
	private static void warmUp(InetAddress host) throws MqttException {
		MqttClient client = new MqttClient("tcp://" + host.getHostAddress() + ":1883", "stub-servers",
				new MemoryPersistence());
		try {
			client.connect();
			client.subscribe("stub-servers");
			client.disconnect();
			client.close();
		} catch (MqttException e) {
			client.close(true); // closed in that gap: the classes are loaded all the same
		}
	}

	/** Publishes text (UTF-8, QoS 1, not retained) on topic to the broker's current subscribers. */
	@SuppressWarnings("unchecked")
	public static void publish(String topic, String text) {
		((BiConsumer<String, String>) S.get("publish")).accept(topic, text);
	}

	/** "clientId topicFilter" for every subscription made so far. */
	public static List<String> mqttSubscriptions() {
		return SUBSCRIPTIONS;
	}

	/** While true, every HTTP request is answered 500 with an empty body. */
	public static void setFailing(boolean failing) {
		FAILING.set(failing);
	}

	/** While true, /!av-youpai-api answers self 0 with the third-party upload descriptions. */
	public static void setThirdParty(boolean thirdParty) {
		THIRD_PARTY.set(thirdParty);
	}

	/** Registered imeis, each with the uid it was given. */
	public static Map<String, String> registered() {
		return IMEIS;
	}

	public static List<Map<String, String>> records() {
		return RECORDS;
	}

	public static List<Map<String, String>> feedbacks() {
		return FEEDBACKS;
	}

	public static List<String> requests() {
		return REQUESTS;
	}

	/** The bytes of a file stored by an upload, by the url the server answered; null if none. */
	public static byte[] file(String url) {
		return FILES.get(java.net.URI.create(url).getPath());
	}

	/** Forgets the records, feedbacks, files and request log and clears both switches (registrations stay). */
	public static void reset() {
		RECORDS.clear();
		FEEDBACKS.clear();
		FILES.clear();
		REQUESTS.clear();
		FAILING.set(false);
		THIRD_PARTY.set(false);
	}
}
