package com.dalralio.bookstore.action;

import com.dalralio.bookstore.model.ResponseData;

/**
 * One certificate entry, created for each arg element. valid starts false and enabled starts true.
 */
public final class CertificateInfo extends ResponseData {

	final CertificateDownloadAction owner;
	
	public String pid;
	public String pname;
	public String cerUrl;
	public boolean valid;	
	public boolean enabled = true;

	public CertificateInfo(CertificateDownloadAction owner) {
		super();
		this.owner = owner;
	}

}
