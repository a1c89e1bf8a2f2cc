package com.dalralio.bookmanager.activity;

import android.view.View;

import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.view.BookShopView;
import com.dalralio.bookstore.activity.ShopViewLocal;

final class MainModeClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainModeClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(final View v) {
        // The tab picks the action. Tab 0 opens or closes the category list, tab 1 reloads the web
        // shop on page 1, tab 2 switches the local store on page 2. Other values do nothing.
        switch (mainActivity.tabIndex) {
            case 0:
                mainActivity.toggleClassification();
                // The drag tips show only when the category list has just opened.
                if (mainActivity.isClassificationOpen()) {
                    MainActivity.showDragTips(mainActivity);
                }
                break;
            case 1:
                BookShopView storeView = (BookShopView)mainActivity.viewPageManager.getPage(1);
                // Page 1 may be absent. Then the shop URL is not loaded.
                if (storeView != null) {
                    storeView.loadWebShopUrl(AppState.getShopUrl());
                }
                break;
            case 2:
                ShopViewLocal localStoreView = (ShopViewLocal)mainActivity.viewPageManager.getPage(2);
                localStoreView.switchCurrentView(3, 1);
                break;
        }

    }
}
