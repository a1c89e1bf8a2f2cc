package com.dalralio.bookmanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.view.BookShopView;
import com.dalralio.bookstore.activity.PersonalCenter;
import com.dalralio.bookstore.activity.ShopViewLocal;

/**
 * The main screen's receiver. A link from the ad opens in the network tab, a fans link opens the
 * fans page, the store's "register" and "recharge" requests open those pages of the local store,
 * and the network and screen-on broadcasts recheck the connection.
 */
final class MainBroadcastReceiver extends BroadcastReceiver {
    final MainActivity mainActivity;

    MainBroadcastReceiver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("adjumpurlload".equals(action)) {
            String url = intent.getStringExtra("adjumpurlload");
            mainActivity.switchToNetworkTab();
            if (AppSettings2.publicVersion) {
                ((BookShopView) mainActivity.viewPageManager.getPage(1)).loadWebShopUrl(url);
            }
            else {
                ((ShopViewLocal) mainActivity.viewPageManager.getPage(2)).loadAdvsWebView(url);
            }
        }
        else if ("fansjumpurlload".equals(action)) {
            MainActivity.showFansPage(mainActivity, intent.getStringExtra("fansjumpurlload"));
        }
        else if ("localview_unregister_open_page".equals(action)) {
            mainActivity.switchToNetworkTab();
            ((ShopViewLocal) mainActivity.viewPageManager.getPage(2)).switchCurrentView(4,
                    ShopViewLocal.TAG_UNFOCUSED);
        }
        else if ("bookstore_recharge_action".equals(action)) {
            mainActivity.switchToNetworkTab();
            ((ShopViewLocal) mainActivity.viewPageManager.getPage(2)).switchCurrentView(3,
                    PersonalCenter.TAB_COUNT_RECHARGE);
        }
        else {
            mainActivity.checkNetworkChange();
        }
    }
}
