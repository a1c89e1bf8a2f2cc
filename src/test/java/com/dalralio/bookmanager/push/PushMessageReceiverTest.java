/*
 * Starts the main screen with a storage card and a connection, then checks three results of that
 * start: the push tags, the bind reply, and a pushed message. The receiver forwards each push
 * answer as a started activity intent, so the test takes each intent from the application's
 * started activities and hands it to the controller with newIntent. The bind reply must leave its
 * ids in the default preferences, and the message must show in an alert dialog. Finally the test
 * reads the activity's wxApi handle and checks that it can send a text request once a WeChat
 * package is installed.
 */
package com.dalralio.bookmanager.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.baidu.android.pushservice.c_2;
import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.view.Shelf;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The push service's answers, handed by its receiver to the main screen: the bind result at start
 * and the messages; and the WeChat registration at start.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

	@Test
	public void bindResultAndMessagesReachTheMainScreen() throws Exception {
		Shelf.card();
		Device.connect();
		Shelf main = Shelf.start();
		Application app = (Application) Shelf.context();
		// The expected tags are the device model, the brand and the localized not-own-machine
		// string, in that order.
		assertEquals(Arrays.asList(Build.MODEL, Build.BRAND, app.getString(R.string.push_tag_not_own_machine)), c_2.tags);
		// the push service answered the bind of the start
		Intent response = shadowOf(app).getNextStartedActivity();
		// The first activity started after the launch must be the bind reply, so its action is
		// checked before the intent is handed on.
		assertEquals("bccsclient.action.RESPONSE", response.getAction());
		main.controller.newIntent(response);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Each of the three keys must hold a non-empty value after newIntent; the empty default
		// makes a missing key fail the test.
		for (String key : new String[] { "appid", "channel_id", "user_id" }) {
			assertFalse(key, prefs.getString(key, "").isEmpty());
		}
		// a message is shown
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", "{\"title\":\"New books\"}"));
		// Idling the main looper delivers the broadcast, and the resulting started intent is
		// passed to the controller in the same way as the bind reply.
		ShadowLooper.idleMainLooper();
		main.controller.newIntent(shadowOf(app).getNextStartedActivity());
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		// The dialog shows the JSON with a space after the colon, so it matches this string and
		// not the raw message_string that was sent.
		assertTrue(message.getText().toString(), message.getText().toString().contains("\"title\": \"New books\""));
		// registered with WeChat at start: its handle hands requests on to the WeChat app
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// The handle is read from the wxApi field by reflection, and its sendReq is only checked
		// after a package named com.tencent.mm is installed.
		shadowOf(app.getPackageManager()).installPackage(weixin);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = new WXMediaMessage(new WXTextObject("New books"));
		assertTrue(((IWXAPI) ReflectionHelpers.getField(main.controller.get(), "wxApi")).sendReq(req));
		// Runs the activity through pause, stop and destroy so that the test ends without a live
		// screen.
		main.controller.pause().stop().destroy();
	}
}
