/*
 * Builds a two-level annotation list from the comment pages held by TextSelectAction: page rows at
 * level 0, each followed by its comment rows at level 1. refresh() rebuilds mAllItems, which holds
 * every row, and mVisibleItems, which holds the rows on screen. The adapter is bound to the
 * mVisibleItems object itself, so the static helpers only edit that list and call
 * notifyDataSetChanged. Expanding copies direct children from mAllItems into the visible list, and
 * collapsing removes them again. Deleting marks comment elements as deleted, then calls refresh so
 * those rows drop out.
 */
package com.dalralio.pdfreader.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.pdfreader.TextSelectAction;
import com.dalralio.pdfreader.PageController;
import com.dalralio.pdfreader.comment.CmtEle;
import com.dalralio.pdfreader.comment.CmtHighLight;
import com.dalralio.pdfreader.comment.CmtPage;
import com.dalralio.pdfreader.comment.CmtPopText;
import com.dalralio.pdfreader.comment.CmtText;
import com.dalralio.pdfreader.contents.ContentsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final public class AnnotationListPanel {
    protected View rootView;
    LayoutInflater mInflater;
    private ListView mListView;
    PageController mController;
    /**
     * Every row in display order: each page row is followed by its comment rows. The expand helper
     * searches this list for children.
     */
    ArrayList mAllItems;
    /**
     * The rows currently shown. The adapter holds this same list object, so edits here appear
     * after notifyDataSetChanged.
     */
    ArrayList mVisibleItems;
    AnnotationListAdapter mAdapter;
    
    private LinearLayout mEmptyView;
    String whichText;//取“which”的R字符串      
    String pageText; //取“page”的R字符串
    Context context;
    AlertDialog dialog;

	/**
	 * Only builds the views. The list stays empty until refresh() is called.
	 */
	AnnotationListPanel(Context context, PageController controller) {
	    this.context = context;
		whichText = context.getString(R.string.which);
		pageText = context.getString(R.string.page);
        mInflater = LayoutInflater.from(context);
        mController = controller;
        rootView = mInflater.inflate(R.layout.tree_list, null);
        mListView = (ListView)rootView.findViewById(R.id.treelist);
        mListView.setHorizontalScrollBarEnabled(true);
        mListView.setVerticalScrollBarEnabled(true);
        mListView.setOnItemClickListener(new AnnotationItemClickListener(this));
        mAllItems = new ArrayList();
       
        mVisibleItems = new ArrayList();
        // The adapter receives the mVisibleItems list itself, not a copy, so the helpers below
        // never rebind it.
        mAdapter = new AnnotationListAdapter(this, mVisibleItems);
        mListView.setAdapter(mAdapter);
	}

    /* jumps to the page of the item; failures are ignored */
    static void openPage(AnnotationListPanel panel, ContentsItem item) {
        int pageNo = item.getPageNo();
        // Items with a page number of zero or less do nothing. Navigation errors are swallowed, so
        // a failed jump leaves the current page unchanged.
        if (pageNo > 0) {
            try {
                panel.mController.gotoPageAndRemember(pageNo);
            } catch (Exception e) {}
        }
    }

    /* shows the direct children of the item below the given list position */
    static void expandItem(AnnotationListPanel panel, ContentsItem item, int position) {
        ArrayList children = new ArrayList();
        // indexOf compares with equals. If the item is absent, index is -1 and the scan starts at
        // the first row.
        int index = panel.mAllItems.indexOf(item);
        int level = item.getLevel();
        // Collects only rows exactly one level deeper and stops at the next row of the same level.
        // Example: page row at index 0 and comments at 1–3, next page at 4; the children are rows
        // 1–3.
        for (int i = index + 1; i < panel.mAllItems.size(); i++) {
            ContentsItem child = (ContentsItem) panel.mAllItems.get(i);
            if (child.getLevel() == level + 1) {
                children.add(child);
            } else if (child.getLevel() == level) {
                break;
            }
        }
        // The children go right after position, so position must be the item's index in
        // mVisibleItems.
        panel.mVisibleItems.addAll(position + 1, children);
        item.setExpanded(true);
        panel.mAdapter.notifyDataSetChanged();
    }

    /* a page item deletes all comments of its page, a comment item only its own comment */
    static void deleteComment(AnnotationListPanel panel, ContentsItem item) {
        int pageNo = item.getPageNo();
        int level = item.getLevel();
        int id = item.getId();
        ArrayList list = TextSelectAction.getInstanse().getCmtPageList();
        CmtPage cmtpage = null;
        int size = list.size();
        // There is no break, so if several pages share the number, the last match wins.
        for (int i = 0; i < size; i++) {
            cmtpage = ((CmtPage) list.get(i)).pageNo() == pageNo ? (CmtPage) list.get(i) : cmtpage;
        }
        if (cmtpage != null) {
            for (CmtEle cmtele : (ArrayList<CmtEle>) cmtpage.eleList()) {
                // A level 0 or lower (page) row marks every element of the page as deleted. A
                // comment row marks only the first element with the same id, then stops.
                if (level <= 0) {
                    cmtele.setState(CmtEle.STATE_DEL);
                    continue;
                }
                if (cmtele.getId() == id) {
                    cmtele.setState(CmtEle.STATE_DEL);
                    break;
                }
            }
            // refresh skips deleted elements and drops pages left with no listed comment.
            panel.refresh();
            panel.mAdapter.notifyDataSetChanged();
            // Redraws the page view only when the affected page is the one on screen.
            if (pageNo == panel.mController.getPageIndex()) {
                TextSelectAction.getInstanse().reShowCurPageView();
            }
        }
    }

    /* hides all deeper items that follow the given list position */
    static void collapseItem(AnnotationListPanel panel, ContentsItem item, int position) {
        ArrayList children = new ArrayList();
        int level = item.getLevel();
        // Walks the visible rows after position and takes every deeper row until one of the same
        // level appears. Each taken row's expanded flag is reset, so nested rows reopen closed.
        for (int i = position + 1; i < panel.mVisibleItems.size(); i++) {
            ContentsItem child = (ContentsItem) panel.mVisibleItems.get(i);
            if (child.getLevel() > level) {
                child.setExpanded(false);
                children.add(child);
            } else if (child.getLevel() == level) {
                break;
            }
        }
        // removeAll matches by equals and removes every matching occurrence.
        panel.mVisibleItems.removeAll(children);
        item.setExpanded(false);
        panel.mAdapter.notifyDataSetChanged();
    }
	
	public final View getView() {
	    return rootView;
	}
	
	public final void refresh() {
	    PageController pc = mController;
	    mAllItems.clear();
	    mVisibleItems.clear();
	    ArrayList list = TextSelectAction.getInstanse().getCmtPageList();
	    // Sorts the shared comment-page list in place, so the order TextSelectAction keeps changes
	    // too.
	    Collections.sort(list, new CmtPageComparator(this));
	    Iterator iterator = list.iterator();
	    while (iterator.hasNext()) {
	            CmtPage cmtpage = (CmtPage) iterator.next();
	            if (cmtpage.haveComments()) {
	                int i = cmtpage.pageNo();
	                // Page row: id -1, the page number as its title, level 0, page number i, type
	                // -1.
	                ContentsItem contentsitem = new ContentsItem(-1, String.valueOf(i), true, 0, i, -1, true);
	                mAllItems.add(contentsitem);
	                ArrayList arraylist = cmtpage.eleList();
	                Iterator iterator1 = arraylist.iterator();
	                boolean flag = false;
	                while (iterator1.hasNext()) {
	                    CmtEle cmtele = (CmtEle) iterator1.next();
	                    if (cmtele.getState() != CmtEle.STATE_DEL) {
	                        // Type 3 elements are cast to CmtHighLight. One with an empty
	                        // rectangle is marked deleted in the shared model and is not listed.
	                        if (cmtele.type() == 3
	                                && ((CmtHighLight) cmtele).getmRectF().isEmpty()) {
	                            cmtele.setState(CmtEle.STATE_DEL);
	                        }
	                            else {
	                            // The label defaults to the page number. Types 1 and 6 use their
	                            // own text instead.
	                            String s = String.valueOf(i);
	                            if (cmtele.type() == 1) {
	                                s = ((CmtText) cmtele).string();
	                            }
	                            else {
	                                if (cmtele.type() == 6) {
	                                    s = ((CmtPopText) cmtele).string();
	                                }
	                            }
	                            ContentsItem contentsitem1 = new ContentsItem(cmtele.getId(), s, false, 1, i, cmtele.type(),false);
	                            mAllItems.add(contentsitem1);
	                            flag = true;
	                        }
	                    }
	                }
	                // A page whose elements were all deleted or skipped loses its header row.
	                if (!flag) {
	                    mAllItems.remove(contentsitem);
	                }
	            }
	        }
	        if (mAllItems != null && mAllItems.size() > 0)
	        {
	            // Every built row starts out visible, including the comment rows.
	            Iterator iterator2 = mAllItems.iterator();
	            do {
	                if (!iterator2.hasNext()) {
	                    break;
	                }
	                ContentsItem contentsitem2 = (ContentsItem) iterator2.next();
	                mVisibleItems.add(contentsitem2);
	            } while (true);
	        }
	        mAdapter.notifyDataSetChanged();
        
        mEmptyView = (LinearLayout)rootView.findViewById(R.id.null_bookmenu_list);
        TextView textView = (TextView)rootView.findViewById(R.id.null_annotlist_textview);
        textView.setText(R.string.annot_list_null);
        // Shows the empty-state view instead of the list when no row was built.
        if (mAllItems == null || mAllItems.size() == 0) {
        	mListView.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
        	mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.INVISIBLE);
        }
	}
	
}
