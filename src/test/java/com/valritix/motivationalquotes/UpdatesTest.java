/*
 * Tests the update check and the updates dialog against the replacement server on port 8080.
 * startServer, which QuoteOfTheDayTest also uses, clears the recorded tweets before starting it.
 */
package com.valritix.motivationalquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
	static HttpServer server;
	Start host = new Start();

	static void startServer() throws Exception {
		ReplacementServer.statuses.clear();
		server = ReplacementServer.start(8080);
	}

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void checkUpdatesIsTrueOnlyWithNewEntries() {
		CheckUpdatesService service = Robolectric.buildService(CheckUpdatesService.class).get();
		// The server has quotes newer than 7, so the check is true; above author 6 and quote 10 it
		// has nothing, so the check is false.
		assertTrue(service.checkUpdates("http://localhost:8080/site/get_updates/6/7"));
		assertFalse(service.checkUpdates("http://localhost:8080/site/get_updates/6/10"));
		// With the server stopped, the fetch fails, and that also counts as no update.
		server.stop(0);
		assertFalse(service.checkUpdates("http://localhost:8080/site/get_updates/5/7"));
	}

	@Test
	public void yesStoresTheNewAuthorsAndQuotesAndTheNextStartFindsNothingNew() throws Exception {
		host.step("launch");
		// The bundled database is behind the server, so a launch puts the updates dialog on top.
		assertTrue(host.top() instanceof UpdatesDialogActivity);
		host.step("tap Yes");
		// After Yes, a fresh launch goes straight to the authors list, which now holds the new
		// authors and counts.
		host.step("launch");
		assertTrue(host.top() instanceof AuthorsActivity);
		assertEquals("\n  Benjamin Franklin 2\n  Confucius 1\n  Henry David Thoreau 2\n  Marcus Aurelius 2\n"
				+ "  Ralph Waldo Emerson 1\n  Seneca 2\n", Start.texts(((AuthorsActivity) host.top()).list));
	}

	@Test
	public void noStoresNothing() throws Exception {
		host.step("launch");
		host.step("tap No");
		assertEquals(ScreensTest.ALL, Start.texts(((AuthorsActivity) host.top()).list));
		host.step("launch");
		assertTrue(host.top() instanceof UpdatesDialogActivity);
	}
}
