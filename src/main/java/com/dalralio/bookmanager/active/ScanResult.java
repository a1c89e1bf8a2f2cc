package com.dalralio.bookmanager.active;

/**
 * Carries the event a listing reports when it finds nothing; the last report wins, and null
 * means nothing was reported.
 */
public final class ScanResult {
	private ActiveEvent event = null;

	public ScanResult() {
	}

	public final void report(ActiveEvent event) {
		this.event = event;
	}

	public final ActiveEvent getEvent() {
		return event;
	}
}
