/*
 * Timer task that turns a fling velocity into shrinking scroll steps on the controller. Each run
 * subtracts the square of a growing elapsed value from a fixed step per axis and moves the view by
 * the result. Once both axes reach zero, it cancels the controller's fling timer.
 */
package com.dalralio.pdfreader;

import java.util.TimerTask;

final class FlingTask extends TimerTask {
	final PdfReaderController owner;
	final float startX, startY;
	float signX, signY;
	float stepX, stepY, elapsed;
	int offsetX, offsetY;

	FlingTask(PdfReaderController controller, float velocityX,
			float velocityY) {
		this.startX = velocityX;
		this.startY = velocityY;
		this.owner = controller;
		// The signs are negated, so the view moves against the sign of each velocity.
		this.signX = (-Math.signum(this.startX));
		this.signY = (-Math.signum(this.startY));
		// Example: a velocity of 2400 gives a step of 20. The first run moves 19 pixels, and that
		// axis stops after about 88 runs, when elapsed squared passes 19.
		this.stepX = (Math.abs(this.startX) / 120.0F);
		this.stepY = (Math.abs(this.startY) / 120.0F);
		this.elapsed = 0.0F;
		this.offsetX = 0;
		this.offsetY = 0;
	}

	@Override
	public final void run() {
		// the scroll step shrinks with the square of the elapsed time
		this.elapsed = (0.05F + this.elapsed);
		this.offsetX = ((int) (this.stepX - this.elapsed * this.elapsed));
		this.offsetY = ((int) (this.stepY - this.elapsed * this.elapsed));
		if (this.offsetX <= 0 && this.offsetY <= 0) {
			if (this.owner.flingTimer != null) {
				this.owner.flingTimer.cancel();
				this.owner.resetView();
			}
		} else {
			if (this.offsetX < 0) {
				this.offsetX = 0;
			}
			if (this.offsetY < 0) {
				this.offsetY = 0;
			}

			if (!this.owner.viewManager.pendingReload) {
				this.owner.moveScreen((int) (this.offsetX * this.signX),
						(int) (this.signY * this.offsetY));
			} else {
				this.owner.movePairPage((int) (this.offsetX * this.signX),
						(int) (this.signY * this.offsetY));			
			}
		}
	}

}
