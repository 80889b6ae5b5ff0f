/*
 * Exercises StorageManager and SysUtils against Robolectric's shadowed external storage, and the
 * removal broadcasts StorageManager reacts to. Before each test, storage is set to mounted, the
 * application singleton is rebuilt around the test app, and a small amount of free space is
 * registered. Tests then switch the storage state, send media intents through broadcast, which
 * also drains the main looper, and count SdcardRemovedEvents on the default EventBus. The lock
 * test reads the private rLock field to check that a card change does not leave it held.
 */
package bf.cloud.android.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import bf.cloud.android.events.SdcardRemovedEvent;
import bf.cloud.android.models.JFile;
import bf.cloud.android.modules.exceptions.StorageException;
import bf.cloud.android.utils.SysUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

	private Application app;
	private StorageManager storage;
	private File data;

	@Before
	public void initSdk() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// The singleton must be recreated and given the app before StorageManager.getInstance and
		// any preferences call use it.
		BFYunApplication.createInstance();
		BFYunApplication.getInstance().setApp(app);
		storage = StorageManager.getInstance();
		data = app.getExternalFilesDir(null);
		// 1000 free blocks of 4096 bytes: room for small files, far below THRESHOLD
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
	}

	@Test
	public void getFileForWriteMakesParentFoldersUnderDataPath() {
		JFile jFile = storage.getFileForWrite(true, "a/b/c.dat", false);
		assertTrue(jFile.exists());
		assertEquals(new File(data, "a/b/c.dat"), jFile.getFile());
		assertTrue(new File(data, "a/b").isDirectory());
		// Only the parent folders are made; the target file itself is left for the caller to
		// create.
		assertFalse(jFile.getFile().exists());
	}

	@Test
	public void getFileForWriteRefusesShortOrMissingStorage() {
		try {
			// The last argument asks for THRESHOLD bytes, which exceeds the roughly 4 MB
			// registered as free, so an exception is expected rather than null.
			storage.getFileForWrite(true, "x.dat", false, -1, true, StorageManager.THRESHOLD);
			fail("threshold above free space");
		} catch (StorageException expected) {
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With the card removed there is no exception, just a null result.
		assertNull(storage.getFileForWrite(true, "x.dat", false));
	}

	@Test
	public void lookupFileFindsExistingFileAndReportsMiss() throws Exception {
		File file = new File(data, "found.txt");
		assertTrue(file.createNewFile());
		JFile hit = storage.lookupFile("found.txt", false);
		assertTrue(hit.exists());
		assertEquals(file, hit.getFile());
		assertFalse(storage.lookupFile("missing.txt", false).exists());
	}

	@Test
	public void sharedPreferencesKeepValue() {
		BFYunApplication.getInstance().getSharedPreferences().edit().putString("k", "v").commit();
		// Rebuilding the singleton shows the value is read back from stored preferences, not from
		// the old instance.
		BFYunApplication.createInstance();
		BFYunApplication.getInstance().setApp(app);
		assertEquals("v", BFYunApplication.getInstance().getSharedPreferences().getString("k", null));
	}

	@Test
	public void storageStationPathIsUnderDataPath() {
		String path = SysUtils.getStorageStationPath();
		assertEquals(new File(data, Const.Path.P2P.getPath()).getPath(), path);
		assertTrue(new File(path).isDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(SysUtils.getStorageStationPath());
	}

	@Test
	public void mediaRemovedPostsEventAndShowsToast() {
		// Nothing in setUp posts an event, so the single event counted comes from the one removal
		// broadcast sent inside removedEvents.
		assertEquals(1, removedEvents());
		assertEquals(app.getString(bf.cloud.android.R.string.sd_unmounted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void writerDuringCardChangeLeavesTheLockForTheNextChange() throws Exception {
		// After the unmount, the writer started below should block instead of getting a file.
		broadcast(Intent.ACTION_MEDIA_UNMOUNTED);
		Thread writer = new Thread(() -> storage.getFileForWrite(true, "w.dat", false));
		writer.start();
		// The loop polls until the writer is in a timed wait or has ended, so the mount broadcast
		// arrives while it is still waiting.
		while (writer.isAlive() && writer.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(5);
		}
		broadcast(Intent.ACTION_MEDIA_MOUNTED);
		writer.join(5000);
		// the next change takes the lock on the main thread: a lock kept by the writer would hang it
		assertFalse(ReflectionHelpers.<ReentrantLock>getField(storage, "rLock").isLocked());

		// A later removal still posts exactly one event after the unmount and mount cycle.
		assertEquals(1, removedEvents());

		// a media scan is a change that ends with the scanner
		broadcast(Intent.ACTION_MEDIA_SCANNER_STARTED);
		broadcast(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		assertFalse(ReflectionHelpers.<ReentrantLock>getField(storage, "rLock").isLocked());
	}

	/** the SdcardRemovedEvents that a card's removal posts */
	private int removedEvents() {
		// The sink is registered only around a single broadcast, so it counts events from that
		// removal alone and none from earlier tests.
		Sink sink = new Sink();
		EventBus.getDefault().register(sink);
		try {
			broadcast(Intent.ACTION_MEDIA_REMOVED);
		} finally {
			EventBus.getDefault().unregister(sink);
		}
		return sink.events.size();
	}

	private void broadcast(String action) {
		// The intent carries a file data Uri like system media broadcasts; the path is otherwise
		// arbitrary.
		app.sendBroadcast(new Intent(action, Uri.parse("file:///storage/sdcard1")));
		// Idling the main looper runs the receivers before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * EventBus finds handlers by public onEvent methods, so the class and its handler stay public.
	 */
	public static class Sink {
		final List<SdcardRemovedEvent> events = new ArrayList<>();

		public void onEvent(SdcardRemovedEvent event) {
			events.add(event);
		}
	}
}
