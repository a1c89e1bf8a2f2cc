/*
 * Builds and caches the drawables for shelf items: covers for PDF books, type icons for other
 * files, and a set of fixed status and checkbox icons. Bitmaps come from app assets through
 * decodeAsset, from resources, or from cover files on disk through decodeScaled. Most images are
 * decoded on first use and kept in fields, and a decode that fails leaves the field null so the
 * next call tries again. Cover icons are LayerDrawables that stack the item image with a shared
 * shadow bitmap sized from iconSize and iconMargin. init must run before getInstance returns
 * anything but null.
 */
package com.dalralio.bookmanager.preview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookmanager.folderlist.BookItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class BookIconFactory
{
  /**
   * Saved by init and used by decodeAsset to open assets.
   */
  private static Context appContext;
  private static BookIconFactory instance = null;
  private static String TAG = BookIconFactory.class.getSimpleName();
  private BitmapDrawable addCheckOffIcon;
  private BitmapDrawable addCheckOnIcon;
  private BitmapDrawable checkboxCheckedIcon;
  private BitmapDrawable checkboxUncheckedIcon;
  /**
   * Cover width and height in pixels, set by the constructor from dimension resources. Being
   * static, they hold values only once init has run.
   */
  public static int[] iconSize;
  /**
   * Gap in pixels between the shadow's edge and the cover on each side.
   */
  public static int iconMargin;
  /**
   * Shared by decodeScaled and decodeAsset. decodeScaled sets ARGB_8888 back after its own RGB_565
   * decode, so later asset decodes get a format with alpha. Before the first decodeScaled it is
   * null, and decodeStream then uses default options.
   */
  private BitmapFactory.Options decodeOptions;
  private BitmapDrawable downloadErrIcon;
  private BitmapDrawable downloadPauseIcon;
  private BitmapDrawable downloadPauseListIcon;
  private BitmapDrawable downloadWaitIcon;
  private BitmapDrawable folderCoverIcon;
  private Drawable defaultCoverIcon;
  private Drawable defaultCoverIcon1;
  private Bitmap noCoverBitmap;
  private Bitmap noCoverBitmap1;
  private Bitmap shadowBitmap;
  private Drawable pdfCoverIcon;
  private BitmapDrawable txtIcon;
  private Bitmap pdfCoverBitmap;
  private Resources resources;
  
  private BookIconFactory(Context paramContext)
  {
    this.resources = paramContext.getResources();
    iconSize = new int[] { this.resources.getDimensionPixelSize(R.dimen.bookshelf_item_icon_width), this.resources.getDimensionPixelSize(R.dimen.bookshelf_item_icon_height) };
    iconMargin = this.resources.getDimensionPixelSize(R.dimen.bookshelf_item_icon_margin);
  }
  
  // Decodes as RGB_565 and scales to the given size when it differs
  private Bitmap decodeScaled(String paramString, int[] paramArrayOfInt)
  {
    Bitmap localBitmap;
    try
    {
      if (this.decodeOptions == null)
        this.decodeOptions = new BitmapFactory.Options();
      this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
      localBitmap = BitmapFactory.decodeFile(paramString, this.decodeOptions);
      this.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      // Example: with iconSize {90, 120}, a 180x240 file is scaled to 90x120 and the full-size
      // bitmap is recycled at once to free its memory. A file already 90x120 is returned as
      // decoded.
      if ((localBitmap != null) && ((localBitmap.getWidth() != paramArrayOfInt[0]) || (localBitmap.getHeight() != paramArrayOfInt[1])))
      {
        Bitmap localBitmap2 = Bitmap.createScaledBitmap(localBitmap, paramArrayOfInt[0], paramArrayOfInt[1], false);
        localBitmap.recycle();
        localBitmap = localBitmap2;
      }
    }
    catch (Exception localException)
    {
      // Any decode or scaling failure, including running out of memory, yields null, which
      // buildIcon treats as no cover.
      localBitmap = null;
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      localBitmap = null;
    }
    return localBitmap;
  }
  
  private Bitmap decodeAsset(String paramString) throws IOException
  {
    // Throws IOException when the asset cannot be opened, while errors from closing the stream are
    // ignored. The empty Rect only receives padding the decoder may report.
    InputStream localInputStream = appContext.getAssets().open(paramString);
    try
    {
      return BitmapFactory.decodeStream(localInputStream, new Rect(), this.decodeOptions);
    }
    finally
    {
      try
      {
        localInputStream.close();
      }
      catch (IOException localIOException)
      {
      }
    }
  }
  
  public static BookIconFactory getInstance()
  {
    return instance;
  }
  
  /**
   * Creates the single instance on the first call and keeps that first context. Later calls return
   * the same instance and ignore their argument.
   */
  public static BookIconFactory init(Context paramContext)
  {
    if (instance == null)
    {
      appContext = paramContext;
      instance = new BookIconFactory(paramContext);
    }
    return instance;
  }
  
  private Bitmap loadNoCover()
  {
    // Decoded once. An IOException or OutOfMemoryError leaves the field null, so the caller gets
    // null and the next call retries.
    if (this.noCoverBitmap == null)
    {
      try
      {
        this.noCoverBitmap = decodeAsset("book_no_cover.jpg");
      }
      catch (IOException localIOException)
      {
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.noCoverBitmap;
  }
  
  private Bitmap loadNoCover1()
  {
    // Same lazy scheme as loadNoCover, for the second default cover.
    if (this.noCoverBitmap1 == null)
    {
      try
      {
        this.noCoverBitmap1 = decodeAsset("book_no_cover_1.jpg");
      }
      catch (IOException localIOException)
      {
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.noCoverBitmap1;
  }
  
  private Bitmap loadPdfCover()
  {
    if (this.pdfCoverBitmap == null)
    {
      try
      {
        this.pdfCoverBitmap = decodeAsset("default_pdf_cover.png");
      }
      catch (IOException localIOException)
      {
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.pdfCoverBitmap;
  }
  
  private Bitmap loadShadow()
  {
    if (this.shadowBitmap == null)
    {
      try
      {
        this.shadowBitmap = decodeAsset("book_shadow.png");
        // Shrink the shadow to icon size plus margin on both sides
        if ((this.shadowBitmap != null) && ((this.shadowBitmap.getWidth() > iconSize[0] + 2 * iconMargin) || (this.shadowBitmap.getHeight() > iconSize[1] + 2 * iconMargin)))
        {
          // Example: iconSize {90, 120} and margin 6 give a 102x132 shadow, while a smaller asset
          // keeps its own size. The larger original is recycled once the copy exists.
          Bitmap localBitmap = this.shadowBitmap;
          this.shadowBitmap = Bitmap.createScaledBitmap(this.shadowBitmap, iconSize[0] + 2 * iconMargin, iconSize[1] + 2 * iconMargin, false);
          localBitmap.recycle();
        }
      }
      catch (IOException localIOException)
      {
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.shadowBitmap;
  }
  
  public final BitmapDrawable loadTypeIcon(BookItem paramBookItem)
  {
    try
    {
      Bitmap localBitmap = null;
      // Matching goes by the path's ending only, so a path ending in txt, mp3 or epub matches with
      // or without a dot. Any other ending leaves the bitmap null and the drawable empty.
      if (paramBookItem.getFilePath().endsWith("txt"))
        localBitmap = decodeAsset("default_txt.png");
      else if (paramBookItem.getFilePath().endsWith("mp3"))
        localBitmap = decodeAsset("default_mp3.png");
      else if (paramBookItem.getFilePath().endsWith("epub"))
        localBitmap = decodeAsset("default_epub.png");
      // The result replaces txtIcon on every call rather than being cached. If decoding fails, the
      // drawable from the previous call is returned.
      this.txtIcon = new BitmapDrawable(this.resources, localBitmap);
    }
    catch (IOException localIOException)
    {
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
    }
    return this.txtIcon;
  }
  
  public final BitmapDrawable getAddCheckOffIcon()
  {
    // Each checkbox and add-check getter decodes its resource once and reuses the drawable. After
    // an OutOfMemoryError it returns null and tries again next time.
    if (this.addCheckOffIcon == null)
    {
      try
      {
        Bitmap localBitmap2 = BitmapFactory.decodeResource(this.resources, R.drawable.categories_add_check_off);
        this.addCheckOffIcon = new BitmapDrawable(this.resources, localBitmap2);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.addCheckOffIcon;
  }
  
  public final BitmapDrawable getAddCheckOnIcon()
  {
    if (this.addCheckOnIcon == null)
    {
      try
      {
        Bitmap localBitmap2 = BitmapFactory.decodeResource(this.resources, R.drawable.categories_add_check_on);
        this.addCheckOnIcon = new BitmapDrawable(this.resources, localBitmap2);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.addCheckOnIcon;
  }
  
  public final BitmapDrawable getCheckboxCheckedIcon()
  {
    if (this.checkboxCheckedIcon == null)
    {
      try
      {
        Bitmap localBitmap2 = BitmapFactory.decodeResource(this.resources, R.drawable.checkbox_checked);
        this.checkboxCheckedIcon = new BitmapDrawable(this.resources, localBitmap2);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.checkboxCheckedIcon;
  }
  
  public final BitmapDrawable getCheckboxUncheckedIcon()
  {
    if (this.checkboxUncheckedIcon == null)
    {
      try
      {
        Bitmap localBitmap2 = BitmapFactory.decodeResource(this.resources, R.drawable.checkbox_unchecked);
        this.checkboxUncheckedIcon = new BitmapDrawable(this.resources, localBitmap2);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.checkboxUncheckedIcon;
  }
  
  public final Drawable getIcon(PreviewItem paramPreviewItem)
  {
    Drawable localDrawable = null;
    // Pdf, Folder and OtherFile items all go to buildIcon, which draws only Pdf and OtherFile, so
    // folders and any other type get null.
    FileType localFileType = paramPreviewItem.getType();
    if (FileType.Pdf == localFileType)
      localDrawable = buildIcon((BookItem)paramPreviewItem);
    else if (FileType.Folder == localFileType)
      localDrawable = buildIcon((BookItem)paramPreviewItem);
    else if (FileType.OtherFile == localFileType)
      localDrawable = buildIcon((BookItem)paramPreviewItem);
    else
    {
    }
    return localDrawable;
  }
  
  public final BitmapDrawable getFolderCoverIcon()
  {
    if (this.folderCoverIcon == null)
    {
      try
      {
        Bitmap localBitmap = decodeAsset("default_folder_cover.png");
        this.folderCoverIcon = new BitmapDrawable(this.resources, localBitmap);
      }
      catch (IOException localIOException)
      {
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.folderCoverIcon;
  }
  
  public final synchronized Drawable buildIcon(BookItem paramBookItem)
  {
    Bitmap localBitmap = null;
    Drawable localDrawable = null;
    LayerDrawable localLayerDrawable;
    // For a PDF, a finished item looks up its cover file by exact key while an unfinished one uses
    // the wildcard lookup. Both keys come from the item's base name.
    if (FileType.Pdf == paramBookItem.getType())
    {
      String str2;
      if (paramBookItem.isFinished())
      {
        String str3 = ActivationUtil.toCoverKey(paramBookItem.getBaseName());
        paramBookItem.getFileSize();
        File cover = AppSettings2.findIconFile(str3);
        str2 = cover == null ? null : cover.getAbsolutePath();
      }
      else
      {
        String str4 = ActivationUtil.toCoverKey(paramBookItem.getBaseName());
        paramBookItem.getFileSize();
        File cover = AppSettings2.findIconFileWildcard(str4);
        str2 = cover == null ? null : cover.getAbsolutePath();
      }
      // A missing or undecodable cover file leaves localBitmap null and falls through to the
      // default cover.
      if (str2 != null)
      {
        localBitmap = decodeScaled(str2, iconSize);
        if (localBitmap == null)
        {
        }
      }
      if (localBitmap != null)
      {
        // Index 0 is drawn first, so the shadow sits at the back filling the bounds and the cover
        // lies over it, inset by iconMargin on every side.
        Drawable[] arrayOfDrawable = new Drawable[2];
        arrayOfDrawable[1] = new BitmapDrawable(this.resources, localBitmap);
        arrayOfDrawable[0] = new BitmapDrawable(this.resources, loadShadow());
        localLayerDrawable = new LayerDrawable(arrayOfDrawable);
        localDrawable = localLayerDrawable;
        localLayerDrawable.setLayerInset(1, iconMargin, iconMargin, iconMargin, iconMargin);
        localLayerDrawable.setLayerInset(0, 0, 0, 0, 0);
        // The flag records whether a real cover was found: true here, false when the default is
        // used.
        paramBookItem.setFlagged(true);
      }
      else
      {
        localDrawable = getDefaultBookIcon();
        paramBookItem.setFlagged(false);
      }
    }
    else if (FileType.OtherFile == paramBookItem.getType())
    {
      // Here the order is reversed. The type icon is layer 0 with insets of 2, 1, 23 and 5 pixels
      // (left, top, right, bottom), and the shadow is layer 1, drawn over it.
      Drawable[] arrayOfDrawable = { loadTypeIcon(paramBookItem), new BitmapDrawable(this.resources, loadShadow()) };
      localLayerDrawable = new LayerDrawable(arrayOfDrawable);
      localDrawable = localLayerDrawable;
      localLayerDrawable.setLayerInset(0, 2, 1, 23, 5);
      localLayerDrawable.setLayerInset(1, 0, 0, 0, 0);
    }
    // Types other than Pdf and OtherFile return null.
    return localDrawable;
  }
  
  // Picks one of the two default covers at random
  public final Drawable getDefaultBookIcon()
  {
    // Both layered defaults are built once, and every call returns one of the same two objects. If
    // an asset failed to load, its layer holds an empty bitmap drawable and is still cached.
    if (this.defaultCoverIcon == null)
    {
      Drawable[] arrayOfDrawable = new Drawable[2];
      arrayOfDrawable[1] = new BitmapDrawable(this.resources, loadNoCover());
      arrayOfDrawable[0] = new BitmapDrawable(this.resources, loadShadow());
      LayerDrawable localLayerDrawable2 = new LayerDrawable(arrayOfDrawable);
      localLayerDrawable2.setLayerInset(1, iconMargin, iconMargin, iconMargin, iconMargin);
      localLayerDrawable2.setLayerInset(0, 0, 0, 0, 0);
      this.defaultCoverIcon = localLayerDrawable2;
    }
    if (this.defaultCoverIcon1 == null)
    {
      Drawable[] arrayOfDrawable = new Drawable[2];
      arrayOfDrawable[1] = new BitmapDrawable(this.resources, loadNoCover1());
      arrayOfDrawable[0] = new BitmapDrawable(this.resources, loadShadow());
      LayerDrawable localLayerDrawable1 = new LayerDrawable(arrayOfDrawable);
      localLayerDrawable1.setLayerInset(1, iconMargin, iconMargin, iconMargin, iconMargin);
      localLayerDrawable1.setLayerInset(0, 0, 0, 0, 0);
      this.defaultCoverIcon1 = localLayerDrawable1;
    }
    // A new Random is made on each call, and nextBoolean picks either cover with equal odds.
    if (new Random().nextBoolean())
      return this.defaultCoverIcon;
    return this.defaultCoverIcon1;
  }
  
  public final BitmapDrawable getDownloadErrIcon()
  {
    // The download state icons follow the same lazy asset scheme: each is decoded once, is null
    // after a failure and is retried on the next call.
    if (this.downloadErrIcon == null)
    {
      try
      {
        Bitmap localBitmap = decodeAsset("book_download_err.png");
        this.downloadErrIcon = new BitmapDrawable(this.resources, localBitmap);
      }
      catch (IOException localIOException)
      {
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.downloadErrIcon;
  }
  
  public final BitmapDrawable getDownloadPauseIcon()
  {
    if (this.downloadPauseIcon == null)
    {
      try
      {
        Bitmap localBitmap = decodeAsset("book_download_pause.png");
        this.downloadPauseIcon = new BitmapDrawable(this.resources, localBitmap);
      }
      catch (IOException localIOException)
      {
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.downloadPauseIcon;
  }
  
  public final BitmapDrawable getDownloadPauseListIcon()
  {
    if (this.downloadPauseListIcon == null)
    {
      try
      {
        Bitmap localBitmap = decodeAsset("book_download_pause_for_list.png");
        this.downloadPauseListIcon = new BitmapDrawable(this.resources, localBitmap);
      }
      catch (IOException localIOException)
      {
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.downloadPauseListIcon;
  }
  
  public final BitmapDrawable getDownloadWaitIcon()
  {
    if (this.downloadWaitIcon == null)
    {
      try
      {
        Bitmap localBitmap = decodeAsset("book_download_wait.png");
        this.downloadWaitIcon = new BitmapDrawable(this.resources, localBitmap);
      }
      catch (IOException localIOException)
      {
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return this.downloadWaitIcon;
  }
  
  public final Drawable getPdfCoverIcon()
  {
    if (this.pdfCoverIcon != null)
      return this.pdfCoverIcon;
    // Wrapped once and cached even if loadPdfCover returned null; the cached drawable then has no
    // bitmap.
    this.pdfCoverIcon = new BitmapDrawable(this.resources, loadPdfCover());
    return this.pdfCoverIcon;
  }
}
