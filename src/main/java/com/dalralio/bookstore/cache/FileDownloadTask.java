/*
 * Downloads one URL to a local file on whatever thread runs it. On an HTTP 200 it writes the body
 * and then calls the listener with the given position. Any other response code writes nothing and
 * sends no callback.
 */
package com.dalralio.bookstore.cache;

import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class FileDownloadTask implements Runnable
{
	final String url;
    final String filePath;
    final DownloadCallback listener;
    final int position;
    final View v;
    
    FileDownloadTask(String url, String filePath, DownloadCallback listener, int position)
    {
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
        this.position = position;
        v = null;
        
    }
    
    
    /**
     * Synchronized on the task instance, so two concurrent run calls on the same task do not write
     * the file at once.
     */
    private synchronized void downloadToFile(){
    	HttpURLConnection conn = null;

		FileOutputStream os = null;
		 
        try
        {
			
			
        	java.net.URL url = new URL(this.url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept", "*/*");

			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setConnectTimeout(30000);

			int code = conn.getResponseCode();
            if(code == 200){
            	File file = new File(this.filePath);
            	os = new FileOutputStream(file);
            	
                InputStream inp = conn.getInputStream();
                ForceSkipInputStream in = new ForceSkipInputStream(inp);
            	DownloadUtil.copyStream(in, os);
            	
                os.close();
               
              
                if (listener != null)
                    listener.onDownloaded(position);
            }
        }
        catch (FileNotFoundException e)
        {          
        	// Opening the output file fails when the cache folder is missing, so the folders are
        	// created for later downloads. This attempt is not retried and no callback is sent.
        	e.printStackTrace();
            DownloadUtil.createCacheDirs();
        	
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // os may already be closed after a success. Closing a FileOutputStream twice is
            // harmless.
            if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            if (conn != null)conn.disconnect();
        }
		
    };

	
	@Override
	public final void run() {
		downloadToFile();	
	}

}
