package com.dalralio.bookmanager.active;

/**
 * The answer of ActivationManager.addDownload. Codes: 0 queued, 1 unknown error, 2 queue full,
 * 3 already downloading, 4 no storage, 5 database error, 6 directory not made, 7 not writable
 * (detail names the directory), 8 message and detail given here.
 */
public final class DownloadResult {
	private final int code;
	private final String message;
	private final String detail;

	DownloadResult(int code, String message, String detail) {
		this.code = code;
		this.message = message;
		this.detail = detail;
	}

	public final int getCode() {
		return code;
	}

	public final String getMessage() {
		return message;
	}

	public final String getDetail() {
		return detail;
	}
}
