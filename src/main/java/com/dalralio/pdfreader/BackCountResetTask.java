/*
 * Timer task that, when run, sets the activity's mBackCount back to 0 on the timer's own thread.
 */
package com.dalralio.pdfreader;

import java.util.TimerTask;

final class BackCountResetTask extends TimerTask
{

	final PdfReaderActivity activity;

	BackCountResetTask(PdfReaderActivity pdfreaderactivity)
	{
		super();
		activity = pdfreaderactivity;
	}

	public final void run()
	{
		activity.mBackCount = 0;
	}
}
