/*
 * Exercises PageCache on its own, with no activity. setUp gives its render thread a 20-page
 * document and a window of one page on each side, then adds pages 1 to 8, each with a view. cached
 * lists which of pages 1..20 are still held, as a string such as "4 5 6". The display model is a
 * shared setting, so it is set to 0 first and cleared after every test.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cache of rendered pages keeps the pages around the current one and drops the rest. */
@RunWith(RobolectricTestRunner.class)
public class PageCacheTest {
	private PageCache cache;

	@Before
	public void setUp() {
		AppSettings.getSettingInstanse().setmPageDisplayModel(0);
		cache = new PageCache();
		PdfDocument document = new PdfDocument();
		document.setPageCount(20);
		RenderThread renderer = cache.getRenderThread();
		renderer.setDocument(document);
		// One page ahead and one behind the current page.
		renderer.setRange(1, 1);
		for (int i = 1; i <= 8; i++) {
			PdfPage page = new PdfPage();
			page.mNumber = i;
			cache.addPage(page);
			cache.addView(new PdfView());
		}
	}

	@After
	public void tearDown() {
		AppSettings.getSettingInstanse().clear();
	}

	private String cached() {
		StringBuilder pages = new StringBuilder();
		for (int i = 1; i <= 20; i++) {
			if (cache.getPage(i) != null) {
				pages.append(i).append(' ');
			}
		}
		return pages.toString().trim();
	}

	@Test
	public void fetchDropsEveryPageOutsideTheWindow() {
		assertNotNull(cache.fetchPage(5));
		assertEquals("4 5 6", cached());
		assertEquals(5, cache.getCurrentPage());
		// Page 9 was never added, so the fetch returns null, and the cache ends up empty, page 8
		// included.
		assertNull(cache.fetchPage(9));
		assertEquals("", cached());
	}

	@Test
	public void windowShiftsAtTheFirstPage() {
		// Page 1 has no page behind it, so the window becomes 1, 2, 3.
		cache.fetchPage(1);
		assertEquals("1 2 3", cached());
	}

	@Test
	public void pairDisplayKeepsOneMorePageBehind() {
		// Model 1, pair display, keeps one more page behind: 3 to 6 around page 5.
		AppSettings.getSettingInstanse().setmPageDisplayModel(1);
		cache.fetchPage(5);
		assertEquals("3 4 5 6", cached());
	}

	@Test
	public void viewsStayWithTheirPages() {
		// The view is taken before the fetch. The same object comes back after it, because page 6
		// stays inside the window.
		PdfView six = cache.getViewForPage(6);
		cache.fetchPage(5);
		assertSame(six, cache.getViewForPage(6));
	}

	@Test
	public void pageKeptForZoomIsHiddenFromFetch() {
		// Page 3 is kept alone and reserved. It counts as no unused page, is not usable, and fetch
		// returns null for it; releasing it empties the cache.
		cache.keepOnlyPage(3);
		assertEquals("3", cached());
		assertEquals(0, cache.countUnusedPages());
		assertFalse(cache.hasUsablePage(3));
		assertNull(cache.fetchPage(3));
		cache.releaseZoomPage(3);
		assertEquals("", cached());
	}
}
