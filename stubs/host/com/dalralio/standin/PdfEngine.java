// Stand-in for the reader's native PDF engine (libpdfrender), doing its work with PDFBox: it opens one document at a
// time, lays pages out at the matrix the reader gives and keeps their pixels, finds text, selects words and lines,
// reads the outline and reads and writes annotations.
package com.dalralio.standin;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dalralio.pdfreader.SearchAction;
import com.dalralio.pdfreader.comment.CmtEle;
import com.dalralio.pdfreader.comment.CmtHighLight;
import com.dalralio.pdfreader.comment.CmtPage;
import com.dalralio.pdfreader.comment.CmtPopText;
import com.dalralio.pdfreader.comment.CmtText;
import com.dalralio.pdfreader.comment.Comment;
import com.dalralio.pdfreader.contents.ContentsItem;
import com.dalralio.pdfreader.exception.PageLoadException;
import com.dalralio.pdfreader.exception.PageRenderException;
import com.dalralio.pdfreader.exception.PasswordNeededException;
import com.dalralio.pdfreader.exception.WrongPasswordException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationStrikeout;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationUnderline;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The ShadowPdf* classes beside it hand the reader's native calls here, and this class calls back into
 * the reader the way the library does through JNI.
 *
 * Coordinates: "box units" are PDF user space moved so that the page's crop box starts at 0, 0
 * (y up); the reader's comment model uses page units from the top-left corner of that box (y
 * down); a laid-out page has view pixels from its top-left corner.
 */
public final class PdfEngine {
	private static final Object LOCK = new Object();
	private static PDDocument document;
	private static PDFRenderer renderer;
	private static File file;
	private static long nextHandle = 1;
	private static final Map<Long, Page> pages = new HashMap<Long, Page>();
	/** The last layout of each page number that was laid out for the screen. */
	private static final Map<Integer, Page> shown = new HashMap<Integer, Page>();
	private static final Map<Integer, List<Glyph>> texts = new HashMap<Integer, List<Glyph>>();
	private static int selectPage;
	private static int selectStart = -1;
	private static int selectEnd = -1;
	private static volatile int searchRun;
	private static String searchKey;

	private PdfEngine() {
	}

	/** One open page: its displayed box and, once laid out, its view pixels. */
	static final class Page {
		final int number;
		final float width;
		final float height;
		final float[] box;
		AffineTransform toView;
		float scale;
		int viewWidth;
		int viewHeight;
		int[] pixels;

		Page(int number, float width, float height, float[] box) {
			this.number = number;
			this.width = width;
			this.height = height;
			this.box = box;
		}
	}

	/** One character of a page, with its box in box units and its text line. */
	static final class Glyph {
		final String text;
		final Rectangle2D box;
		final int line;

		Glyph(String text, Rectangle2D box, int line) {
			this.text = text;
			this.box = box;
			this.line = line;
		}
	}

	// ---- document ----

	static long open(Object pdfDocument, String path, String password) {
		synchronized (LOCK) {
			close();
			try {
				document = Loader.loadPDF(new File(path), password == null ? "" : password);
			} catch (InvalidPasswordException e) {
				if (password == null || password.length() == 0) {
					throw new PasswordNeededException(path);
				}
				throw new WrongPasswordException(path);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			file = new File(path);
			renderer = new PDFRenderer(document);
			// The reader draws the annotations it knows itself, over the page.
			renderer.setAnnotationsFilter(a -> !isComment(a));
			call(pdfDocument, "setPageCount", document.getNumberOfPages());
			return nextHandle++;
		}
	}

	static void close() {
		synchronized (LOCK) {
			if (document != null) {
				try {
					document.close();
				} catch (IOException e) {
				}
			}
			document = null;
			renderer = null;
			pages.clear();
			shown.clear();
			texts.clear();
			selectStart = -1;
			searchRun++;
		}
	}

	static int encryptType() {
		synchronized (LOCK) {
			return document != null && document.isEncrypted() ? 1 : 0;
		}
	}

	/** Appends the outline depth first: ContentsItem(id, title, has children, level, page, 0, false). */
	static void loadOutline(ArrayList list) {
		synchronized (LOCK) {
			PDDocumentOutline outline = document == null ? null : document.getDocumentCatalog().getDocumentOutline();
			if (outline != null) {
				addOutline(outline.children(), 0, list);
			}
		}
	}

	private static void addOutline(Iterable<PDOutlineItem> items, int level, ArrayList list) {
		for (PDOutlineItem item : items) {
			int pageNo = 0;
			try {
				PDPage page = item.findDestinationPage(document);
				pageNo = page == null ? 0 : document.getPages().indexOf(page) + 1;
			} catch (IOException e) {
			}
			list.add(new ContentsItem(list.size(), item.getTitle(), item.hasChildren(), level, pageNo, 0, false));
			addOutline(item.children(), level + 1, list);
		}
	}

	// ---- pages ----

	/**
	 * Opens page pageNo (1-based), crops it for the crop status (0 none, 1 auto by the content
	 * fractions left, top, right, bottom, 2 manual by left, right, top, 3 zoom by left, right, top,
	 * bottom, all fractions of the page) and writes the displayed box into mediaBox.
	 */
	static long openPage(float[] mediaBox, int pageNo, int status, float[] manual, float[] zoom, float[] auto,
			Object pdfPage) {
		synchronized (LOCK) {
			if (document == null || pageNo < 1 || pageNo > document.getNumberOfPages()) {
				throw new PageLoadException("no page " + pageNo);
			}
			PDPage pdPage = document.getPage(pageNo - 1);
			PDRectangle crop = pdPage.getCropBox();
			float w = crop.getWidth();
			float h = crop.getHeight();
			float[] f = { 0, 0, 1, 1 };
			if (status == 1 && auto[2] > 0 && auto[3] > 0) {
				f = new float[] { auto[0], auto[1], auto[2], auto[3] };
			} else if (status == 2 && manual[1] > 0) {
				f = new float[] { manual[0], manual[2], manual[1], 1 };
			} else if (status == 3 && zoom[1] > 0 && zoom[3] > 0) {
				f = new float[] { zoom[0], zoom[2], zoom[1], zoom[3] };
			}
			for (int i = 0; i < 4; i++) {
				f[i] = Math.max(0, Math.min(1, f[i]));
			}
			if (f[0] >= f[2] || f[1] >= f[3]) {
				f = new float[] { 0, 0, 1, 1 };
			}
			float[] box = { f[0] * w, h - f[3] * h, f[2] * w, h - f[1] * h };
			System.arraycopy(box, 0, mediaBox, 0, 4);
			setField(pdfPage, "mRotate", pdPage.getRotation());
			setField(pdfPage, "mNeedCrop", status != 0);
			call(pdfPage, "setOriginHeight", h);
			try {
				for (PDAnnotation annotation : pdPage.getAnnotations()) {
					int target = annotation instanceof PDAnnotationLink ? linkTarget((PDAnnotationLink) annotation) : 0;
					if (target > 0) {
						PDRectangle r = annotation.getRectangle();
						call(pdfPage, "addAnnotLink", 0, target, r.getLowerLeftX() - crop.getLowerLeftX(),
								r.getUpperRightY() - crop.getLowerLeftY(), r.getUpperRightX() - crop.getLowerLeftX(),
								r.getLowerLeftY() - crop.getLowerLeftY(), (int) h);
					}
				}
			} catch (IOException e) {
				throw new PageLoadException(e.toString());
			}
			long handle = nextHandle++;
			pages.put(handle, new Page(pageNo, w, h, box));
			return handle;
		}
	}

	private static int linkTarget(PDAnnotationLink link) throws IOException {
		PDDestination destination = link.getDestination();
		PDAction action = link.getAction();
		if (destination == null && action instanceof PDActionGoTo) {
			destination = ((PDActionGoTo) action).getDestination();
		}
		if (destination instanceof PDNamedDestination) {
			destination = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
		}
		if (destination instanceof PDPageDestination) {
			PDPageDestination pageDestination = (PDPageDestination) destination;
			return pageDestination.getPage() != null ? document.getPages().indexOf(pageDestination.getPage()) + 1
					: pageDestination.getPageNumber() + 1;
		}
		return 0;
	}

	static void freePixels(long handle) {
		synchronized (LOCK) {
			Page page = pages.get(handle);
			if (page != null) {
				page.pixels = null;
			}
		}
	}

	static void closePage(long handle) {
		synchronized (LOCK) {
			Page page = pages.remove(handle);
			if (page != null && shown.get(page.number) == page) {
				shown.remove(page.number);
			}
		}
	}

	/**
	 * Lays the page out at the matrix a, b, c, d, e, f (box units to pixels: the reader's flip,
	 * rotation and scale), moved so that the displayed box starts at 0, 0, and renders it. With
	 * measure set, tileBounds gets the box of the page's non-blank pixels.
	 */
	static void createView(long handle, int pageNo, int[] drawBounds, float[] ctm, int adPageNo, String adImage,
			boolean measure, int[] tileBounds) {
		synchronized (LOCK) {
			Page page = pages.get(handle);
			if (page == null || renderer == null) {
				throw new PageRenderException("page not open");
			}
			AffineTransform toView = new AffineTransform(ctm[0], ctm[1], ctm[2], ctm[3], ctm[4], ctm[5]);
			float[] box = page.box;
			Rectangle2D bounds = toView.createTransformedShape(
					new Rectangle2D.Float(box[0], box[1], box[2] - box[0], box[3] - box[1])).getBounds2D();
			toView.preConcatenate(AffineTransform.getTranslateInstance(-bounds.getX(), -bounds.getY()));
			int w = Math.max(1, (int) Math.round(bounds.getWidth()));
			int h = Math.max(1, (int) Math.round(bounds.getHeight()));
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			try {
				g.setBackground(Color.WHITE);
				g.clearRect(0, 0, w, h);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// PDFBox draws from the top-left of the crop box, y down, after turning the page by
				// its rotation; both are undone here, so the reader's matrix alone places the page.
				AffineTransform t = new AffineTransform(toView);
				t.concatenate(new AffineTransform(1, 0, 0, -1, 0, page.height));
				int rotation = document.getPage(pageNo - 1).getRotation();
				if (rotation % 360 != 0) {
					AffineTransform turn = AffineTransform.getTranslateInstance(
							rotation == 90 ? page.height : rotation == 180 ? page.width : 0,
							rotation == 270 ? page.width : rotation == 180 ? page.height : 0);
					turn.rotate(Math.toRadians(rotation));
					t.concatenate(turn.createInverse());
				}
				g.setTransform(t);
				renderer.renderPageToGraphics(pageNo - 1, g, 1, 1);
				if (pageNo == adPageNo && adImage != null && new File(adImage).exists()) {
					g.setTransform(new AffineTransform());
					g.drawImage(ImageIO.read(new File(adImage)), 0, 0, w, h, null);
				}
			} catch (Exception e) {
				throw new PageRenderException(e.toString());
			} finally {
				g.dispose();
			}
			page.toView = toView;
			page.scale = (float) Math.hypot(ctm[0], ctm[1]);
			page.viewWidth = w;
			page.viewHeight = h;
			page.pixels = image.getRGB(0, 0, w, h, null, 0, w);
			drawBounds[0] = 0;
			drawBounds[1] = 0;
			drawBounds[2] = w;
			drawBounds[3] = h;
			if (measure) {
				contentBounds(page, tileBounds);
			} else {
				shown.put(pageNo, page);
			}
		}
	}

	private static void contentBounds(Page page, int[] out) {
		int left = page.viewWidth;
		int top = page.viewHeight;
		int right = -1;
		int bottom = -1;
		for (int y = 0; y < page.viewHeight; y++) {
			for (int x = 0; x < page.viewWidth; x++) {
				int c = page.pixels[y * page.viewWidth + x];
				if (((c >> 16) & 0xFF) < 0xF0 || ((c >> 8) & 0xFF) < 0xF0 || (c & 0xFF) < 0xF0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) {
			out[0] = 0;
			out[1] = 0;
			out[2] = page.viewWidth;
			out[3] = page.viewHeight;
		} else {
			out[0] = left;
			out[1] = top;
			out[2] = right + 1;
			out[3] = bottom + 1;
		}
	}

	/**
	 * Paints the laid-out pages side by side into the bitmap, scrolled by offX, offY; content
	 * narrower or lower than the bitmap is centred, as the comment layer expects.
	 */
	static void paint(long[] handles, Bitmap bitmap, int offX, int offY) {
		synchronized (LOCK) {
			int width = 0;
			int height = 0;
			for (long handle : handles) {
				Page page = pages.get(handle);
				if (page != null && page.pixels != null) {
					width += page.viewWidth;
					height = Math.max(height, page.viewHeight);
				}
			}
			int x = (width < bitmap.getWidth() ? (bitmap.getWidth() - width) / 2 : 0) - offX;
			int y = (height < bitmap.getHeight() ? (bitmap.getHeight() - height) / 2 : 0) - offY;
			for (long handle : handles) {
				Page page = pages.get(handle);
				if (page != null && page.pixels != null) {
					blit(page, bitmap, x, y, bitmap.getWidth(), bitmap.getHeight());
					x += page.viewWidth;
				}
			}
		}
	}

	/** Paints the rectangle left, top, right, bottom of the laid-out page at the bitmap's origin. */
	static void paintPart(long handle, Bitmap bitmap, int[] rect) {
		synchronized (LOCK) {
			Page page = pages.get(handle);
			if (page != null && page.pixels != null) {
				blit(page, bitmap, -rect[0], -rect[1], rect[2] - rect[0], rect[3] - rect[1]);
			}
		}
	}

	private static void blit(Page page, Bitmap bitmap, int x, int y, int maxWidth, int maxHeight) {
		int srcX = Math.max(0, -x);
		int srcY = Math.max(0, -y);
		int dstX = Math.max(0, x);
		int dstY = Math.max(0, y);
		int w = Math.min(Math.min(page.viewWidth - srcX, bitmap.getWidth() - dstX), maxWidth);
		int h = Math.min(Math.min(page.viewHeight - srcY, bitmap.getHeight() - dstY), maxHeight);
		if (w > 0 && h > 0) {
			bitmap.setPixels(page.pixels, srcY * page.viewWidth + srcX, page.viewWidth, dstX, dstY, w, h);
		}
	}

	/** Recolours the page: black becomes the ink colour, white the paper colour, grays between. */
	static void invertColors(long handle, int ink, int paper) {
		synchronized (LOCK) {
			Page page = pages.get(handle);
			if (page == null || page.pixels == null) {
				return;
			}
			int[] p = page.pixels;
			for (int i = 0; i < p.length; i++) {
				int c = p[i];
				int level = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
				p[i] = 0xFF000000 | mix(ink >> 16, paper >> 16, level) << 16 | mix(ink >> 8, paper >> 8, level) << 8
						| mix(ink, paper, level);
			}
		}
	}

	private static int mix(int from, int to, int level) {
		return ((from & 0xFF) * (255 - level) + (to & 0xFF) * level) / 255;
	}

	/** Marks the hits of the last search on the laid-out page by inverting their pixels. */
	static void markSearchHits(long handle) {
		synchronized (LOCK) {
			Page page = pages.get(handle);
			if (page == null || page.pixels == null || searchKey == null || searchKey.length() == 0) {
				return;
			}
			List<Glyph> glyphs = glyphs(page.number);
			String text = flat(glyphs).toLowerCase(Locale.ROOT);
			String key = searchKey.toLowerCase(Locale.ROOT);
			for (int at = text.indexOf(key); at >= 0; at = text.indexOf(key, at + 1)) {
				for (int i = at; i < at + key.length(); i++) {
					Rectangle2D r = page.toView.createTransformedShape(glyphs.get(i).box).getBounds2D();
					for (int y = Math.max(0, (int) r.getMinY()); y < Math.min(page.viewHeight, (int) r.getMaxY()); y++) {
						for (int x = Math.max(0, (int) r.getMinX()); x < Math.min(page.viewWidth, (int) r.getMaxX()); x++) {
							page.pixels[y * page.viewWidth + x] ^= 0x00FFFFFF;
						}
					}
				}
			}
		}
	}

	/** Writes the page, fitted into width by height, as a PNG. */
	static void writeThumbnail(long handle, int width, int height, String path) {
		synchronized (LOCK) {
			Page page = pages.get(handle);
			if (page == null || path == null) {
				throw new PageRenderException("no thumbnail");
			}
			try {
				float scale = Math.min(width / page.width, height / page.height);
				BufferedImage image = renderer.renderImage(page.number - 1, scale);
				ImageIO.write(image, "png", new File(path));
			} catch (IOException e) {
				throw new PageRenderException(e.toString());
			}
		}
	}

	// ---- text ----

	/** The characters of a page in reading order; a space stands between words. */
	private static List<Glyph> glyphs(int pageNo) {
		List<Glyph> glyphs = texts.get(pageNo);
		if (glyphs != null) {
			return glyphs;
		}
		final List<Glyph> found = new ArrayList<Glyph>();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				int line;

				// The text matrix is already moved to the crop box; the height is the font's.
				@Override
				protected void writeString(String text, List<TextPosition> positions) {
					for (TextPosition p : positions) {
						found.add(new Glyph(p.getUnicode(), new Rectangle2D.Float(p.getTextMatrix().getTranslateX(),
								p.getTextMatrix().getTranslateY(), p.getWidthDirAdj(), p.getHeightDir()), line));
					}
				}

				@Override
				protected void writeWordSeparator() {
					if (!found.isEmpty()) {
						Rectangle2D last = found.get(found.size() - 1).box;
						found.add(new Glyph(" ", new Rectangle2D.Double(last.getMaxX(), last.getY(), 0,
								last.getHeight()), line));
					}
				}

				@Override
				protected void writeLineSeparator() {
					line++;
				}
			};
			stripper.setSortByPosition(true);
			stripper.setStartPage(pageNo);
			stripper.setEndPage(pageNo);
			stripper.getText(document);
		} catch (IOException e) {
		}
		texts.put(pageNo, found);
		return found;
	}

	/** The text of characters start..end, a line break between lines. */
	private static String text(List<Glyph> glyphs, int start, int end) {
		StringBuilder text = new StringBuilder();
		for (int i = Math.max(0, start); i <= end && i < glyphs.size(); i++) {
			if (i > start && glyphs.get(i).line != glyphs.get(i - 1).line) {
				text.append('\n');
			}
			text.append(glyphs.get(i).text);
		}
		return text.toString();
	}

	/** The text of a page one character per glyph, so that an index in it is a glyph's. */
	private static String flat(List<Glyph> glyphs) {
		StringBuilder text = new StringBuilder();
		for (Glyph glyph : glyphs) {
			text.append(glyph.text.length() == 1 ? glyph.text : "\u0000");
		}
		return text.toString();
	}

	/**
	 * Searches the pages from startPage on for key, ignoring case, and appends one
	 * ContentsItem(id, text around the hit, false, 0, page, 0, false) per hit; the action hears of
	 * each searched page, of new hits and of the end. A new search or closeSearch stops it.
	 */
	static void search(String key, int startPage, ArrayList list, SearchAction action) {
		int run;
		int count;
		synchronized (LOCK) {
			run = ++searchRun;
			searchKey = key;
			count = document == null ? 0 : document.getNumberOfPages();
		}
		String lower = key.toLowerCase(Locale.ROOT);
		for (int pageNo = Math.max(1, startPage); pageNo <= count && run == searchRun; pageNo++) {
			String text;
			synchronized (LOCK) {
				if (document == null || run != searchRun) {
					break;
				}
				text = flat(glyphs(pageNo));
			}
			boolean found = false;
			String lowerText = text.toLowerCase(Locale.ROOT);
			for (int at = lowerText.indexOf(lower); lower.length() > 0 && at >= 0; at = lowerText.indexOf(lower, at + 1)) {
				String around = text.substring(Math.max(0, at - 20), Math.min(text.length(), at + lower.length() + 20));
				list.add(new ContentsItem(list.size(), around.replace('\u0000', ' '), false, 0, pageNo, 0, false));
				found = true;
			}
			action.processReport();
			if (found) {
				action.refresh();
			}
		}
		if (run == searchRun) {
			action.endSearch();
		}
	}

	static void closeSearch() {
		searchRun++;
	}

	// ---- selection ----

	/**
	 * The character at x, y (page units from the top-left of the displayed box), or with nearest
	 * the one closest to it; -1 if none.
	 */
	private static int glyphAt(Page page, List<Glyph> glyphs, int x, int y, boolean nearest) {
		float vx = x * page.scale;
		float vy = y * page.scale;
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < glyphs.size(); i++) {
			Rectangle2D r = page.toView.createTransformedShape(glyphs.get(i).box).getBounds2D();
			double dx = Math.max(0, Math.max(r.getMinX() - vx, vx - r.getMaxX()));
			double dy = Math.max(0, Math.max(r.getMinY() - vy, vy - r.getMaxY()));
			double distance = dy * 4 + dx;
			boolean blank = glyphs.get(i).text.trim().isEmpty();
			if (distance < bestDistance && (nearest || distance == 0 && !blank)) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}

	/** Selects the word at x, y; returns its first character, or -1 when there is no text there. */
	static int selectWord(int pageNo, int x, int y) {
		synchronized (LOCK) {
			Page page = shown.get(pageNo);
			selectStart = -1;
			if (page == null) {
				return -1;
			}
			List<Glyph> glyphs = glyphs(pageNo);
			int at = glyphAt(page, glyphs, x, y, false);
			if (at < 0) {
				return -1;
			}
			int start = at;
			int end = at;
			while (start > 0 && inWord(glyphs, start - 1, glyphs.get(at).line)) {
				start--;
			}
			while (end + 1 < glyphs.size() && inWord(glyphs, end + 1, glyphs.get(at).line)) {
				end++;
			}
			selectPage = pageNo;
			selectStart = start;
			selectEnd = end;
			return start;
		}
	}

	private static boolean inWord(List<Glyph> glyphs, int i, int line) {
		return glyphs.get(i).line == line && !glyphs.get(i).text.trim().isEmpty();
	}

	/**
	 * Flag 1 reports the selection made by selectWord (x, y are -1) or by a press at x, y; flag 0
	 * selects characters x..y again. Returns 0, or -1 with nothing selected.
	 */
	static int press(int pageNo, Object callback, int x, int y, int flag) {
		synchronized (LOCK) {
			if (flag == 0) {
				selectPage = pageNo;
				selectStart = Math.min(x, y);
				selectEnd = Math.max(x, y);
			} else if (x >= 0 && y >= 0) {
				selectWord(pageNo, x, y);
			}
			return report(callback) ? 0 : -1;
		}
	}

	/** Moves the left or right end of the selection to the character nearest x, y. */
	static void move(int pageNo, int x, int y, boolean left, Object callback) {
		synchronized (LOCK) {
			Page page = shown.get(pageNo);
			if (page == null || selectStart < 0 || pageNo != selectPage) {
				return;
			}
			int at = glyphAt(page, glyphs(pageNo), x, y, true);
			if (at >= 0) {
				if (left) {
					selectStart = Math.min(at, selectEnd);
				} else {
					selectEnd = Math.max(at, selectStart);
				}
			}
			report(callback);
		}
	}

	/**
	 * Calls the reader's drawSelectRegion once per selected line with its rectangle in view
	 * pixels (state 1 with the first character for the first line, 0 for the next), then once with
	 * state -1 and the last character.
	 */
	private static boolean report(Object callback) {
		Page page = shown.get(selectPage);
		if (page == null || selectStart < 0) {
			return false;
		}
		List<Glyph> glyphs = glyphs(selectPage);
		int end = Math.min(selectEnd, glyphs.size() - 1);
		Rectangle2D line = null;
		int state = 1;
		for (int i = selectStart; i <= end + 1; i++) {
			if (line != null && (i > end || glyphs.get(i).line != glyphs.get(i - 1).line)) {
				call(callback, "drawSelectRegion", (int) line.getMinX(), (int) line.getMinY(),
						(int) Math.ceil(line.getMaxX()), (int) Math.ceil(line.getMaxY()), state, selectStart, end);
				state = 0;
				line = null;
			}
			if (i <= end) {
				Rectangle2D r = page.toView.createTransformedShape(glyphs.get(i).box).getBounds2D();
				if (line == null) {
					line = r;
				} else {
					line.add(r);
				}
			}
		}
		call(callback, "drawSelectRegion", 0, 0, 0, 0, -1, selectStart, end);
		return true;
	}

	static void clearSelection() {
		synchronized (LOCK) {
			selectStart = -1;
		}
	}

	/** The selected text, lines joined by line breaks; null with nothing selected. */
	static String selectedText(int pageNo) {
		synchronized (LOCK) {
			if (selectStart < 0 || pageNo != selectPage || document == null) {
				return null;
			}
			return text(glyphs(pageNo), selectStart, selectEnd);
		}
	}

	// ---- annotations ----

	/** The annotation kinds the reader shows and edits itself; the rest are left to the page. */
	private static boolean isComment(PDAnnotation a) {
		return a instanceof PDAnnotationTextMarkup || a instanceof PDAnnotationInk || a instanceof PDAnnotationLine
				|| a instanceof PDAnnotationSquareCircle || a instanceof PDAnnotationFreeText
				|| a instanceof PDAnnotationText || a instanceof PDAnnotationPopup;
	}

	/** Hands every annotation the reader knows to comment.addEle; returns how many. */
	static int readComments(Comment comment) {
		synchronized (LOCK) {
			int count = 0;
			for (int pageNo = 1; document != null && pageNo <= document.getNumberOfPages(); pageNo++) {
				PDPage page = document.getPage(pageNo - 1);
				try {
					for (PDAnnotation annotation : page.getAnnotations()) {
						if (isComment(annotation) && !(annotation instanceof PDAnnotationPopup)) {
							for (CmtEle ele : toElements((PDAnnotationMarkup) annotation, pageNo, page.getCropBox())) {
								ele.mState = CmtEle.STATE_NORMAL;
								comment.addEle(pageNo, ele);
								count++;
							}
						}
					}
				} catch (IOException e) {
				}
			}
			return count;
		}
	}

	private static List<CmtEle> toElements(PDAnnotationMarkup a, int pageNo, PDRectangle crop) {
		List<CmtEle> list = new ArrayList<CmtEle>();
		float h = crop.getHeight();
		float dx = crop.getLowerLeftX();
		float dy = crop.getLowerLeftY();
		PDRectangle r = a.getRectangle();
		int color = color(a.getColor(), a.getConstantOpacity());
		float width = a.getBorderStyle() != null ? a.getBorderStyle().getWidth() : 1;
		if (a instanceof PDAnnotationTextMarkup) {
			CmtHighLight mark = new CmtHighLight(a instanceof PDAnnotationUnderline ? CmtEle.TYPE_UNDERLINE
					: a instanceof PDAnnotationStrikeout ? CmtEle.TYPE_DELETELINE : CmtEle.TYPE_HIGHLIGHT);
			float[] q = ((PDAnnotationTextMarkup) a).getQuadPoints();
			for (int i = 0; q != null && i + 7 < q.length; i += 8) {
				RectF line = new RectF(q[i] - dx, h - (q[i + 1] - dy), q[i] - dx, h - (q[i + 1] - dy));
				for (int j = 2; j < 8; j += 2) {
					line.union(q[i + j] - dx, h - (q[i + j + 1] - dy));
				}
				mark.mRects.add(line);
			}
			// The characters under the mark, so that it can be selected again.
			List<Glyph> glyphs = glyphs(pageNo);
			for (int i = 0; i < glyphs.size(); i++) {
				Rectangle2D g = glyphs.get(i).box;
				for (RectF line : mark.mRects) {
					if (line.contains((float) g.getCenterX(), (float) (h - g.getCenterY()))) {
						mark.mStart = mark.mStart < 0 ? i : mark.mStart;
						mark.mEnd = i;
					}
				}
			}
			list.add(mark);
		} else if (a instanceof PDAnnotationInk) {
			for (float[] path : ((PDAnnotationInk) a).getInkList()) {
				CmtEle pen = new CmtEle(CmtEle.TYPE_PEN);
				for (int i = 0; i + 1 < path.length; i += 2) {
					pen.mPoints.add(new PointF(path[i] - dx, h - (path[i + 1] - dy)));
				}
				list.add(pen);
			}
		} else if (a instanceof PDAnnotationLine) {
			PDAnnotationLine l = (PDAnnotationLine) a;
			String end = l.getEndPointEndingStyle();
			CmtEle line = new CmtEle(end != null && end.contains("Arrow") ? CmtEle.TYPE_ARROW : CmtEle.TYPE_LINE);
			float[] p = l.getLine();
			line.mPoints.add(new PointF(p[0] - dx, h - (p[1] - dy)));
			line.mPoints.add(new PointF(p[2] - dx, h - (p[3] - dy)));
			list.add(line);
		} else if (a instanceof PDAnnotationSquareCircle) {
			CmtEle shape = new CmtEle(a instanceof PDAnnotationSquare ? CmtEle.TYPE_RECT : CmtEle.TYPE_CIRCLE);
			shape.mPoints.add(new PointF(r.getLowerLeftX() - dx, h - (r.getUpperRightY() - dy)));
			shape.mPoints.add(new PointF(r.getUpperRightX() - dx, h - (r.getLowerLeftY() - dy)));
			PDColor fill = ((PDAnnotationSquareCircle) a).getInteriorColor();
			shape.mFillColor = fill == null ? 0 : color(fill, a.getConstantOpacity());
			list.add(shape);
		} else if (a instanceof PDAnnotationFreeText) {
			CmtText text = new CmtText();
			text.mPoints.add(new PointF(r.getLowerLeftX() - dx, h - (r.getUpperRightY() - dy)));
			text.mString = a.getContents() == null ? "" : a.getContents();
			String da = ((PDAnnotationFreeText) a).getDefaultAppearance();
			Matcher size = Pattern.compile("([\\d.]+)\\s+Tf").matcher(da == null ? "" : da);
			width = size.find() ? Float.parseFloat(size.group(1)) : 12;
			Matcher rgb = Pattern.compile("([\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)\\s+rg").matcher(da == null ? "" : da);
			if (rgb.find()) {
				color = 0xFF000000 | (int) (Float.parseFloat(rgb.group(1)) * 255) << 16
						| (int) (Float.parseFloat(rgb.group(2)) * 255) << 8 | (int) (Float.parseFloat(rgb.group(3)) * 255);
			}
			list.add(text);
		} else if (a instanceof PDAnnotationText) {
			CmtPopText note = new CmtPopText();
			note.mPoints.add(new PointF(r.getLowerLeftX() - dx, h - (r.getUpperRightY() - dy)));
			note.mString = a.getContents() == null ? "" : a.getContents();
			list.add(note);
		}
		for (CmtEle ele : list) {
			ele.mColor = color;
			ele.mWidth = width;
		}
		return list;
	}

	private static int color(PDColor color, float opacity) {
		int rgb = 0;
		try {
			rgb = color == null ? 0 : color.toRGB();
		} catch (IOException e) {
		}
		return (int) (Math.max(0, Math.min(1, opacity)) * 255) << 24 | rgb & 0xFFFFFF;
	}

	/**
	 * Writes the elements of each CmtPage that are not deleted into the file, in place of the
	 * annotations of that page that the reader knows. Returns 0 on success.
	 */
	static int saveComments(ArrayList cmtPages) {
		synchronized (LOCK) {
			if (document == null) {
				return -1;
			}
			try {
				for (Object o : cmtPages) {
					CmtPage cmtPage = (CmtPage) o;
					if (cmtPage.mPageNo < 1 || cmtPage.mPageNo > document.getNumberOfPages()) {
						continue;
					}
					PDPage page = document.getPage(cmtPage.mPageNo - 1);
					List<PDAnnotation> annotations = new ArrayList<PDAnnotation>(page.getAnnotations());
					annotations.removeIf(PdfEngine::isComment);
					for (CmtEle ele : cmtPage.mEleList) {
						PDAnnotationMarkup a = ele.getState() == CmtEle.STATE_DEL ? null : toAnnotation(ele, page.getCropBox());
						if (a != null) {
							a.setPage(page);
							a.constructAppearances(document);
							annotations.add(a);
						}
					}
					page.setAnnotations(annotations);
				}
				File saved = new File(file.getPath() + ".saving");
				document.save(saved);
				Files.move(saved.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return 0;
			} catch (IOException e) {
				return -1;
			}
		}
	}

	private static PDAnnotationMarkup toAnnotation(CmtEle ele, PDRectangle crop) {
		float h = crop.getHeight();
		float dx = crop.getLowerLeftX();
		float dy = crop.getLowerLeftY();
		PDAnnotationMarkup a;
		switch (ele.type()) {
		case CmtEle.TYPE_HIGHLIGHT:
		case CmtEle.TYPE_UNDERLINE:
		case CmtEle.TYPE_DELETELINE: {
			PDAnnotationTextMarkup mark = ele.type() == CmtEle.TYPE_UNDERLINE ? new PDAnnotationUnderline()
					: ele.type() == CmtEle.TYPE_DELETELINE ? new PDAnnotationStrikeout() : new PDAnnotationHighlight();
			ArrayList<RectF> lines = ((CmtHighLight) ele).mRects;
			float[] quads = new float[lines.size() * 8];
			for (int i = 0; i < lines.size(); i++) {
				RectF l = lines.get(i);
				float top = h - l.top + dy;
				float bottom = h - l.bottom + dy;
				float[] q = { l.left + dx, top, l.right + dx, top, l.left + dx, bottom, l.right + dx, bottom };
				System.arraycopy(q, 0, quads, i * 8, 8);
			}
			mark.setQuadPoints(quads);
			a = mark;
			break;
		}
		case CmtEle.TYPE_PEN: {
			PDAnnotationInk ink = new PDAnnotationInk();
			float[] path = new float[ele.mPoints.size() * 2];
			for (int i = 0; i < ele.mPoints.size(); i++) {
				path[i * 2] = ele.mPoints.get(i).x + dx;
				path[i * 2 + 1] = h - ele.mPoints.get(i).y + dy;
			}
			ink.setInkList(new float[][] { path });
			a = ink;
			break;
		}
		case CmtEle.TYPE_LINE:
		case CmtEle.TYPE_ARROW: {
			if (ele.mPoints.size() < 2) {
				return null;
			}
			PDAnnotationLine line = new PDAnnotationLine();
			PointF p0 = ele.mPoints.get(0);
			PointF p1 = ele.mPoints.get(1);
			line.setLine(new float[] { p0.x + dx, h - p0.y + dy, p1.x + dx, h - p1.y + dy });
			if (ele.type() == CmtEle.TYPE_ARROW) {
				line.setEndPointEndingStyle(PDAnnotationLine.LE_OPEN_ARROW);
			}
			a = line;
			break;
		}
		case CmtEle.TYPE_RECT:
		case CmtEle.TYPE_CIRCLE: {
			PDAnnotationSquareCircle shape = ele.type() == CmtEle.TYPE_RECT ? new PDAnnotationSquare()
					: new PDAnnotationCircle();
			if ((ele.getmFillColor() >>> 24) != 0) {
				shape.setInteriorColor(pdColor(ele.getmFillColor()));
			}
			a = shape;
			break;
		}
		case CmtEle.TYPE_TEXT: {
			PDAnnotationFreeText text = new PDAnnotationFreeText();
			int c = ele.color();
			text.setDefaultAppearance(String.format(Locale.ROOT, "/Helv %.1f Tf %.3f %.3f %.3f rg", ele.width(),
					(c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f));
			text.setContents(((CmtText) ele).mString);
			a = text;
			break;
		}
		case CmtEle.TYPE_POPTEXT: {
			a = new PDAnnotationText();
			a.setContents(((CmtPopText) ele).mString);
			break;
		}
		default:
			return null;
		}
		RectF b = ele.bounds();
		a.setRectangle(new PDRectangle(b.left + dx, h - b.bottom + dy, Math.max(1, b.width()), Math.max(1, b.height())));
		a.setColor(pdColor(ele.color()));
		a.setConstantOpacity((ele.color() >>> 24) / 255f);
		PDBorderStyleDictionary border = new PDBorderStyleDictionary();
		border.setWidth(ele.type() == CmtEle.TYPE_TEXT ? 0 : ele.width());
		a.setBorderStyle(border);
		return a;
	}

	private static PDColor pdColor(int argb) {
		return new PDColor(new float[] { (argb >> 16 & 0xFF) / 255f, (argb >> 8 & 0xFF) / 255f, (argb & 0xFF) / 255f },
				PDDeviceRGB.INSTANCE);
	}

	// ---- calls into the reader, as JNI makes them ----

	static Object call(Object target, String name, Object... args) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(target, args);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(name, e);
					}
				}
			}
		}
		throw new IllegalStateException("no method " + name);
	}

	static void setField(Object target, String name, Object value) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(name, e);
		}
	}
}
