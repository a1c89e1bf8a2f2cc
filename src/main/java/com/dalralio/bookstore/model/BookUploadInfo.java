package com.dalralio.bookstore.model;

/**
 * A book whose certificate is asked for: its store id, its file name and where it is stored.
 */
public class BookUploadInfo {
	public String pid;
	public String pname;
	public String filePath;

	public BookUploadInfo(String pid, String pname, String filePath) {
		this.pid = pid;
		this.pname = pname;
		this.filePath = filePath;
	}
}
