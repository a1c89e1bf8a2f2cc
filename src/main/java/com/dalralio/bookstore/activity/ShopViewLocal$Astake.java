package com.dalralio.bookstore.activity;

import android.os.AsyncTask;

/**
 * Turns the home page advertisements on to the next one every few seconds until cancelled.
 */
class ShopViewLocal$Astake extends AsyncTask<Void, Void, Void> {
	private static final long INTERVAL = 5000;
	final ShopViewLocal shopViewLocal;

	ShopViewLocal$Astake(ShopViewLocal shoplocal) {
		shopViewLocal = shoplocal;
	}

	@Override
	protected Void doInBackground(Void... params) {
		while (!isCancelled() && shopViewLocal.mIsAdvsCancel) {
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
			publishProgress();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (!isCancelled() && shopViewLocal.mHomepageAdvertisement != null) {
			shopViewLocal.mHomepageAdvertisement.setSelection(shopViewLocal.mHomepageAdvertisementPosition + 1, true);
		}
	}
}
