package com.dalralio.bookstore.activity;

import android.os.AsyncTask;

/**
 * Turns the home page advertisements on to the next one every few seconds until cancelled. The turns wait on the
 * gallery's own queue, so they hold no worker thread and pause while the home page is off screen.
 */
class AdvertisementTurnTask extends AsyncTask<Void, Void, Void> implements Runnable {
	private static final long INTERVAL = 5000;
	final ShopViewLocal shopViewLocal;

	AdvertisementTurnTask(ShopViewLocal shoplocal) {
		shopViewLocal = shoplocal;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		shopViewLocal.mHomepageAdvertisement.postDelayed(this, INTERVAL);
	}

	@Override
	public void run() {
		if (!isCancelled() && shopViewLocal.mIsAdvsCancel) {
			shopViewLocal.mHomepageAdvertisement.setSelection(shopViewLocal.mHomepageAdvertisementPosition + 1, true);
			shopViewLocal.mHomepageAdvertisement.postDelayed(this, INTERVAL);
		}
	}
}
