/*
 * Static helpers for a bookstore's cache and book downloads. They decode cover bitmaps, optionally
 * downsampled, and keep cache folders whose paths setBasePath writes into CachePath; setBasePath
 * must run before createCacheDirs, deleteUnusedFiles or anything else that reads those paths. A
 * book download runs startDownload, then fetchBookInfo (server XML) or buildLocalDownloadInfo
 * (direct URL), then findExistingBookFile against the books content provider, then an optional
 * content-length request, and ends in handleDownloadStatus, which passes new downloads to
 * ActivationManager and reports the outcome as a toast. Image and file downloads each run on a new
 * thread started here.
 */
package com.dalralio.bookstore.cache;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.BooksDBProvider;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookmanager.active.DownloadInfo;
import com.dalralio.bookmanager.active.DownloadResult;
import com.dalralio.bookmanager.active.FileNames;
import com.dalralio.bookmanager.active.ResponseTextUtils;
import com.dalralio.bookmanager.active.StorageCoverManager;
import com.dalralio.bookmanager.active.TaskDispatcher;
import com.dalralio.bookstore.model.BookCatalog;
import com.dalralio.bookstore.model.BookItem;
import com.dalralio.bookstore.model.CatalogEntry;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DownloadUtil
{
    /**
     * Log tag used when a URL given to one of the async download methods is rejected.
     */
    static final String TAG = DownloadUtil.class.getSimpleName();

    private static TaskDispatcher requestQueue = new TaskDispatcher();

    /**
     * Picks a power-free integer divisor: first the ratio of the image's shorter side to the
     * matching requested side, then raised until the pixel count is at most twice the requested
     * area. Example: a 1000x3000 image with 100x100 requested gives round(1000/100)=10;
     * 3,000,000/100 is over 20,000, so it climbs to 13 (3,000,000/169 ≈ 17,751). An image already
     * inside the bounds gives 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth)
        {
            if (width > height)
            {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            }
            else
            {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
            {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * The returned dialog is already showing and the caller must dismiss it. Because it is built
     * non-cancelable, the back key does not cancel it, so the listener runs only on an explicit
     * cancel() call.
     */
    public static AlertDialog showProgressDialog(Context context, String msg, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.localshop_largr_progress_dialog, null);
        TextView info=(TextView) v.findViewById(R.id.info);

        info.setText(msg);
        builder.setView(v);
        builder.setCancelable(false);

        if(cancelListener != null){
            builder.setOnCancelListener(cancelListener);
        }
        AlertDialog dialog = builder.show();

        return dialog;
    }

    /**
     * Two passes: the first reads only the image bounds, and the second opens a fresh stream,
     * since the first one has been read, and decodes at the computed sample size. Returns null if
     * the file cannot be opened.
     */
    public static Bitmap decodeSampledBitmap(String filepath, int reqWidth, int reqHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        Bitmap bitmap = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(filepath), null, options);
            // Calculate inSampleSize
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            bitmap = BitmapFactory.decodeStream(new ForceSkipInputStream(new FileInputStream(filepath)), null, decodeOptions);

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Copies through a Java serialization round trip, so the result shares no objects with src.
     * Every element must be Serializable, or writeObject throws NotSerializableException.
     */
    public static List deepCopyList(List src) throws IOException, ClassNotFoundException
    {
        ByteArrayOutputStream byteOut= new ByteArrayOutputStream();
        ObjectOutputStream out= new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn= new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in=new ObjectInputStream(byteIn);
        return (List)in.readObject();
    }

    /**
     * Root folder for the cache. setBasePath stores it, and CachePath's folder paths are built
     * from it.
     */
    private static String basePath = null;

    /**
     * Creates each missing cache folder that setBasePath placed in CachePath. Folders that already
     * exist are left alone, and the mkdirs results are ignored.
     */
    public static void createCacheDirs()
    {
        File coversDir = new File(CachePath.coversPath);
        if (!coversDir.exists())
        {
            coversDir.mkdirs();
        }

        File listsDir = new File(CachePath.listsPath);
        if (!listsDir.exists())
        {
            listsDir.mkdirs();
        }

        File detailsDir = new File(CachePath.detailsPath);
        if (!detailsDir.exists())
        {
            detailsDir.mkdirs();
        }

        File advsDir = new File(CachePath.advsPath);
        if (!advsDir.exists())
        {
            advsDir.mkdirs();
        }


    }


	 // status: 0 new file, 1 out of time, 2 unknown error, 3 no storage, 4 already on disk
	 private static void  handleDownloadStatus(DownloadInfo obj, Context appContext, Handler appHandler){
	        // If no ActivationManager instance exists, nothing happens: no toast is shown and the
	        // progress dialog is not dismissed.
	        ActivationManager am = ActivationManager.getInstance();
	        if (am!=null) {
	            DownloadResult result= null;
	            // Only a new file (status 0) is queued. addDownload's result code picks the
	            // message, and codes outside 0–8 show nothing. Code 8 shows the text the result
	            // carries, not a string resource.
	            if(obj.status==0){
	                result = am.addDownload(obj);
	                if(result.getCode()==0){
	                    AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.bookdown_join), 
	                    		obj.relativePath, 3000);
	                }else if(1==result.getCode()){
	                	AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.bookdown_dealing_unknow), 
	                    		obj.relativePath, 3000);
	                }else if(2==result.getCode()){
	                	AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.bookdown_queuefilled), 
	                    		 "", 3000);
	                }else if(3==result.getCode()){
	                	AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.bookdown_being_down), 
	                    		 "", 1000);
	                }else if(4==result.getCode()){
	                	AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.bookdown_dealing_nofindstore), 
	                    		 "", 1000);
	                }else if(6==result.getCode()){
	                	AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.bookdown_dealing_mkdir_err), 
	                    		 "", 1000);
	                }else if(5==result.getCode()){
	                	AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.bookdown_dealing_sqlerr), 
	                    		 "", 1000);
	                }else if(7==result.getCode()){
	                	AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.bookdown_disk_not_write), 
	                    		 result.getDetail(), 1000);
	                }else if(8==result.getCode()){
	                	AppState.showDelayedToast(appContext,appHandler, result.getMessage(), 
	                    		 result.getDetail(), 3000);
	                }
	            }else if(1==obj.status){
	                AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.bookdown_dealing_outtime), 
	                		 "", 1000);
	            }else if(3==obj.status){
	                AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.refresh_sdcard_noexist), 
	                		 "", 1000);
	            }else if(4==obj.status){
	            	// Shows the display name of the copy found on disk, which findExistingBookFile
	            	// stored in existingPath.
	            	AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.bookdown_existinsdcard), 
	                		 FileNames.getDisplayName(obj.existingPath), 1000);
	            }else if(2==obj.status){
	            	AppState.showDelayedToast(appContext,appHandler, appContext.getString(R.string.bookdown_dealing_unknow), 
	                		 "", 1000);
	            }
	            // Closes the shared dialog and clears the field, so a later call does not dismiss
	            // it again.
	            if(progressDialog != null){
	            	progressDialog.dismiss();
	            	progressDialog = null;
	            }             
	        }
	    }
	 
	 /**
	  * Checks whether the book is already recorded in the books provider with its file still on
	  * disk. If so it sets status 4 and existingPath; otherwise it leaves status alone. While
	  * scanning it deletes records whose file no longer exists.
	  */
	 private static boolean findExistingBookFile(DownloadInfo downinfo, Context context) {
	        boolean exist = false;
	        String fileName = downinfo.relativePath;
	        
	        if (!TextUtils.isEmpty(fileName)) {
	            String baseName = FileNames.getDisplayName(fileName);
	            if (!TextUtils.isEmpty(baseName)) {
	                String selection = "_abspath LIKE ?";
	                String pattern = "";
	                // When the relative path equals its display name, the pattern matches only
	                // path endings, e.g. "a.sxd" becomes "%a.sxd". Otherwise the path may appear
	                // anywhere, e.g. "%x/a.sxd%".
	                if (baseName.length() == fileName.length()) {
	                    pattern = "%" + fileName;
	                } else {
	                    pattern = "%" + fileName + "%";
	                }
	                
	                Cursor existingBookCursor = context.getContentResolver().query(
	                		BooksDBProvider.CONTENT_URI, BooksDBProvider.PROJECTION,
	                        selection, new String[]{pattern}, null);
	                if (existingBookCursor != null) {
	                    if (existingBookCursor.moveToFirst()) {
	                        do {
	                            String localPath = existingBookCursor.getString(1);
	                            final File file = new File(localPath);
	                            // The LIKE query can match longer names, so each row is confirmed
	                            // by comparing its file name, ignoring case, with the base name.
	                            // Column 1 of the projection is read as the absolute path.
	                            if (file.getName().equalsIgnoreCase(baseName)) {
	                                if (file.exists()) {
	                                    downinfo.status = 4;
	                                    exist = true;
	                                    downinfo.existingPath = localPath;
	                                    break;
	                                } else {
	                                    // stale record: the file is gone from disk
	                                    context.getContentResolver().delete(
	                                    		BooksDBProvider.CONTENT_URI,
	                                            "_abspath=?",
	                                            new String[]{localPath});
	                                }
	                            }
	                        } while (existingBookCursor.moveToNext());
	                    }
	                    existingBookCursor.close();
	                }
	            }
	        }
	        return exist;
	    }
	 
	 /**
	  * Asks the server for a book's download description and fills a DownloadInfo from it. The
	  * status ends as 3 when there is no storage (no network call is made), 1 when the stream is
	  * null, 2 on any parse, shape or network failure, 4 when a local copy exists, and 0
	  * otherwise.
	  */
	 private static DownloadInfo fetchBookInfo(String requestUrl, Context appContext) {
	        DownloadInfo downInfo = new DownloadInfo();
	        downInfo.sourceUrl = requestUrl;
	        downInfo.type = 1;
	        
	        ArrayList storages = StorageCoverManager.peekInstance().getAllStoreDiskPaths();
	        if (null != storages && 0 != storages.size()) {
	            try {
	                URL url = new URL(requestUrl);
	                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	                conn.setDoInput(true);
	                conn.setDoOutput(true);
	                conn.setReadTimeout(30000);
	                conn.setConnectTimeout(30000);
	                conn.connect();
	                InputStream is = conn.getInputStream();
	                if (is == null) {
	                    downInfo.status = 1;
	                    return downInfo;
	                }
	                String response = new String();
	                // Lines are joined with no separator, so the XML is parsed from one continuous
	                // string.
	                BufferedReader br = new BufferedReader(new InputStreamReader(is), 8192);
	                String line = null;
	                while ((line = br.readLine()) != null) response += line;
	                if (null == line || line=="") br.close();
	                response = ResponseTextUtils.clean(response);
	                // A quick text check for the expected root tag before paying for a DOM parse.
	                int count=(response.indexOf("magzine"));
	                if(count<0){
	                    downInfo.status = 2;
	                    return downInfo;
	                }
	                // Every '&' is removed before parsing, entity references included, so the
	                // parser never sees a bare ampersand.
	                response = response.replace("&", "");

	                DocumentBuilderFactory dbfactory = DocumentBuilderFactory
	                        .newInstance();
	                DocumentBuilder db = dbfactory.newDocumentBuilder();
	                Document document = db.parse(new InputSource(new StringReader(
	                        response)));//读取一个后台服务器下载图书的XML文件
	                
		            int num = document.getElementsByTagName("magzine").getLength();
	                // Exactly one magzine element is required. The url and preview elements must
	                // exist with text, or the resulting exception ends in status 2; brief, time
	                // and id are optional.
	                if (1 == num) {
	                    downInfo.responseXml = response;
	                    downInfo.downloadUrl =document.getElementsByTagName("url").item(0).getFirstChild().getNodeValue();
	                    Node briefNode = document.getElementsByTagName("brief").item(0);
	                    if (briefNode != null && briefNode.getFirstChild() != null) {
	                        downInfo.brief = briefNode.getFirstChild().getNodeValue();
	                    }
	                    Node timeNode = document.getElementsByTagName("time").item(0);
	                    if (null != timeNode && timeNode.getFirstChild() != null) {
	                        try {
	                            // Whatever is in time is stored as the content length. Text that
	                            // is not numeric becomes -1, and a missing element leaves the
	                            // default value.
	                            downInfo.contentLength = Long.valueOf(timeNode.getFirstChild().getNodeValue());
	                        } catch (NumberFormatException e) {
	                            downInfo.contentLength = -1;
	                        }
	                    }
	                    downInfo.relativePath = AppState.getRelativePath(downInfo.downloadUrl);
	                    downInfo.preview =document.getElementsByTagName("preview").item(0).getFirstChild().getNodeValue();
	                    Node idNode = null;
	                    String id = null;
	                    if(document.getElementsByTagName("id").item(0)!=null){
	                    	idNode = document.getElementsByTagName("id").item(0);
	                    	id=idNode.getFirstChild().getNodeValue();
	                    }
	                    if(id!=null){
	                    	// A non-numeric id throws here, and the catch below turns that into
	                    	// status 2.
	                    	downInfo.id = Integer.parseInt(id);
	                    }
	                } else {
	                    downInfo.status = 2;
	                    return downInfo;
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                downInfo.status = 2;
	                return downInfo;
	            }
	            // Runs only after a successful parse. It may set status 4; every other outcome
	            // becomes 0, ready to be queued.
	            findExistingBookFile(downInfo, appContext);
	            if (4 != downInfo.status) {
	                downInfo.status = 0;
	            }
	        } else {
	            downInfo.status = 3;
	        }
	        return downInfo;
	    }
	 
	 /**
	  * Same result shape as fetchBookInfo without any network call: the given URL is used as the
	  * download URL, and sourceUrl, brief and size stay unset.
	  */
	 private static DownloadInfo buildLocalDownloadInfo(String requestUrl, Context appContext) {
	        DownloadInfo downInfo = new DownloadInfo();
	        downInfo.type = 1;
	        
	        ArrayList storages = StorageCoverManager.peekInstance().getAllStoreDiskPaths();
	        if (null != storages && 0 != storages.size()) {
	        	downInfo.downloadUrl = requestUrl;
                downInfo.relativePath = AppState.getRelativePath(downInfo.downloadUrl);
	            
	            findExistingBookFile(downInfo, appContext);
	            if (4 != downInfo.status) {
	                downInfo.status = 0;
	            }
	             
	        } else {
	            downInfo.status = 3;
	        }
	        return downInfo;
	    }
	    /**
	     * Shared with handleDownloadStatus, which dismisses it and sets it to null.
	     */
	    private static ProgressDialog progressDialog;
		//根据URL参数到后台请求下载信息xml，下载信息封装在DownloadInfo.java对象中。
		public static void startDownload(String cerUrl, String sxdUrl,
				Context appContext, Handler appHandler) {
			DownloadInfo requestDownloadInfo = null;
			try {
				String hedCer = cerUrl.substring(0, cerUrl.lastIndexOf("/") + 1);
				String hearSxd = sxdUrl.substring(0, sxdUrl.lastIndexOf("/") + 1);
				String endCer = cerUrl.substring(cerUrl.lastIndexOf("/") + 1, cerUrl.length());
				String endSxd = sxdUrl.substring(sxdUrl.lastIndexOf("/") + 1, sxdUrl.length());
	
				cerUrl = hedCer + DownloadUtil.urlEncode(endCer);//CerURL，动刊网址
				sxdUrl = hearSxd + DownloadUtil.urlEncode(endSxd);//SxdURL，sxd书籍
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			// A non-empty cerUrl means the server description is used. Otherwise sxdUrl is taken
			// as the direct book URL.
			if (!TextUtils.isEmpty(cerUrl)) {
				requestDownloadInfo = fetchBookInfo(cerUrl,appContext);
			}else{
				requestDownloadInfo = buildLocalDownloadInfo(sxdUrl,appContext);
			}
			// An empty download URL means lookup failed or there was no storage, so only the
			// status message is shown.
			if (TextUtils.isEmpty(requestDownloadInfo.downloadUrl)) {
			     handleDownloadStatus(requestDownloadInfo, appContext, appHandler);	
				
			}else{
				// Only the direct-URL path with a size of 0 makes this request. The GET's
				// Content-Length header becomes the size on a 200 response, and any failure leaves
				// it unchanged. This runs on the calling thread.
				if(requestDownloadInfo.contentLength == 0 && TextUtils.isEmpty(cerUrl)){
					// no size known yet: ask the server for the content length
			    	DefaultHttpClient client = new DefaultHttpClient();
			    	// routed as the system's proxy setting says, as the other connections are
			    	client.setRoutePlanner(new SystemDefaultRoutePlanner(null));
			    	try{
			    		HttpGet getRequest = new HttpGet(sxdUrl); 

				    	HttpResponse response = client.execute(getRequest);  
				    	if(response.getStatusLine().getStatusCode()==200){
				    		long conLen = response.getEntity().getContentLength();
				    		requestDownloadInfo.contentLength = conLen;
				    	}
			    	}catch(SocketTimeoutException ste){
			    		// length stays unknown
			    	} catch (Exception e) {
			    		// length stays unknown
					}finally{
						client.getConnectionManager().shutdown();
			    	}
					
				}
				
				handleDownloadStatus(requestDownloadInfo, appContext, appHandler);
			}
		}

    public static void loadImageInto(ImageLoadListener callback, String imgUrl,
			int tag, String localImagePath, ImageView imgView, int default_cover_resource) {
		if(imgUrl!=null&&!"".equals(imgUrl.trim())&&callback!=null&&URLUtil.isHttpUrl(imgUrl)){
			ImageDownloader id = new ImageDownloader(tag,imgUrl, localImagePath, callback,imgView,default_cover_resource);
			new Thread(id).start();
		}else{
			Log.w(TAG, "imgUrl is unlaw;"+imgUrl+";"+tag);
		}
	}

	/**
	 * Same checks as loadImageInto, except the callback may be null. i is passed through to the
	 * callback as the position.
	 */
	public static void downloadImageAsync(DownloadCallback callback, String imgUrl,
			String localImagePath, int i) {
		if(imgUrl!=null&&!"".equals(imgUrl.trim())&&URLUtil.isHttpUrl(imgUrl)){
			FileDownloadTask fd = new FileDownloadTask(imgUrl, localImagePath, callback, i);
			new Thread(fd).start();
		}else{
			Log.w(TAG, "imgUrl is unlaw;"+imgUrl);
		}	
		
	}

    /**
     * Copies in 1 KB chunks until read returns 0 or -1. It neither flushes nor closes either
     * stream.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        for (int count = is.read(bytes, 0, buffer_size); count > 0; count = is.read(bytes, 0, buffer_size))
            os.write(bytes, 0, count);
    }

    /**
     * Paths are joined by plain string concatenation, so str should end with a separator, e.g.
     * "/sdcard/app/" gives "/sdcard/app/covers/".
     */
    public static void setBasePath(String str) {
    	
		basePath = str;
		CachePath.coversPath = basePath+"covers/";
    	CachePath.listsPath = basePath+"lists/";
        CachePath.detailsPath = basePath+"details/";		
        CachePath.advsPath=basePath+"advs/vertical/";	
	}
	/**
	 * Long-duration toast. Its text is set after creation instead of being passed to makeText.
	 */
	public static void showToast(String info, Context context) {
	       android.widget.Toast toast=android.widget.Toast.makeText(context, "",
	               android.widget.Toast.LENGTH_LONG);
	       
	        toast.setText(info);
	           toast.show();
	}
	/**
	 * Deletes cover files not named by the catalog. A file is kept if its name equals the
	 * toFileName of a catalog entry's url, or the exact fileName of a top, recommended or new
	 * book. A null catalog deletes nothing, but a catalog with every list empty deletes every file
	 * in the covers folder.
	 */
	public static void deleteUnusedFiles(BookCatalog catalog) {
		if(catalog==null)return;
		File f = new File(CachePath.coversPath);
		String temp[] = f.list();
		if(temp==null){return;}
		for (int i = 0; i < temp.length; i++) {
			boolean delete= true;
			if(catalog.catalogs!=null&&!catalog.catalogs.isEmpty()){
				for(CatalogEntry ce : catalog.catalogs){
					String imgName  =  ActivationUtil.toFileName(ce.url);
					if(imgName!=null&&imgName.equals(temp[i])){
						delete = false;
						break;
					}
				}
			}
			// The "&& delete" checks skip later lists once a match has been found.
			if(catalog.topBooks!=null&&!catalog.topBooks.isEmpty()&&delete){
				for(BookItem bi : catalog.topBooks){
					if(bi.fileName!=null&&bi.fileName.equals(temp[i])){
						delete = false;
						break;
					}
				}
			}
			
			if(catalog.recommendBooks!=null&&!catalog.recommendBooks.isEmpty()&&delete){
				for(BookItem bi : catalog.recommendBooks){
					if(bi.fileName!=null&&bi.fileName.equals(temp[i])){
						delete = false;
						break;
					}
				}
			 }
			if(catalog.newBooks!=null&&!catalog.newBooks.isEmpty()&&delete){
				for(BookItem bi : catalog.newBooks){
					if(bi.fileName!=null&&bi.fileName.equals(temp[i])){
						delete = false;
						break;
					}
				}
			}
			if(delete){
				           StringBuffer sb = new StringBuffer();
				           sb.append(CachePath.coversPath);
				           sb.append(temp[i]);
				           File del_f = new File(sb.toString());
				          del_f.delete();
				 }
	    }
     }

	/**
	 * Same URL checks as downloadImageAsync, with no callback. The FileDownloader thread does the
	 * work.
	 */
	public static void downloadResourceAsync(String imageUrl, String localFileName) {
		if(imageUrl!=null&&!"".equals(imageUrl.trim())&&URLUtil.isHttpUrl(imageUrl)){
			FileDownloader fd = new FileDownloader(imageUrl, localFileName);
			new Thread(fd).start();
		}else{
			Log.w(TAG, "imgUrl is unlaw;"+imageUrl);
		}	
	}

	/**
	 * Decodes at full resolution with no sampling. Returns null if the file is missing.
	 */
	public static Bitmap decodeBitmapFile(String picPath) {
        Bitmap bitmap = null;
        try
        {
        	bitmap=BitmapFactory.decodeStream(new ForceSkipInputStream(new FileInputStream(picPath)));
        
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return bitmap;
	}

	/**
	 * Deletes only the direct children of the folder. Subfolders that still hold files are not
	 * removed, since File.delete fails on them without throwing.
	 */
	public static void clearCacheFiles(String localPath) {
		try {
			File f = new File(localPath);
			File[] files = f.listFiles();
			if (files != null) {
				int count = files.length;
				for (int i = 0; i < count; i++) {
					File file = files[i];
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Encodes for URL query form, so a space becomes '+'. Null is returned unchanged, and on an
	 * encoding error the input comes back as is.
	 */
	public static String urlEncode(String str) {  
        String result = str;  
        if (str != null) {  
            try {  
                result = URLEncoder.encode(str, "UTF-8");  
            } catch (UnsupportedEncodingException e) {  
                e.printStackTrace();  
            }  
        }  
        return result;  
    } 
}
