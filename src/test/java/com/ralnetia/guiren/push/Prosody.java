package com.ralnetia.guiren.push;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

/**
 * Debian's prosody with the project's configuration (stubs/xmpp/prosody.cfg.lua) on a free
 * loopback port and a fresh data folder: one for the whole test run, stopped when it ends. The
 * port goes to the backend stand-in as -Dxmpp.port (a JVM-wide property, so Robolectric's
 * sandboxes share one server).
 */
class Prosody {

	static synchronized int start() throws Exception {
		String running = System.getProperty("xmpp.port");
		if (running != null)
			return Integer.parseInt(running);
		int port;
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		File dir = Files.createTempDirectory("prosody").toFile();
		ProcessBuilder pb = new ProcessBuilder("prosody", "--config",
				new File("stubs/xmpp/prosody.cfg.lua").getAbsolutePath(), "-F");
		pb.environment().put("XMPP_PORT", String.valueOf(port));
		pb.environment().put("XMPP_DATA", dir.getPath());
		pb.redirectErrorStream(true).redirectOutput(new File(dir, "prosody.log"));
		final Process process = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				process.destroy();
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception e) {
				if (!process.isAlive() || System.currentTimeMillis() > end)
					throw new IllegalStateException("prosody did not start, see " + dir + "/prosody.log");
				Thread.sleep(50);
			}
		}
		System.setProperty("xmpp.log", dir + "/prosody.log");
		System.setProperty("xmpp.port", String.valueOf(port));
		return port;
	}

	/** Whether prosody's log shows the stream that signed in as jid encrypted. */
	static boolean signedInOverTls(String jid) throws Exception {
		List<String> lines = Files.readAllLines(new File(System.getProperty("xmpp.log")).toPath());
		for (String line : lines) {
			String session = line.split("\\s")[0];
			if (line.endsWith("Authenticated as " + jid))
				for (String other : lines)
					if (other.startsWith(session + " ") && other.contains("Stream encrypted"))
						return true;
		}
		return false;
	}
}
