/*
 * Lazily created singleton that sizes the page cache from the device's total memory. The total is
 * read from the first line of the kernel memory report.
 */
package com.dalralio.pdfreader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class MemoryInfo {
  private static MemoryInfo instance = null;
  private final long lowMemoryLimit = 250000L;
  private final long mediumMemoryLimit = 500000L;
  private final long highMemoryLimit = 1000000L;
 
  private final int lowPageCount = 3;
  private final int highPageCount = 5;
  private boolean debug = false;
  private String logTag = "PdfReaderSystem";

  public static MemoryInfo getInstance()
  {
    if (instance == null)
      instance = new MemoryInfo();
    return instance;
  }

  // total memory in kB from /proc/meminfo
  private long readTotalMemory() {
	  long total = 0;
	    try {
	        FileReader localFileReader = new FileReader("/proc/meminfo");
	        BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
	        String str = localBufferedReader.readLine();
	        // The line is split on whitespace and the second token is taken as the number. Any
	        // read failure leaves the total at zero.
	        String[] arrayOfString = str.split("\\s+");
	        total = Integer.valueOf(arrayOfString[1]).intValue();
	        if(debug)
	        	Log.d(logTag, "Toal Memory :" + total);
	        localBufferedReader.close();
	        } catch (IOException localIOException) {
	        }
	    return total;	    
  }
  
  public int getPageCacheSize()
  {
    int i = 7;
    long t = readTotalMemory();
    // Display model 1 always gets 7 pages. Otherwise under 500000 kB gives 3 and under 1000000 kB
    // gives 5, so 750000 kB yields 5 and a failed read (0) yields 3.
    if (AppSettings.getSettingInstanse().getmPageDisplayModel() != 1){
    	if (t < 500000L) {
    		i = 3;
    	} else if (t < 1000000L) {
    		i = 5;
    	}
    }
    return i;
  }
}
