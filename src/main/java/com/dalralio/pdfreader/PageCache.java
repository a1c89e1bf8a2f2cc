/*
 * Holds rendered pages and their views in two parallel lists that must keep the same length and
 * order, since views are found by their page's index and removals drop both. The render thread
 * fills the cache, and fetchPage evicts pages outside that thread's window around the requested
 * page and wakes it. Pages marked for zoom are set apart: countUnusedPages, hasUsablePage and
 * fetchPage's result skip them, and releaseZoomPage drops them. Every method that changes the
 * lists is synchronized on the cache.
 */
package com.dalralio.pdfreader;

import java.util.ArrayList;
import java.util.Iterator;

public final class PageCache
{
  private ArrayList<PdfPage> pages;
  private RenderThread renderThread;
  private int currentPage;
  private int defaultCapacity;
  private ArrayList<PdfView> views;
  /**
   * capacity starts equal to defaultCapacity. Only resetCapacity copies a new default into it;
   * setDefaultCapacity alone leaves it unchanged.
   */
  private int capacity;

  public PageCache()
  {
    this.capacity = 5;
    this.pages = new ArrayList<PdfPage>();
    this.views = new ArrayList<PdfView>();
    this.renderThread = null;
    this.defaultCapacity = 5;
    this.capacity = this.defaultCapacity;
  }

  // number of cached pages that are not held for zooming
  public synchronized int countUnusedPages()
  {
    int count = this.pages.size();
    Iterator<PdfPage> iterator = this.pages.iterator();
    while (iterator.hasNext())
    {
      if (iterator.next().isUsedForZoom())
        count--;
    }
    return count;
  }

  /**
   * addPage and addView are synchronized individually; RenderThread calls them back to back under
   * the cache's lock so the two lists stay index-aligned.
   */
  public synchronized void addPage(PdfPage page)
  {
    this.pages.add(page);
  }

  public synchronized void addView(PdfView view)
  {
    this.views.add(view);
  }

  public synchronized void clearPages()
  {
    for (int i = 0; i < this.pages.size(); i++)
    {
      this.pages.get(i).pageClose();
    }
    this.pages.clear();
    this.views.clear();
  }

  public int getCapacity()
  {
    return this.capacity;
  }

  public int getCurrentPage()
  {
    return this.currentPage;
  }

  public int getDefaultCapacity()
  {
    return this.defaultCapacity;
  }

  public synchronized PdfPage getPage(int pageNumber)
  {
    if (!this.pages.isEmpty())
    {
      Iterator<PdfPage> iterator = this.pages.iterator();
      while (iterator.hasNext())
      {
        PdfPage page = iterator.next();
        if (page.mNumber == pageNumber)
          return page;
      }
    }
    return null;
  }

  public RenderThread getRenderThread()
  {
    if (this.renderThread == null){
    	this.renderThread = new RenderThread();
    }
    return this.renderThread;
  }

  // views are stored at the same index as their pages
  public synchronized PdfView getViewForPage(int pageNumber)
  {
    if (!this.views.isEmpty())
    {
      int index = 0;
      for (PdfPage page : this.pages)
      {
        if (page.mNumber == pageNumber)
        {
          // A page with no view at its index yields null rather than the view of another page.
          if (this.views.size() > index)
            return this.views.get(index);
          break;
        }
        index++;
      }
    }
    return null;
  }

  public synchronized boolean hasUsablePage(int pageNumber)
  {
    for (PdfPage page : this.pages)
    {
      if (page.mNumber == pageNumber && !page.isUsedForZoom())
        return true;
    }
    return false;
  }

  public synchronized boolean hasZoomPage()
  {
    for (PdfPage page : this.pages)
    {
      if (page.isUsedForZoom())
        return true;
    }
    return false;
  }

  // drops every page except the given one, which is then held for zooming
  public synchronized void keepOnlyPage(int pageNumber)
  {
    Iterator<PdfPage> pageIterator = this.pages.iterator();
    Iterator<PdfView> viewIterator = this.views.iterator();
    while (pageIterator.hasNext())
    {
      PdfPage page = pageIterator.next();
      // The view iterator advances in step with the page iterator, which relies on both lists
      // having equal length.
      viewIterator.next();
      if (page.mNumber != pageNumber)
      {
        page.pageClose();
        pageIterator.remove();
        viewIterator.remove();
        continue;
      }
      // Marking removes the page from countUnusedPages. While the mark lasts, the render thread
      // also ends each pass after one page.
      page.setUsedForZoom(true);
    }
  }

  // returns the cached page and evicts pages outside the render range around it
  public synchronized PdfPage fetchPage(int pageNumber)
  {
    PdfPage page = getPage(pageNumber);
    // A zoom-held page is not returned, but it still takes part in the eviction below, and the
    // render request is still made.
    PdfPage result = (page != null && page.isUsedForZoom()) ? null : page;
    if (this.renderThread != null)
    {
      int pagesAhead = this.renderThread.getFirstPage();
      int pagesBehind = this.renderThread.getLastPage();
      // double page mode keeps one more page before the range
      int extraPage = AppSettings.getSettingInstanse().getmPageDisplayModel() > 0 ? 1 : 0;
      // Near either end the window shifts to keep its full size. With 3 pages ahead and 1 behind,
      // page 1 keeps pages up to 5, and page 9 of 10 raises pages behind to 3, keeping pages 6 to
      // 10.
      if (pageNumber - pagesBehind <= 0)
      {
        pagesAhead++;
        pagesAhead = pagesAhead + pagesBehind - pageNumber;
      }
      else if (pageNumber + pagesAhead > this.renderThread.getDocument().getPageCount())
      {
        pagesBehind = pagesBehind + pageNumber + pagesAhead - this.renderThread.getDocument().getPageCount();
      }
      for (int i = 0; i < this.pages.size(); i++)
      {
        PdfPage cachedPage = this.pages.get(i);
        if (cachedPage.mNumber < pageNumber - pagesBehind - extraPage || cachedPage.mNumber > pageNumber + pagesAhead)
        {
          // A page the render thread is still working on is not closed here. Clearing its need-use
          // flag makes the render thread close it instead of caching it.
          if (!cachedPage.getUsing())
            cachedPage.pageClose();
          else
            cachedPage.setNeedUse(false);
          this.pages.remove(i);
          this.views.remove(i);
          // The next page has moved into slot i, so it is checked next.
          i--;
        }
      }
    }
    requestRenderAt(pageNumber);
    return result;
  }

  public synchronized void releaseZoomPage(int pageNumber)
  {
    Iterator<PdfPage> pageIterator = this.pages.iterator();
    Iterator<PdfView> viewIterator = this.views.iterator();
    while (pageIterator.hasNext())
    {
      PdfPage page = pageIterator.next();
      viewIterator.next();
      // Only a zoom-held copy is dropped; an ordinary cached copy with the same number stays.
      if (page.isUsedForZoom() && page.mNumber == pageNumber)
      {
        page.pageClose();
        pageIterator.remove();
        viewIterator.remove();
      }
    }
  }

  public synchronized void removePage(int pageNumber)
  {
    for (int i = 0; i < this.pages.size(); i++)
    {
      if (this.pages.get(i).mNumber == pageNumber)
      {
        this.pages.get(i).pageClose();
        this.pages.remove(i);
        this.views.remove(i);
        // Stepping back matters because removal shifts the next page into slot i, so repeated
        // entries for the same number are all removed.
        i--;
      }
    }
  }

  public void requestRenderAt(int pageNumber)
  {
    if(renderThread == null)
        return;
    if(!renderThread.isRunning())
    {
        renderThread.setRunning(true);
    }
    currentPage = pageNumber;
    // The interrupt wakes a render thread idle in its sleep, so it rebuilds its render order
    // around the new current page. A thread busy rendering sees the change at its next check.
    if(renderThread.isRunning() && renderThread.getState() != Thread.State.RUNNABLE)
    {
        renderThread.interrupt();
    }
  }

  public void resetCapacity()
  {
    this.capacity = this.defaultCapacity;
  }

  public void setCurrentPage(int pageNumber)
  {
    this.currentPage = pageNumber;
  }

  public void setDefaultCapacity(int capacity)
  {
    this.defaultCapacity = capacity;
  }

  public void startRenderThread()
  {
    if (this.renderThread == null)
    	this.renderThread = new RenderThread();
    // Thread.start may be called only once per thread object. stopRenderThread nulls the field so
    // that the next call here builds a new thread.
    this.renderThread.start();
  }

  public void stopRenderThread()
  {
    if (this.renderThread != null)
    {
      this.renderThread.setRunning(false);
      // The interrupt breaks the thread out of its idle sleep, so join does not wait for the
      // timeout.
      this.renderThread.interrupt();
      try
      {
        this.renderThread.join();
      }
      catch (InterruptedException e)
      {
      }
      this.renderThread = null;
    }
  }

  // keeps only the given page and the one after it
  public synchronized void trimPages(int pageNumber)
  {
    Iterator<PdfPage> pageIterator = this.pages.iterator();
    Iterator<PdfView> viewIterator = this.views.iterator();
    while (pageIterator.hasNext())
    {
      PdfPage page = pageIterator.next();
      viewIterator.next();
      if (page.mNumber != pageNumber && page.mNumber != pageNumber + 1)
      {
        page.pageClose();
        pageIterator.remove();
        viewIterator.remove();
      }
    }
  }

}
