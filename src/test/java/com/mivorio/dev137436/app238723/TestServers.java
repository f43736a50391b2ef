package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The screen tests' local server, stopped once the app's background tasks are done with it. */
final class TestServers {
	private TestServers() {
	}

	/**
	 * Waits for the tasks the app queued (a stream's title or status read from this server) and then
	 * stops the server. A request that meets HttpServer's stop can be left unanswered for good, and
	 * MetadataFetchTask, which reads with no timeout, would then hold up every later AsyncTask.
	 */
	static void stop(HttpServer server) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(20, TimeUnit.SECONDS);
		server.stop(0);
	}
}
