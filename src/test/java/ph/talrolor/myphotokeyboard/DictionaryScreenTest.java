/*
 * Robolectric tests of DictionaryActivity: setUp points AppSettings.filesPath at the test app's
 * files folder and writes an English.txt there, and each test sets a JVM-wide HTTP proxy so the
 * screen's requests reach a local stub server, or nothing. The resulting list and download are
 * checked through the ListView's adapter and the activity's dictionaries field.
 */
package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.adapter.DictionaryItem;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.ContentServer;

/** The Dictionaries screen lists local and served dictionaries and downloads one. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DictionaryScreenTest {

	HttpServer server;
	File folder;

	@Before
	public void setUp() throws IOException {
		// Set before any activity is built, so the screen finds its local dictionaries in this
		// folder.
		AppSettings.filesPath = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		folder = new File(AppSettings.filesPath, "dictionaries");
		folder.mkdirs();
		FileWriter english = new FileWriter(new File(folder, "English.txt"));
		// Two words are enough; the tests check only the file's name and presence.
		english.write("hello\nhelp\n");
		english.close();
	}

	@After
	public void tearDown() {
		// The proxy properties are global to the JVM, so they are cleared after each test; left
		// set, a later test's connections would go to a stopped server.
		if (server != null)
			ContentServer.stop(server);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s, so background
		// work can finish and post its results; the last idle runs anything posted after the
		// condition turned true. On timeout the loop just ends and the assertions that follow
		// fail.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsLocalAndServedDictionariesAndDownloadsOne() throws Exception {
		server = ContentServer.start(0, new File("stubs/data"));
		// The stub server's actual port is read back from its address and becomes the proxy port.
		proxyTo(server.getAddress().getPort());
		final DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
		// Three entries are expected, the local English and the served ones; only the first two
		// are checked by name.
		waitFor(() -> activity.dictionaries.size() == 3);
		ListView list = activity.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		assertEquals("English", ((DictionaryItem) adapter.getItem(0)).name);
		assertTrue(((DictionaryItem) adapter.getItem(0)).available);
		assertEquals("French", ((DictionaryItem) adapter.getItem(1)).name);
		assertFalse(((DictionaryItem) adapter.getItem(1)).available);

		// tap French: it downloads into the dictionaries folder and is marked available
		adapter.getView(1, null, list).findViewById(R.id.llm).performClick();
		// The download runs off the test thread, so the item's available flag is polled until it
		// flips.
		waitFor(() -> activity.dictionaries.get(1).available);
		assertTrue(activity.dictionaries.get(1).available);
		assertTrue(new File(folder, "French.txt").length() > 0);
	}

	@Test
	public void withoutNetworkTheLocalListStillShows() throws Exception {
		// Connections to this port are refused, so fetching the served list fails and only the
		// local file should show.
		proxyTo(1); // nothing listens there
		final DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
		// A fixed wait, since a failed request leaves no state change to poll for.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("English", ((DictionaryItem) list.getAdapter().getItem(0)).name);
	}
}
