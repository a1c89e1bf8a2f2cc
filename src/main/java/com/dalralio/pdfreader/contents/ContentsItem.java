package com.dalralio.pdfreader.contents;

/**
 * One row of a tree list: an outline entry, a search hit or an annotation, with its depth, its
 * page (1-based) and whether its children are shown. The kind of row its makers pass is not read.
 */
public final class ContentsItem {
	private final int id;
	private final String text;
	private final boolean hasChildren;
	private final int level;
	private final int pageNo;
	private boolean expanded;

	public ContentsItem(int id, String text, boolean hasChildren, int level, int pageNo, int type,
			boolean expanded) {
		this.id = id;
		this.text = text;
		this.hasChildren = hasChildren;
		this.level = level;
		this.pageNo = pageNo;
		this.expanded = expanded;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public boolean hasChildren() {
		return hasChildren;
	}

	public int getLevel() {
		return level;
	}

	public int getPageNo() {
		return pageNo;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
