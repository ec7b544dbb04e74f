/*
 * Stand-in for the app store's page that the update check (ActivityVersionCheck) reads: a server
 * that cannot be reached here. A small local HTTP server serves the page with a software version,
 * and route() sends the app's https requests to it; the address in the app's code stays as it is.
 */
package com.samsung.ha.led;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Each instance started writes its port to the static sPort, which route()'s https handler reads
 * on every connection, so requests go to the last one started until stop() sets it back to -1.
 */
public final class StorePageStandIn {
	/** Where https requests go: the stand-in's port, or -1 when no store is reachable. */
	private static volatile int sPort = -1;

	private final HttpServer mServer;

	/** Serves the page of every app with this software version. */
	public StorePageStandIn(String softwareVersion) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/store/apps/details", exchange -> {
			byte[] page = ("<html><body><div class=\"content\" itemprop=\"softwareVersion\"> "
					+ softwareVersion + " </div></body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		mServer.start();
		sPort = mServer.getAddress().getPort();
	}

	public void stop() {
		sPort = -1;
		mServer.stop(0);
	}

	/**
	 * Routes this JVM's https requests to the running stand-in, keeping their path and query; with
	 * none running they fail as with no network.
	 */
	public static void route() {
		try {
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					if (sPort < 0) {
						throw new IOException("No store page reachable: " + url);
					}
					return new URL("http", "127.0.0.1", sPort, url.getFile()).openConnection();
				}
			});
		} catch (Error alreadyRouted) {
			// The factory can be set once per JVM; it is already this one.
		}
	}
}
