package com.hy.minifetion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import imserver.ImServer;
import imserver.State;

import java.util.concurrent.Callable;

/**
 * One IM service stand-in per test sandbox, always on the same port: AppConfig reads server_url and
 * base_url once, when it loads, and FetionApiClient api_host once, when it is made, so every test of
 * the sandbox must point them at the same address.
 */
public final class StandIn {
	private static ImServer server;
	private static int port;

	/** Starts the stand-in (again, on the same port) and points server_url, base_url, api_host, portrait_url and server.sipc-proxy at it. */
	public static synchronized int start() throws Exception {
		if (server == null) {
			server = ImServer.start(port);
			port = server.getPort();
			server.startSipc(0);
		}
		Preferences.put("server.sipc-proxy", "127.0.0.1:" + server.getSipcPort());
		Preferences.put("server_url", "http://127.0.0.1:" + port + "/service");
		Preferences.put("base_url", "http://127.0.0.1:" + port + "/fetion");
		Preferences.put("api_host", "http://127.0.0.1:" + port + "/fetion");
		Preferences.put("portrait_url", "http://127.0.0.1:" + port + "/HDS_S00");
		return port;
	}

	/** The running stand-in. */
	public static synchronized ImServer server() throws Exception {
		start();
		return server;
	}

	/** The running stand-in's accounts. */
	public static synchronized State state() throws Exception {
		start();
		return server.getState();
	}

	/** Stops the stand-in; server_url and base_url still point at its port. */
	public static synchronized void stop() throws Exception {
		start();
		server.stop();
		server = null;
	}

	/** Runs the main looper until done holds (background tasks post their results to it). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
