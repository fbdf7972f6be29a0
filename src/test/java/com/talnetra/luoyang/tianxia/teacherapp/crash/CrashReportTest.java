/*
 * Exercises the uncaught-exception path that App sets up: a throw on a new thread reaches
 * CrashHandler, which writes a crash_*.trace into Teacher/log and then hands the throwable to the
 * handler it replaced. Calling App.onCreate again makes the app zip the traces and upload them,
 * and the tests read both the folder and the server's uploads. setUp must run first because it
 * swaps the replaced handler for a recorder and mounts external storage, and without storage no
 * trace is written.
 */
package com.talnetra.luoyang.tianxia.teacherapp.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.talnetra.luoyang.tianxia.teacherapp.AppTestBase;
import com.talnetra.luoyang.tianxia.teacherapp.huanxin.App;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Crash traces written by the handler huanxin.App installs, and their upload on the next start. */
public class CrashReportTest extends AppTestBase {
	/**
	 * Throwables CrashHandler passed on, in order; a crash reaches this list even when no trace
	 * could be written.
	 */
	private final List<Throwable> handedOn = new ArrayList<>();
	private File logDir;

	@Before
	public void setUp() {
		// Fails at once if App did not install the handler, since every test here depends on it.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler()); // installed by App
		// The handler it found installed before it (the system's, on a device) records what is handed on.
		ReflectionHelpers.setField(CrashHandler.getInstance(), "defaultHandler",
				(Thread.UncaughtExceptionHandler) (t, e) -> handedOn.add(e));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Teacher/log");
	}

	private void crash(String message) throws Exception {
		// The uncaught handler runs on the crashing thread before that thread ends, so after join
		// the trace is written and handedOn is filled.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		thread.start();
		thread.join();
	}

	private void nextStart() {
		((App) RuntimeEnvironment.getApplication()).onCreate();
	}

	private TreeSet<String> names() {
		// File.list returns null while the folder does not exist yet, which counts as empty; the
		// TreeSet makes comparisons independent of listing order.
		String[] names = logDir.list();
		return new TreeSet<>(Arrays.asList(names == null ? new String[0] : names));
	}

	private static List<String> zipEntries(byte[] zip) throws Exception {
		List<String> out = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) out.add(e.getName());
		}
		return out;
	}

	/**
	 * Writes size zero bytes, so a test can place traces of an exact length, such as the
	 * one-mebibyte boundary.
	 */
	private void file(String name, int size) throws Exception {
		logDir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(logDir, name))) {
			out.write(new byte[size]);
		}
	}

	@Test
	public void aCrashWritesATraceAndTheNextStartUploadsIt() throws Exception {
		server.appVersion = 14;
		login("13800000003", "123456");
		String ident = RuntimeEnvironment.getApplication().getSharedPreferences("LoginL", Context.MODE_PRIVATE)
				.getString("ident_code", "");
		crash("boom");
		assertEquals("boom", handedOn.get(0).getMessage());
		File[] traces = logDir.listFiles();
		assertEquals(1, traces.length);
		// The name is crash_ followed by four digits and five dash-separated two-digit groups, six
		// timestamp fields in all.
		assertTrue(traces[0].getName(), traces[0].getName().matches("crash_\\d{4}(-\\d\\d){5}\\.trace"));
		String text = new String(Files.readAllBytes(traces[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("App VersionName: 1.0.0\nApp VersionCode: 14\nOS Version: "));
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom\n\tat "));

		nextStart();
		// Both conditions must hold: one upload has arrived and the folder is empty again.
		waitFor(() -> server.uploads.size() == 1 && names().isEmpty());
		assertEquals(List.of(traces[0].getName()), zipEntries(server.uploads.get(0).bytes));
		assertTrue(server.uploads.get(0).name.endsWith(".zip"));
		// The upload carries the ident_code that login saved in LoginL.
		assertEquals(ident, server.uploads.get(0).ident_code);
	}

	@Test
	public void onlyTracesOfAtMostOneMebibyteAreZipped() throws Exception {
		file("crash_small.trace", 10);
		// Exactly 1024*1024 bytes is still zipped while 1024*1024+1 is left out; notes.txt is not
		// zipped either, yet the folder still ends up empty.
		file("crash_edge.trace", 1024 * 1024);
		file("crash_big.trace", 1024 * 1024 + 1);
		file("notes.txt", 10);
		nextStart();
		waitFor(() -> server.uploads.size() == 1 && names().isEmpty());
		assertEquals(new TreeSet<>(List.of("crash_edge.trace", "crash_small.trace")),
				new TreeSet<>(zipEntries(server.uploads.get(0).bytes)));
	}

	@Test
	public void theTracesStayWithoutNetworkOrOnAnotherAnswerAndWithoutStorageNoneIsWritten() throws Exception {
		// With storage unmounted the crash is still handed on, but no file appears.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		crash("unmounted");
		assertEquals(1, handedOn.size());
		assertTrue(names().isEmpty());

		file("crash_a.trace", 10);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the next start leaves the trace in place.
		shadowOf(cm).setActiveNetworkInfo(null);
		nextStart();
		assertEquals(new TreeSet<>(List.of("crash_a.trace")), names());

		shadowOf(cm).setActiveNetworkInfo(network);
		AtomicInteger asked = new AtomicInteger();
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			// An answer whose res is 1004 is not taken as success, so nothing is deleted.
			byte[] reply = "{\"res\":\"1004\",\"msg\":\"请求过于频繁\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
			asked.incrementAndGet();
		});
		other.start();
		System.setProperty("api.server", "http://127.0.0.1:" + other.getAddress().getPort());
		nextStart();
		waitFor(() -> asked.get() == 1);
		Thread.sleep(500); // the reply reaches the handler through the main looper
		waitFor(() -> true);
		other.stop(0);
		assertEquals(2, names().size()); // the trace and the zip made of it
		assertTrue(names().contains("crash_a.trace"));
	}
}
