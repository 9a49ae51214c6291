/*
 * Stand-in for the house's control server, which cannot be had here. It speaks the TCP protocol of
 * com.su.control.Connector (frames 2 … 3) on loopback only and takes its house from a small text
 * file (stubs/house.txt): the user and password, the rooms and their devices, the scenes and the
 * infrared key tables. It checks the login, sends the house, answers the heartbeat, sets a device's
 * state on a device command and sends it back to every phone, prints scene commands and answers
 * the infrared init request with its key tables.
 *
 * Alone: java stubs/HomeServer.java [house file] [port]   (defaults stubs/house.txt, 9999)
 * Console: push TYPE ID STATE | confirm CODE KEY OK(1/0) | off | drop | house | quit
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeServer {
	private String user = "", password = "";
	private final List<String[]> rooms = new ArrayList<>(); // id name rows columns
	private final List<List<String[]>> devices = new ArrayList<>(); // type id state name row column
	private final Map<Integer, String> scenes = new LinkedHashMap<>();
	private final Map<Integer, Map<Integer, String>> keys = new LinkedHashMap<>();
	private final List<String> received = new ArrayList<>();
	private final List<Socket> phones = new ArrayList<>();
	private final int port;
	private ServerSocket server;
	private volatile boolean echo = true;

	public HomeServer(String houseFile, int port) throws IOException {
		this.port = port;
		for (String line : Files.readAllLines(Paths.get(houseFile), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("user")) {
				user = f[1];
				password = f[2];
			} else if (f[0].equals("room")) {
				rooms.add(new String[] { f[1], f[2], f[3], f[4] });
				devices.add(new ArrayList<>());
			} else if (f[0].equals("device")) {
				devices.get(devices.size() - 1).add(new String[] { f[1], f[2], f[3], f[4], f[5], f[6] });
			} else if (f[0].equals("scene")) {
				scenes.put(Integer.parseInt(f[1]), f[2]);
			} else if (f[0].equals("key")) {
				keys.computeIfAbsent(Integer.parseInt(f[1]), k -> new LinkedHashMap<>())
						.put(Integer.parseInt(f[2]), f[3]);
			}
		}
	}

	public void start() throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		log("listening on " + server.getLocalSocketAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket phone = server.accept();
					synchronized (phones) {
						phones.add(phone);
					}
					new Thread(() -> serve(phone), "HomeServer-phone").start();
				}
			} catch (IOException e) {
				log("stopped");
			}
		}, "HomeServer-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() throws IOException {
		server.close();
		dropConnections();
	}

	/** false: device commands are taken but not sent back, as by a device that does not answer. */
	public void setEcho(boolean echo) {
		this.echo = echo;
	}

	/** What the phones sent, one line a command, e.g. "login admin ok", "device 1 1 2", "scene 3". */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** Waits up to ms for a command line that starts with prefix. */
	public boolean await(String prefix, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (received) {
			while (received.stream().noneMatch(l -> l.startsWith(prefix))) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return false;
				received.wait(left);
			}
			return true;
		}
	}

	/** A wall switch: sets the device's state and sends it to every phone (UPDATE_DEVICE). */
	public void pushDevice(int type, int id, int state) {
		for (List<String[]> room : devices)
			for (String[] d : room)
				if (Integer.parseInt(d[0]) == type && Integer.parseInt(d[1]) == id)
					d[2] = String.valueOf(state);
		broadcast(out -> {
			out.writeByte(1);
			out.writeInt(type);
			out.writeInt(id);
			out.writeInt(state);
			out.writeInt(0);
		});
	}

	/** Infrared confirmation (12/4): controller code, key code, 1 for success. */
	public void confirmInfrared(int code, int key, int ok) {
		broadcast(out -> {
			out.writeByte(12);
			out.writeByte(4);
			out.writeInt(code);
			out.writeInt(key);
			out.writeByte(ok);
		});
	}

	/** Forces the phones off (6). */
	public void forceOff() {
		broadcast(out -> out.writeByte(6));
	}

	/** Sends the house again (PHONE_INITINFO, 7). */
	public void sendHouse() {
		broadcast(this::writeHouse);
	}

	public void dropConnections() throws IOException {
		synchronized (phones) {
			for (Socket phone : phones)
				phone.close();
			phones.clear();
		}
	}

	private interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	private void broadcast(Body body) {
		synchronized (phones) {
			for (Socket phone : phones)
				send(phone, body);
		}
	}

	// 2, body, 3 in one write
	private void send(Socket phone, Body body) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(2);
			body.write(out);
			out.writeByte(3);
			synchronized (phone) {
				phone.getOutputStream().write(bytes.toByteArray());
			}
		} catch (IOException e) {
			log("send failed: " + e);
		}
	}

	private void writeHouse(DataOutputStream out) throws IOException {
		out.writeByte(7);
		out.writeInt(rooms.size());
		for (int i = 0; i < rooms.size(); i++) {
			String[] r = rooms.get(i);
			out.writeInt(Integer.parseInt(r[0]));
			out.writeUTF(r[1]);
			out.writeInt(Integer.parseInt(r[2]));
			out.writeInt(Integer.parseInt(r[3]));
			out.writeInt(devices.get(i).size());
			for (String[] d : devices.get(i)) {
				out.writeInt(Integer.parseInt(d[0]));
				out.writeInt(Integer.parseInt(d[1]));
				out.writeInt(Integer.parseInt(d[2]));
				out.writeUTF(d[3]);
				out.writeInt(Integer.parseInt(d[4]));
				out.writeInt(Integer.parseInt(d[5]));
			}
		}
		out.writeInt(scenes.size());
		for (Map.Entry<Integer, String> s : scenes.entrySet()) {
			out.writeInt(s.getKey());
			out.writeUTF(s.getValue());
		}
	}

	private void serve(Socket phone) {
		try {
			DataInputStream in = new DataInputStream(phone.getInputStream());
			while (true) {
				byte start = in.readByte();
				if (start != 2) {
					log("wrong start byte " + start);
					continue;
				}
				byte cmd = in.readByte();
				if (cmd == 5) { // 登录
					String u = in.readUTF(), p = in.readUTF();
					in.readByte();
					boolean ok = user.equals(u) && password.equals(p);
					record("login " + u + (ok ? " ok" : " refused"));
					send(phone, out -> {
						out.writeByte(5);
						out.writeByte(ok ? 1 : 2);
					});
					if (!ok) {
						phone.close();
						return;
					}
					send(phone, this::writeHouse);
				} else if (cmd == -1) { // 心跳
					in.readByte();
					record("check");
					send(phone, out -> out.writeByte(-1));
				} else if (cmd == 1) { // 设备命令
					int type = in.readInt(), id = in.readInt(), state = in.readInt();
					in.readFully(new byte[in.readInt()]);
					in.readByte();
					record("device " + type + " " + id + " " + state);
					if (echo)
						pushDevice(type, id, state);
				} else if (cmd == 8) { // 情景模式
					int scene = in.readInt();
					in.readByte();
					record("scene " + scene + " " + scenes.get(scene));
				} else if (cmd == 12) { // 红外控制器
					byte sub = in.readByte();
					if (sub == 1) {
						in.readByte();
						record("infrared init");
						send(phone, this::writeKeys);
					} else if (sub == 5) {
						in.readByte();
						int device = in.readInt();
						String u = in.readUTF();
						in.readByte();
						record("infrared device " + device + " " + u);
					} else {
						record("infrared unknown " + sub);
					}
				} else if (cmd == 6) {
					in.readByte();
					record("exit");
				} else {
					record("unknown " + cmd);
				}
			}
		} catch (IOException e) {
			log("phone gone: " + e);
		}
	}

	private void writeKeys(DataOutputStream out) throws IOException {
		out.writeByte(12);
		out.writeByte(2);
		out.writeInt(keys.size());
		for (Map.Entry<Integer, Map<Integer, String>> table : keys.entrySet()) {
			out.writeInt(table.getKey());
			out.writeInt(table.getValue().size());
			for (Map.Entry<Integer, String> key : table.getValue().entrySet()) {
				out.writeInt(key.getKey());
				out.writeUTF(key.getValue());
			}
		}
	}

	private void record(String line) {
		log("received: " + line);
		synchronized (received) {
			received.add(line);
			received.notifyAll();
		}
	}

	private static void log(String line) {
		System.out.println("[home] " + line);
	}

	public static void main(String[] args) throws Exception {
		HomeServer home = new HomeServer(args.length > 0 ? args[0] : "stubs/house.txt",
				args.length > 1 ? Integer.parseInt(args[1]) : 9999);
		home.start();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("push"))
				home.pushDevice(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
			else if (f[0].equals("confirm"))
				home.confirmInfrared(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
			else if (f[0].equals("off"))
				home.forceOff();
			else if (f[0].equals("drop"))
				home.dropConnections();
			else if (f[0].equals("house"))
				home.sendHouse();
			else if (f[0].equals("quit"))
				break;
		}
		home.stop();
	}
}
