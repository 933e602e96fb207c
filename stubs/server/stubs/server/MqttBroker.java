/*
 * A test MQTT broker over plain sockets. An accept thread starts one daemon thread per connection,
 * and each such thread parses that client's packets. Those threads share the client list and the
 * per-topic published log under the broker's lock. Both server-side publish and client PUBLISH
 * reach matching subscribers through deliver.
 */
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the older family's MQTT push broker (servershare "ANDROIDPUSH", used by
 * demo/ISPPushService through com.ibm.mqtt): a small MQTT 3.1/3.1.1 broker over plain sockets.
 * CONNECT/CONNACK (with a will), SUBSCRIBE/SUBACK (wildcards + and #), UNSUBSCRIBE, PUBLISH QoS 0, 1
 * and 2 from clients, fan-out to subscribers at QoS 0 or 1, PINGREQ, DISCONNECT. The server side
 * pushes with publish(topic, payload) and reads what clients published with published(topic).
 */
public class MqttBroker {

	private ServerSocket serverSocket;
	private final List<Client> clients = new ArrayList<Client>();
	private final Map<String, List<String>> published = new HashMap<String, List<String>>();
	private int nextId = 1;

	/** Listens on 127.0.0.1 on a free port and returns that port. */
	public int start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Thread ct = new Thread(new Client(serverSocket.accept()), "mqtt-client");
						ct.setDaemon(true);
						ct.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "mqtt-accept");
		t.setDaemon(true);
		t.start();
		return getPort();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
		List<Client> all;
		synchronized (this) {
			all = new ArrayList<Client>(clients);
		}
		for (Client c : all) {
			c.close();
		}
	}

	/** Publishes from the server side to every matching subscriber. */
	public synchronized void publish(String topic, byte[] payload) {
		deliver(topic, payload, 1);
	}

	/** The payloads (as text) that clients published on a topic so far. */
	public synchronized List<String> published(String topic) {
		List<String> l = published.get(topic);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	private void deliver(String topic, byte[] payload, int qos) {
		for (Client c : clients) {
			int granted = -1;
			for (Map.Entry<String, Integer> s : c.subscriptions.entrySet()) {
				if (matches(s.getKey(), topic)) {
					granted = Math.max(granted, s.getValue());
				}
			}
			if (granted >= 0) {
				c.sendPublish(topic, payload, Math.min(qos, granted), nextId++ & 0xffff);
				if (nextId > 0xffff) {
					nextId = 1;
				}
			}
		}
	}

	static boolean matches(String filter, String topic) {
		String[] f = filter.split("/", -1);
		String[] t = topic.split("/", -1);
		for (int i = 0; i < f.length; i++) {
			if (f[i].equals("#")) {
				return true;
			}
			if (i >= t.length || !f[i].equals("+") && !f[i].equals(t[i])) {
				return false;
			}
		}
		return f.length == t.length;
	}

	/** One client connection. */
	class Client implements Runnable {
		private final Socket socket;
		private OutputStream out;
		final Map<String, Integer> subscriptions = new LinkedHashMap<String, Integer>();
		private String willTopic;
		private byte[] willMessage;
		private int willQos;

		Client(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			boolean clean = false;
			try {
				out = socket.getOutputStream();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int header = in.readUnsignedByte();
					int length = 0;
					int shift = 0;
					int b;
					do {
						b = in.readUnsignedByte();
						length |= (b & 0x7f) << shift;
						shift += 7;
					} while ((b & 0x80) != 0);
					byte[] body = new byte[length];
					in.readFully(body);
					DataInputStream d = new DataInputStream(new ByteArrayInputStream(body));
					int type = header >> 4;
					if (type == 1) { // CONNECT
						readString(d); // "MQIsdp" (3.1) or "MQTT" (3.1.1)
						d.readUnsignedByte(); // level
						int flags = d.readUnsignedByte();
						int keepAlive = d.readUnsignedShort();
						readString(d); // client id
						if ((flags & 0x04) != 0) {
							willTopic = readString(d);
							willMessage = readBytes(d);
							willQos = (flags >> 3) & 3;
						}
						if (keepAlive > 0) {
							socket.setSoTimeout(keepAlive * 1500);
						}
						synchronized (MqttBroker.this) {
							clients.add(this);
						}
						// CONNACK here always accepts with return code 0 and checks neither the
						// protocol level nor the credentials, unlike a full MQTT broker, which can
						// refuse a connection with a nonzero return code.
						send(new byte[] { 0x20, 2, 0, 0 });
					} else if (type == 3) { // PUBLISH
						int qos = (header >> 1) & 3;
						String topic = readString(d);
						int id = qos > 0 ? d.readUnsignedShort() : 0;
						byte[] payload = new byte[d.available()];
						d.readFully(payload);
						synchronized (MqttBroker.this) {
							List<String> l = published.get(topic);
							if (l == null) {
								l = new ArrayList<String>();
								published.put(topic, l);
							}
							l.add(new String(payload, StandardCharsets.UTF_8));
							// The retain flag in the header is never read, so nothing is kept for
							// later subscribers. In MQTT, a retained message is sent to each new
							// matching subscriber.
							deliver(topic, payload, qos);
						}
						if (qos == 1) {
							send(new byte[] { 0x40, 2, (byte) (id >> 8), (byte) id });
						} else if (qos == 2) {
							send(new byte[] { 0x50, 2, (byte) (id >> 8), (byte) id });
						}
					} else if (type == 6) { // PUBREL
						int id = d.readUnsignedShort();
						send(new byte[] { 0x70, 2, (byte) (id >> 8), (byte) id });
					} else if (type == 8) { // SUBSCRIBE
						int id = d.readUnsignedShort();
						ByteArrayOutputStream ack = new ByteArrayOutputStream();
						ack.write(id >> 8);
						ack.write(id);
						synchronized (MqttBroker.this) {
							while (d.available() > 0) {
								String filter = readString(d);
								// The granted QoS is capped at 1, so a request for QoS 2 is
								// answered with 1. A full MQTT broker may grant 2.
								int qos = Math.min(d.readUnsignedByte() & 3, 1);
								subscriptions.put(filter, qos);
								ack.write(qos);
							}
						}
						sendPacket(0x90, ack.toByteArray());
					} else if (type == 10) { // UNSUBSCRIBE
						int id = d.readUnsignedShort();
						synchronized (MqttBroker.this) {
							while (d.available() > 0) {
								subscriptions.remove(readString(d));
							}
						}
						send(new byte[] { (byte) 0xb0, 2, (byte) (id >> 8), (byte) id });
					} else if (type == 12) { // PINGREQ
						send(new byte[] { (byte) 0xd0, 0 });
					} else if (type == 14) { // DISCONNECT
						clean = true;
						break;
					}
					// PUBACK, PUBREC and PUBCOMP from clients need nothing
				}
			} catch (IOException e) {
				// connection lost or keep-alive passed
			}
			synchronized (MqttBroker.this) {
				clients.remove(this);
				if (!clean && willTopic != null) {
					deliver(willTopic, willMessage, willQos);
				}
			}
			close();
		}

		private String readString(DataInputStream d) throws IOException {
			return new String(readBytes(d), StandardCharsets.UTF_8);
		}

		private byte[] readBytes(DataInputStream d) throws IOException {
			byte[] b = new byte[d.readUnsignedShort()];
			d.readFully(b);
			return b;
		}

		void sendPublish(String topic, byte[] payload, int qos, int id) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] t = topic.getBytes(StandardCharsets.UTF_8);
			body.write(t.length >> 8);
			body.write(t.length);
			body.write(t, 0, t.length);
			if (qos > 0) {
				body.write(id >> 8);
				body.write(id);
			}
			body.write(payload, 0, payload.length);
			sendPacket(0x30 | (qos << 1), body.toByteArray());
		}

		private void sendPacket(int header, byte[] body) {
			ByteArrayOutputStream p = new ByteArrayOutputStream();
			p.write(header);
			int length = body.length;
			do {
				int b = length & 0x7f;
				length >>= 7;
				p.write(length > 0 ? b | 0x80 : b);
			} while (length > 0);
			p.write(body, 0, body.length);
			send(p.toByteArray());
		}

		private void send(byte[] packet) {
			try {
				synchronized (this) {
					out.write(packet);
					out.flush();
				}
			} catch (IOException e) {
				// the reader thread ends the connection
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
