package com.dalralio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Starts the app under Robolectric, its host here, as Android would: makes the Application the manifest names,
 * launches the launcher activity (or, given a PDF path, the activity that views PDF files), runs the main looper
 * and prints the visible view tree. The device's storage is /storage/sdcard0 and its network reaches the stand-in
 * servers (see Device). Arguments: [model=DEVICE_MODEL] [PDF_PATH].
 */
public class Start {
	public static void main(String[] args) {
		// the test runs in Robolectric's own class loader, with its own copy of this class: arguments go as properties
		for (String arg : args) {
			if (arg.startsWith("model=")) {
				System.setProperty("start.model", arg.substring(6));
			} else if (!arg.isEmpty()) {
				System.setProperty("start.pdf", new File(arg).getAbsolutePath());
			}
		}
		Result result = new JUnitCore().run(Run.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@LazyApplication(LazyApplication.LazyLoad.ON)
	public static class Run {
		@Test
		public void start() throws Exception {
			String model = System.getProperty("start.model");
			String pdfPath = System.getProperty("start.pdf");
			if (model != null) {
				ShadowBuild.setModel(model);
			}
			Device.mountStorage(false);
			Device.connect();
			android.content.Context app = RuntimeEnvironment.getApplication();
			System.out.println("application: " + app.getClass().getName() + ", model: " + android.os.Build.MODEL);
			Intent intent;
			if (pdfPath != null) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(pdfPath)), "application/pdf");
			} else {
				intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			}
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			intent.setClassName(app, info.activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			ShadowLooper.idleMainLooper();
			System.out.println("activity: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView(), "");
		}
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
