package com.dalralio.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.R;

/**
 * A view that loads more when pulled up past its end: dragging up from the last row by more than a threshold shows
 * the loading line and tells the refresh listener; onRefreshComplete() ends the loading.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** Told when the view was pulled to load more. */
	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE = 60;
	private final T refreshableView;
	private final TextView footer;
	private OnRefreshListener<T> listener;
	private boolean refreshing = false;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
		footer = new TextView(context);
		footer.setText(R.string.localshop_loading_more);
		footer.setGravity(Gravity.CENTER);
		footer.setVisibility(GONE);
		addView(footer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its last item in full, so a pull up asks for more. */
	protected abstract boolean isReadyForPull();

	/** Sets the refresh listener. */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** The view being refreshed. */
	public final T getRefreshableView() {
		return refreshableView;
	}

	/** Whether a refresh is running. */
	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Ends the running refresh. */
	public final void onRefreshComplete() {
		refreshing = false;
		footer.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && isReadyForPull()
				&& downY - event.getY() > PULL_DISTANCE) {
			refreshing = true;
			footer.setVisibility(VISIBLE);
			if (listener != null) listener.onRefresh(this);
		}
		return false;
	}
}
