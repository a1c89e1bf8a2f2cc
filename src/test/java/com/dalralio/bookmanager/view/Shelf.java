package com.dalralio.bookmanager.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.BooksDBProvider;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.active.ActiveStateListener;
import com.dalralio.bookmanager.active.NamedTask;
import com.dalralio.bookmanager.active.RefreshType;
import com.dalralio.bookmanager.active.StorageCoverManager;
import com.dalralio.bookmanager.active.TaskDispatcher;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookmanager.config.ConfigManager;
import com.dalralio.bookmanager.netdisk.NetDiskPage;
import com.dalralio.bookmanager.netdisk.NetDiskSession;
import com.dalralio.bookmanager.preview.CoverLoader;
import com.dalralio.pdfreader.PdfReaderApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main screen as the launcher starts it, on a freshly mounted storage card, for the shelf's
 * tests: books on the card, the shelf page, and waiting until the app's queue and looper are idle.
 */
public final class Shelf {
	public static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
			+ "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
			+ "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final BookShelfView view;
	private TaskDispatcher queue;

	private Shelf(ActivityController<MainActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
		this.view = first(activity.getWindow().getDecorView(), BookShelfView.class);
	}

	/** Empties the storage card, the only one, and forgets what an earlier start left in the app's singletons. */
	public static File card() {
		ActivationManager.destroy();
		StorageCoverManager.clearInstance();
		// The cover loader's worker thread ends with the test that started it.
		for (Class<?> type : new Class<?>[] { ConfigManager.class, NetDiskPage.class, CoverLoader.class }) {
			try {
				Field field = type.getDeclaredField("instance");
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		AppSettings2.moveTipShown = false;
		NetDiskSession.setLoggedIn(false);
		// The app's start gives the reader's handler to the books' download reports.
		PdfReaderApplication.setHandler(null);
		// Background tasks run at once on the thread that starts them; their results still go
		// through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The card is the device's only storage.
		File[] roots = Device.STORAGE.getParentFile().listFiles();
		for (int i = 0; roots != null && i < roots.length; i++) {
			Device.delete(roots[i]);
		}
		return Device.mountStorage(true);
	}

	/** Writes a small valid PDF file at the path under the card. */
	public static File pdf(String path) throws IOException {
		File file = new File(Device.STORAGE, path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(PDF.getBytes("ISO-8859-1"));
		}
		return file;
	}

	/** Puts the file on the shelf as the import does: a row in the book database. */
	public static Uri shelve(File file) {
		ContentValues values = new ContentValues();
		values.put("_oldrecord", 0);
		values.put("_abspath", file.getAbsolutePath());
		values.put("_timestamp", file.lastModified());
		values.put("_lenth", file.length());
		return context().getContentResolver().insert(BooksDBProvider.CONTENT_URI, values);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity and waits until the shelf has loaded. */
	public static Shelf start() {
		Context app = context();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Shelf shelf = new Shelf(Robolectric.buildActivity(MainActivity.class, intent).setup());
		ActivationManager.getInstance().registerListener(new ActiveStateListener() {
			@Override
			public void onDispatcherChanged(TaskDispatcher dispatcher) {
				shelf.queue = dispatcher;
			}

			@Override
			public void onMountStateChanged(ActiveEvent event) {
			}
		});
		shelf.settle();
		return shelf;
	}

	/** Runs the main looper and the app's task queue until neither has work left. */
	public void settle() {
		for (int round = 0; round < 50; round++) {
			ShadowLooper.idleMainLooper();
			CountDownLatch done = new CountDownLatch(1);
			NamedTask mark = new NamedTask() {
				@Override
				public void run() {
					done.countDown();
				}

				@Override
				public String getTaskName() {
					return "settle";
				}
			};
			long end = System.currentTimeMillis() + 20000;
			try {
				do {
					// a task queued with ClearOther drops the mark, so it is queued again
					queue.enqueue(mark, RefreshType.AtLast);
					if (System.currentTimeMillis() > end) {
						throw new AssertionError("the task queue is stuck");
					}
				} while (!done.await(1, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			if (ShadowLooper.shadowMainLooper().isIdle()) {
				return;
			}
		}
	}

	public <T extends View> T find(int id) {
		return view.findViewById(id);
	}

	public void click(int id) {
		find(id).performClick();
		settle();
	}

	/** The first view of the type under root, depth first. */
	public static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown views with the id under root, depth first. */
	public static List<View> all(View root, int id) {
		List<View> views = new ArrayList<View>();
		if (root.getVisibility() != View.VISIBLE) {
			return views;
		}
		if (root.getId() == id) {
			views.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views.addAll(all(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return views;
	}

	/** The shelf's book with the name, as the tap area of its cell. */
	public View book(String name) {
		for (View cell : all(find(R.id.shelf_books_list), R.id.item_layoutoffser)) {
			View parent = (View) cell.getParent();
			TextView label = parent.findViewById(R.id.book_name);
			if (label != null && name.contentEquals(label.getText())) {
				return cell;
			}
		}
		throw new AssertionError("no book " + name + " in " + texts(view));
	}

	/** The category list's row with the text. */
	public View category(String name) {
		ListView list = find(R.id.shelf_category_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.contentEquals(((TextView) list.getChildAt(i)).getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no category " + name + " in " + texts(list));
	}

	/** The texts shown under the view, depth first, of visible views only. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
