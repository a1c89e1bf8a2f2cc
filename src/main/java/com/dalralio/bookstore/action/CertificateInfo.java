package com.dalralio.bookstore.action;

import com.dalralio.bookstore.model.ResponseData;

/**
 * One certificate entry, created for each arg element. downloaded starts false and checked (chosen for download)
 * starts true.
 */
public final class CertificateInfo extends ResponseData {

	final CertificateDownloadAction owner;
	
	public String pid;
	public String pname;
	public String cerUrl;
	public boolean downloaded;	
	public boolean checked = true;

	public CertificateInfo(CertificateDownloadAction owner) {
		super();
		this.owner = owner;
	}

}
