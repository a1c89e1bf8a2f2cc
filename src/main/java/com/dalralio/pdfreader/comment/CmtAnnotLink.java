package com.dalralio.pdfreader.comment;

import android.graphics.RectF;

/**
 * A link of a page to another page. left, top, right and bottom are in PDF user space (y upwards);
 * bottomY is the page height that turns them into the page units of CmtEle (y downwards).
 */
public final class CmtAnnotLink {
	public final int mLinkType;
	public final int mPageTo;
	public final RectF mRect;

	public CmtAnnotLink(int linkType, int pageTo, float left, float top, float right, float bottom,
			int bottomY) {
		mLinkType = linkType;
		mPageTo = pageTo;
		mRect = new RectF(Math.min(left, right), bottomY - Math.max(top, bottom),
				Math.max(left, right), bottomY - Math.min(top, bottom));
	}
}
