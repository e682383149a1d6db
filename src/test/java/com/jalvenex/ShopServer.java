/*
 * Runs the shop server in a child JVM and turns its output into shared test state. start() claims
 * a latch in the system properties so only one caller launches the process. A daemon thread echoes
 * the output, appends every line to requests() and records SMS lines in codes(). It counts the
 * latch down on READY or when the stream ends. stop() drops the process and the latch so the next
 * start() launches anew, while the request list stays.
 */
package com.jalvenex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the shop server replacement (stubs/server/ShopServer.java) in its own JVM, once per test
 * JVM, and reads the request lines and SMS codes it prints. Its state is kept in the system
 * properties (JDK types only), so every Robolectric sandbox class loader shares the one server.
 */
public final class ShopServer {

	/** Starts the server from the project root and waits for its READY line; later calls wait for the first. */
	public static void start() throws Exception {
		CountDownLatch ready = new CountDownLatch(1);
		// putIfAbsent makes one caller the starter; the others get its latch and wait on it for up
		// to 60 s.
		Object first = System.getProperties().putIfAbsent("shop.server.ready", ready);
		if (first != null) {
			((CountDownLatch) first).await(60, TimeUnit.SECONDS);
			return;
		}
		// shop.dir, else the working directory, is the root that the server source path is
		// relative to.
		File root = new File(System.getProperty("shop.dir", System.getProperty("user.dir")));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The single-file source runs under this JVM's java launcher; stderr is merged into the
		// stream the reader parses.
		Process p = new ProcessBuilder(java, "stubs/server/ShopServer.java", "target").directory(root)
				.redirectErrorStream(true).start();
		System.getProperties().put("shop.server.process", p);
		// An array so the lambda can set it: true only after READY, so a latch released by the
		// stream ending counts as a failure.
		boolean[] up = {false};
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					System.out.println("[shop] " + line);
					requests().add(line);
					// An SMS line is three words, SMS, mobile and code; a later code for the same
					// mobile replaces the earlier one.
					String[] w = line.split(" ");
					if (line.equals("READY")) {
						up[0] = true;
						ready.countDown();
					} else if (w.length == 3 && w[0].equals("SMS")) codes().put(w[1], w[2]);
				}
			} catch (IOException e) {
				// the server is gone
			}
			// Also counted down when the output ends, so start() stops waiting on a server that
			// died before READY.
			ready.countDown();
		});
		// A daemon, so the reader does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		// The child process is destroyed when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		if (!ready.await(60, TimeUnit.SECONDS) || !up[0]) {
			p.destroy();
			// The latch is removed so a later start() tries again rather than waiting on this one.
			System.getProperties().remove("shop.server.ready");
			throw new IllegalStateException("the shop server did not start (see the [shop] lines)");
		}
	}

	/** Stops the server, as when it can't be reached; the next start() starts a new one from its seed. */
	public static void stop() throws Exception {
		// Removing both keys is what lets start() launch again; waitFor returns once the process
		// has exited.
		Process p = (Process) System.getProperties().remove("shop.server.process");
		System.getProperties().remove("shop.server.ready");
		p.destroy();
		p.waitFor();
	}

	/** The lines the server printed so far, one a request: "POST https /api/client/login/ 200 1". */
	@SuppressWarnings("unchecked")
	public static List<String> requests() {
		// A CopyOnWriteArrayList, a JDK type kept in the system properties, so the reader thread
		// can append while tests in any class loader read.
		return (List<String>) System.getProperties().computeIfAbsent("shop.server.requests", k -> new CopyOnWriteArrayList<String>());
	}

	/** The last code the server "sent" to that mobile (waits a little for its line), or null. */
	public static String smsCode(String mobile) throws InterruptedException {
		// Polls up to 50 times at 100 ms, 5 s in all, for the mobile's line.
		for (int i = 0; i < 50 && !codes().containsKey(mobile); i++) {
			Thread.sleep(100);
		}
		return codes().get(mobile);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> codes() {
		return (Map<String, String>) System.getProperties().computeIfAbsent("shop.server.sms", k -> new ConcurrentHashMap<String, String>());
	}
}
