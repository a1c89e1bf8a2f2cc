/*
 * Background thread that renders pages into the shared page cache around the cache's current page.
 * Each pass of run builds an order of page numbers from that page and renders the ones not yet
 * cached. A pass restarts when the current page leaves that order, and once enough pages are
 * cached the thread sleeps until requestRenderAt interrupts it. renderPage applies crop, zoom,
 * color and search settings, caches the page with its view, and posts a reload message once the
 * page on screen is ready. The document, cache and view controller must be set before start.
 */
package com.dalralio.pdfreader;

import android.graphics.Matrix;
import android.util.Log;

import com.dalralio.bookmanager.preview.BookIconFactory;
import com.dalralio.pdfreader.exception.PageLoadException;
import com.dalralio.pdfreader.exception.PageRenderException;

import java.io.File;
import java.security.MessageDigest;

public final class RenderThread extends Thread
{
  private PageController viewConfig;
  PageCache pageCache = null;
  private PdfDocument document = null;
  private int pendingCount = 0;
  private final boolean debugLog = false;
  private String threadName = "Page_Render_Thread";
  /**
   * 36,000,000 ms is ten hours, so the idle sleep normally ends by interrupt rather than by
   * timeout.
   */
  private final long idleTimeout = 36000000L;
  // number of pages rendered after the current page
  private int firstPage = 3;
  private volatile boolean running = true;
  // number of pages rendered before the current page
  private int lastPage = 0;
          
  /**
   * Holds the range computed at the start of run, which restoreRange brings back after setRange
   * changes it.
   */
  private int savedFirstPage = 3;
  private int savedLastPage = 0;

  /**
   * Returns the MD5 of the text's bytes in the platform default charset as 32 characters, two per
   * digest byte, drawn from the table below. Returns null if the digest fails.
   */
  public static String md5Hex(String text)
  {
    char[] hexDigits = new char[16];
    hexDigits[0] = 48;
    hexDigits[1] = 49;
    hexDigits[2] = 50;
    hexDigits[3] = 51;
    hexDigits[4] = 52;
    hexDigits[5] = 53;
    hexDigits[6] = 54;
    hexDigits[7] = 55;
    hexDigits[8] = 56;
    hexDigits[9] = 57;
    hexDigits[10] = 97;
    hexDigits[11] = 98;
    hexDigits[12] = 99;
    hexDigits[13] = 100;
    hexDigits[14] = 101;
    hexDigits[15] = 102;
    String result = null;
    try
    {
      byte[] input = text.getBytes();
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(input);
      byte[] hash = digest.digest();
      int length = hash.length;
      int pos = 0;
      char[] chars = new char[length * 2];
      for (int k = 0; k < length; k++)
      {
        int value = hash[k];
        // The unsigned shift and mask keep the index within 0 to 15 even for negative bytes: byte
        // -1 becomes int -1, which shifted and masked with 0xF gives 15.
        chars[pos++] = hexDigits[(value >>> 4) & 0xF];
        chars[pos++] = hexDigits[(value & 0xF)];
      }
      result = new String(chars);
    }
    catch (Exception e)
    {
    }
    return result;
  }

  private static boolean containsPage(int pageNumber, int[] pageNumbers)
  {
    boolean found = false;
    for (int k = 0; k < pageNumbers.length; k++)
    {
      if (pageNumber == pageNumbers[k])
      {
    	  found = true;
    	  break;
      }
    }
    return found;
  }

  // renders the page once to find its content bounds, relative to the view size
  private float[] computeCropRect(int pageNumber)
  {
	      float[] cropRect = {0.0F, 0.0F, 0.0F, 0.0F};
	      PdfPage page = new PdfPage();
	      PdfView view = new PdfView();
	      try
	      {
	        page.open(this.document,pageNumber,cropRect);
	        page.nativeSetScreenSize(new int[] { this.viewConfig.targetWidth, this.viewConfig.targetHeight });
	        view.setZoom(this.viewConfig.computeRenderScale(page, AppSettings.getSettingInstanse().getDisplayModeStatus()));
	        Matrix matrix = this.viewConfig.pageMatrix;
	        boolean needCrop = page.mNeedCrop;
	        view.createView(page, matrix, needCrop, true);
	        float width = view.getWidth();
	        float height = view.getHeight();
	        int[] bounds = view.getTileBounds();
	        // Bounds are divided by the rendered view size, so a bound of 50 on a view 1000 pixels
	        // wide becomes 0.05, whatever the zoom.
	        cropRect[0] = (bounds[0] / width);
	        cropRect[1] = (bounds[1] / height);
	        cropRect[2] = (bounds[2] / width);
	        cropRect[3] = (bounds[3] / height);
	        
	        page.pageClose();
	        // The fractions are stored so that renderPage reuses them for this page instead of
	        // rendering it twice.
	        this.viewConfig.setPageOptimizedRate(cropRect, pageNumber);
	      }
	      catch (PageRenderException e)
	      {
	        // On a render failure nothing is stored, so the next render of this page tries the
	        // computation again.
	        view.viewState = ViewStatus.VIEW_RENDER_FAILED;
	        page.pageClose();
	      }
	      catch (PageLoadException e)
	      {
	        e.printStackTrace();
	      }
	  return cropRect;
  }

  private void renderPage(int pageNumber)
  {
    // Page numbers are 1-based. Zero, negative or past-the-end numbers, and a stopped thread,
    // render nothing.
    if ((!this.running) || (pageNumber > this.document.getPageCount()) || (pageNumber <= 0))
    {
      return;
    }
    float[] cropRect;
    if (AppSettings.getSettingInstanse().getCropStatus() == 1){
    	cropRect = this.viewConfig.getPageOptimizedRate(pageNumber);

    	// no stored crop rectangle yet
    	if ((cropRect[2] == 0.0F) && (cropRect[3] == 0.0F)){
    		cropRect = computeCropRect(pageNumber);
    	}
      }else {
        cropRect = new float[] { 0.0F, 0.0F, 0.0F, 0.0F };
      }
    PdfPage page = new PdfPage();
    try{
    	page.open(this.document,pageNumber,cropRect);
        page.nativeSetScreenSize(new int[] { this.viewConfig.targetWidth, this.viewConfig.targetHeight });
        page.mPageState = PageState.PAGE_OK;
      }
      catch (PageLoadException e)
      {
        page.mPageState = PageState.PAGE_OPEN_FAILED;
      }
      // The using flag stays set while rendering. If fetchPage evicts this page meanwhile, it only
      // clears the need-use flag instead of closing the page.
      page.setUsing(true);
   
       PdfView view = new PdfView();
      // A page with no native handle, as after a failed open, ends the call without being cached.
      if (page.mHandle == 0L){
        return;
      }
      if (PdfDocument.mHandle == 0L){
        page.pageClose();
        return;
      }
      if (pageNumber == 1){/**createThumbnail*/
        String storageDir = MessageUtil.getStorageDir();
        String thumbnailPath;
        if (storageDir == null) {
          thumbnailPath = null;
        } else {
          File pictureDir = new File(storageDir + "/.pictures");
          if (!pictureDir.exists())
            pictureDir.mkdirs();
          String name = new File(this.document.fileName()).getName();
          int dot = name.lastIndexOf('.');
          // The thumbnail name is the MD5 of the file name without its last extension, so a name
          // without a dot is hashed whole.
          String hash = md5Hex(dot < 0 ? name : name.substring(0, dot));
          thumbnailPath = new File(pictureDir, hash + ".png").getAbsolutePath();
        }
        // An existing thumbnail is never redrawn, and none is drawn until BookIconFactory has an
        // icon size.
        if (thumbnailPath != null && !new File(thumbnailPath).exists()){
            try
              {
            	if (BookIconFactory.iconSize != null) {
            		int iconWidth = BookIconFactory.iconSize[0];
            		int iconHeight = BookIconFactory.iconSize[1];
            		view.createDraw(page, iconWidth, iconHeight, thumbnailPath);
            	}
              }
           catch (PageRenderException e)
              {
                Log.d(this.threadName, "create thumbnail exception!");
              }   	
        }
      }
      float scale = this.viewConfig.computeFitScale(page, AppSettings.getSettingInstanse().getDisplayModeStatus());
      view.setZoom(scale);
      PageController controller = this.viewConfig;
      // The scroll offset is reduced by half the gap between view and target size, then clamped at
      // zero. Example: scrollX 100 with a 1200 view and a 1000 target gives left 0.
      int left = controller.scrollX - (controller.viewWidth - controller.targetWidth) / 2;
      int top = controller.scrollY - (controller.viewHeight - controller.targetHeight) / 2;
      if (left < 0)
        left = 0;
      if (top < 0)
        top = 0;
      controller.dirtyRect.set(left, top, controller.renderedWidth, controller.renderedHeight);
      try
      {
        Matrix matrix = this.viewConfig.pageMatrix;
        boolean needCrop = page.mNeedCrop;
        view.createView(page, matrix, needCrop, false);
      }
      catch (PageRenderException e)
      {
        // A failed render leaves the view marked failed, but it still goes through the caching
        // steps below.
        view.viewState = ViewStatus.VIEW_RENDER_FAILED;
      }
      
      ViewMode viewMode = AppSettings.getSettingInstanse().getCurrentViewMode();
      if (viewMode.getPrimaryColor() != 0){
          view.invertColors(page.mHandle, viewMode.getPrimaryColor(), viewMode.getSecondaryColor());
      }
      page.setUsing(false);
      
      if ((this.viewConfig.isJumpPending()) && (pageNumber == this.viewConfig.getJumpPage())){
        view.invertSearchColors(page.mHandle);
      }
      // A fresh render of the shown page at the base zoom replaces any zoom-held copy of it.
      if ((pageNumber == this.viewConfig.getPageIndex()) && (this.viewConfig.getZoomBase() == scale)){
        this.pageCache.releaseZoomPage(pageNumber);
      }
	  boolean keep;
	  // A page is kept when crop is on, when zoom is unset, or when its scale equals the base
	  // zoom. With zoom unset, a recomputed fit scale that differs from the one used overrides
	  // this.
	  if (AppSettings.getSettingInstanse().getCropStatus() == 1 || viewConfig.isZoomUnset()
	          || viewConfig.getZoomBase() == scale){
	        keep = true;
	  }
	  else{
	        keep = false;
	  }
	  if (viewConfig.isZoomUnset() && viewConfig.computeFitScale(page, AppSettings.getSettingInstanse().getDisplayModeStatus()) != scale){
	        keep = false;
	  }
      // A cleared need-use flag means fetchPage evicted the page mid-render. Adding the page and
      // its view under one lock keeps the cache's two lists aligned.
      if ((page.getNeedUse()) && keep){
        synchronized (pageCache) {
          pageCache.releaseZoomPage(pageNumber);
          pageCache.addPage(page);
          pageCache.addView(view);
        }
        }
      else{
    	  page.pageClose();    
       }    
      // 259 asks the main thread to reload the shown page
      if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 0){
        // Single page mode posts the reload once the shown page is kept. Pair mode waits until
        // both the shown page and the next one are cached.
        if ((pageNumber != this.viewConfig.getPageIndex()) || (!keep)){
          return;
        }
       this.viewConfig.pendingReload = false;
       this.viewConfig.getMessageHandler().sendEmptyMessage(259);
      }
      else{
	    if ((pageCache.getPage(viewConfig.getPageIndex() + 1) == null) || (pageCache.getPage(viewConfig.getPageIndex()) == null)
	            || (!keep)){
	  	       return;
	    }
	    viewConfig.pendingReload = false;
	    viewConfig.getMessageHandler().sendEmptyMessage(259);
       }
  }

  public PdfDocument getDocument()
  {
    return this.document;
  }

  public int getFirstPage()
  {
    return this.firstPage;
  }

  public int getLastPage()
  {
    return this.lastPage;
  }

  public boolean isRunning()
  {
    return this.running;
  }

  public void restoreRange()
  {
    this.firstPage = this.savedFirstPage;
    this.lastPage = this.savedLastPage;
  }

  @Override
  public void run()
  {
    // Sets the initial window. With capacity 5 and a 100-page document, it is 3 pages ahead and 1
    // behind; with 4 pages, 2 ahead and 1 behind.
    int pageCount = this.document.getPageCount();
    int cacheCapacity = this.pageCache.getDefaultCapacity();
    if(pageCount <= cacheCapacity){
        firstPage = pageCount / 2;
    } else{
        firstPage = cacheCapacity - 2;
        pageCount = cacheCapacity;
    }
    int[] pagesToRender = new int[pageCount];
    lastPage = pageCount - firstPage - 1;
    savedFirstPage = firstPage;
    savedLastPage = lastPage;
    for (int k = 0; k < pageCount; k++)
    {
      pagesToRender[k] = k + 1;
    }
    while (this.running)
    {
      try
      {
    	  int capacity = this.pageCache.getDefaultCapacity();
	      // The order array follows any capacity change made through setDefaultCapacity.
	      if (pagesToRender.length != capacity)
	          pagesToRender = new int[capacity];
	
	      // Works only while fewer than capacity non-zoom pages are cached, or than the document
	      // has; otherwise it sleeps until interrupted.
	      if (this.pageCache.countUnusedPages() < Math.min(capacity, this.document.getPageCount()))
	      {
	        int currentPage = this.pageCache.getCurrentPage();
	        int totalPages = this.document.getPageCount();
	        int index = 0;
	        int backPage = currentPage;
	        try
	        {
	          // the current page and the pages after it, stepping back past the last page
	          for (; index <= firstPage; index++)
	          {
	            // With current page 10, 3 ahead and capacity 5 in 100 pages, the order is 10, 11,
	            // 12, 13, 9. At page 99 it is 99, 100, 98, 97, 96.
	            pagesToRender[index] = currentPage + index;
	            if (pagesToRender[index] > totalPages)
	            {
	              backPage--;
	              pagesToRender[index] = backPage;
	            }
	          }
	          // the pages before, continuing forward once the first page is reached
	          int forwardPage = pagesToRender[firstPage];
	          for (int k = firstPage + 1; k < capacity; k++)
	          {
	            backPage--;
	            pagesToRender[k] = backPage;
	            // At page 1 the back pages run out, so the order becomes 1, 2, 3, 4, 5.
	            if (pagesToRender[k] <= 0)
	            {
	              forwardPage++;
	              pagesToRender[k] = forwardPage;
	            }
	          }
	          if (debugLog)
	          {   
	            for (int k = 0; k < capacity; k++){
	    	      Log.d("============================", "page=" + pagesToRender[k]);
			    }
	          }
	        }
	        catch (ArrayIndexOutOfBoundsException e)
	        {
	          e.printStackTrace();
	        }
	        for (int k = 0; k < capacity; k++)
	        {
	          // Each missing page is rendered only while fewer than capacity unused pages are
	          // cached.
	          if (!this.pageCache.hasUsablePage(pagesToRender[k]) && this.pageCache.countUnusedPages() < capacity)
	          {
	            renderPage(pagesToRender[k]);
	          }
	          else if ((AppSettings.getSettingInstanse().getmPageDisplayModel() == 1) && (pagesToRender[k] == this.document.getPageCount()) && (!this.pageCache.hasUsablePage(pagesToRender[k])))
	          {
	            // In pair mode an uncached last page is rendered after dropping the page capacity
	            // minus one before it. Example: page 96 for last page 100 and capacity 5.
	            this.pageCache.removePage(pagesToRender[k] - capacity + 1);
	            renderPage(pagesToRender[k]);
	          }
	          // The pass ends early when the current page has left this order or a zoom page is
	          // held, so the next pass starts from the new position.
	          if ((!containsPage(this.pageCache.getCurrentPage(), pagesToRender)) || (this.pageCache.hasZoomPage()))
	            break;
	        }
	        // After a pass the loop goes straight back to the fill check without sleeping.
	        continue;
	      }
	      // requestRenderAt or stopRenderThread ends this sleep with an interrupt. The caught
	      // exception just returns control to the running check.
	      sleep(idleTimeout);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  public void setDocument(PdfDocument document)
  {
    this.document = document;
  }

  public void setPageCache(PageCache pageCache)
  {
    // Only the first cache is kept; later calls are ignored, as in setViewConfig.
    if (this.pageCache == null)
      this.pageCache = pageCache;
  }

  public void setRange(int firstPage, int lastPage)
  {
    this.firstPage = firstPage;
    this.lastPage = lastPage;
  }

  public synchronized void setRunning(boolean running)
  {
    this.running = running;
  }

  public void setViewConfig(PageController pageController)
  {
    if (this.viewConfig == null)
      this.viewConfig = pageController;
  }
}
