/*
 * Asks the server for certificates matching a list of magazines, then either downloads each one
 * next to its magazine file or hands the list to a listener. requestCertificates stores the
 * magazine list and clears certificates. It then posts the pid/pname pairs as URL-encoded JSON and
 * starts a NetworkRequest. While onData parses the reply, CertificateXmlHandler adds a
 * CertificateInfo to the shared certificates list for each arg element. With no listener, matches
 * are downloaded asynchronously and the Handler is messaged; with a listener, the list goes to
 * setData.
 */
package com.dalralio.bookstore.action;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalralio.bookstore.cache.CachePath;
import com.dalralio.bookstore.cache.DownloadUtil;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.model.BookUploadInfo;

public class CertificateDownloadAction implements DataListener {
	
	private static final String TAG = CertificateDownloadAction.class.getSimpleName();
	private final Handler handler;
	private NetworkRequest request;
	private ResponseListener listener;
	/**
	 * Set only by requestCertificates, so onData depends on that call having run first.
	 */
	private ArrayList magazines;
	/**
	 * Package-private so CertificateXmlHandler can append to it during parsing; cleared at the
	 * start of each request.
	 */
	ArrayList certificates;
	private CertificateXmlHandler parser;
	private int messageWhat = -1;
	
	public CertificateDownloadAction(Handler handler, int messageWhat, ResponseListener listener){
		this.parser = new CertificateXmlHandler(this);
		this.handler = handler;
		certificates = new ArrayList();
		this.messageWhat = messageWhat;
		this.listener = listener;
	}
	
	
	@Override
	public final void onData(byte[] data) {
		try{
			// The return value is ignored; the results arrive as a side effect in certificates.
			ResponseUtil.parse(data, this.parser);
			
			if(this.listener == null){
				if(!certificates.isEmpty()){					
					for(Iterator i=certificates.iterator(); i.hasNext(); ){
						CertificateInfo certInfo = (CertificateInfo)i.next();
						String certPid = certInfo.pid;
						String certPname = certInfo.pname;
							
						BookUploadInfo tmpInfo = null;
						for(Iterator j=this.magazines.iterator(); j.hasNext(); ){
							BookUploadInfo bookInfo = (BookUploadInfo)j.next();
							// The first magazine whose pid or pname equals the certificate's wins;
							// a certificate parsed without a pid or pname throws here and ends up
							// in the catch block.
							if(certPid.equals(bookInfo.pid) || certPname.equals(bookInfo.pname)){
								tmpInfo = bookInfo;
								break;
							}
						}
							
						if(tmpInfo != null){
							String path = tmpInfo.filePath;
							String url = certInfo.cerUrl;
							// Replaces the file extension, e.g. /books/a.pdf becomes /books/a.cer;
							// a path with no dot gives lastIndexOf -1 and substring throws.
							path = path.substring(0, path.lastIndexOf("."));
							path = path + ".cer";
							
							// Only the last path segment is encoded: for a URL ending in /certs/x
							// y.cer, everything through the last slash stays as is and only "x
							// y.cer" is encoded.
							int index = url.lastIndexOf("/") + 1;
							String encodeUrl = url.substring(0, index) + DownloadUtil.urlEncode(url.substring(index, url.length()));
							DownloadUtil.downloadResourceAsync(encodeUrl, path);
						}			
					}	
					// Sent 1500 ms after the loop has started the downloads; nothing here waits
					// for them to finish.
					handler.sendEmptyMessageDelayed(messageWhat, 1500);					
				}else{
					// The same code is sent for an empty result and for any exception when there
					// is no listener.
					handler.sendEmptyMessage(338);
				}
			}else{
				// With a listener, success is code 0 and failure -1, both with key "0" and the
				// list as parsed so far.
				listener.setData(0, certificates, "0");
			}	
		}catch(Exception e){
			if(this.listener == null){
				handler.sendEmptyMessage(338);
			}else{
				listener.setData(-1, certificates, "0");
			}
		}
		
	}

	@Override
	public final void onComplete() {
		
	}
	
	public final void requestCertificates(String devicode, ArrayList list){
		this.certificates.clear();	
		this.magazines = list;		
		JSONArray json = new JSONArray();
		// A JSONException stops adding entries, but the request still goes out with those already
		// in the array.
		try {
			for(Iterator i=magazines.iterator(); i.hasNext(); ){
				BookUploadInfo bookInfo = (BookUploadInfo)i.next();
				JSONObject obj = new JSONObject();
				obj.put("pid", bookInfo.pid);
				obj.put("pname", bookInfo.pname);
				json.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Encoded here because CertificateXmlHandler.buildQuery inserts magstr into the body
		// unchanged.
		final String magstr = DownloadUtil.urlEncode(json.toString());
		
		Map<String, String> url_params = new HashMap<String, String>();
		url_params.put("devicecode", devicode);
		url_params.putAll(CachePath.addCommonParams(null, true));
		
		Map<String, String> body_params = new HashMap<String, String>();
		body_params.put("magstr", magstr);
		
		final String url = this.parser.buildUrl(url_params, false);
		final String body = this.parser.buildBody(body_params);
	
		request = new NetworkRequest(url, this, body);
		request.start();
		
    }
	

}
