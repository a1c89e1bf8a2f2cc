/*
 * Checks that StatisticsReporter sends one report per arming. With enabled set to true, two calls
 * to reportStatistics() must leave the server holding a single report, and arming again yields a
 * second one. The report carries the book name and reading counter written to the default shared
 * preferences beforehand, fixed software and model fields, and a device code.
 */
package com.dalralio.bookstore.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookstore.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StatisticsReporterTest {

	@Test
	public void oneReportIsSentPerArmingWithTheReadingDetails() throws Exception {
		MainActivity activity = Store.open();
		// commit() writes the values at once, so they are stored before the first report is built.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("book_name", "Tech Monthly 2024-04-01")
				.putInt("TM2", 7).commit();
		// as the reader arms it on opening a book and reports when the ad page is laid out
		StatisticsReporter.enabled = true;
		StatisticsReporter.reportStatistics();
		StatisticsReporter.reportStatistics();
		Store.until(() -> Store.server.statistics.size() == 1);
		Map<String, String> report = Store.server.statistics.get(0);
		assertEquals("SmartQPDFReader", report.get("Software"));
		assertEquals("T20", report.get("BuildModel"));
		assertEquals("Tech Monthly 2024-04-01", report.get("mzname"));
		// The 7 stored under TM2 shows up as the third semicolon-ended field, and every other
		// field is 0.
		assertEquals("0;0;7;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;", report.get("TimeRecount"));
		assertTrue(report.containsKey("devicecode"));

		// Re-arming is what allows the third call to send; the count must reach exactly 2.
		StatisticsReporter.enabled = true;
		StatisticsReporter.reportStatistics();
		Store.until(() -> Store.server.statistics.size() == 2);
	}
}
