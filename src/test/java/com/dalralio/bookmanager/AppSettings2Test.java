/*
 * Checks how the device decides the app's edition. With the model set to T20 before the lazily
 * created Application starts, the app runs as the low-end, non-public edition, and the second
 * value of getMaxRunAndWait is 1. isBlacklistedModel accepts listed models despite case or a
 * leading space, but rejects T200. It also accepts a model once the device brand is set.
 */
package com.dalralio.bookmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralio.pdfreader.PdfReaderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppSettings2Test {
	@Test
	public void theOwnDeviceModelStartsTheOwnDeviceEdition() {
		ShadowBuild.setModel("T20");
		// LazyApplication defers creating the Application until here, so its startup sees the
		// model set above.
		RuntimeEnvironment.getApplication();
		assertEquals(PdfReaderApplication.TYPE_LOW_END, PdfReaderApplication.deviceType);
		assertFalse(AppSettings2.publicVersion);
		assertEquals(1, AppSettings2.getMaxRunAndWait(RuntimeEnvironment.getApplication())[1]);
	}

	@Test
	public void ownDevicesAreKnownByBrandOrModel() {
		assertFalse(AppSettings2.isBlacklistedModel("robolectric"));
		assertFalse(AppSettings2.isBlacklistedModel("T200"));
		assertTrue(AppSettings2.isBlacklistedModel(" t20"));
		assertTrue(AppSettings2.isBlacklistedModel("SmartQ V7"));
		assertTrue(AppSettings2.isBlacklistedModel("Full AOSP on Panda"));
		// With the brand set to Tangoo, the model G22 is accepted too, so the check also looks at
		// the device brand.
		ShadowBuild.setBrand("Tangoo");
		ShadowBuild.setModel("G22");
		assertTrue(AppSettings2.isBlacklistedModel("G22"));
	}
}
