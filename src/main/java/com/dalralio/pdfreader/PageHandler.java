/*
 * Runs page-state messages on the Looper of the thread that built the PageController. 259 installs
 * the cached page and, one second later, sends 290 to the UI handler; 260 runs unloadPage; 263
 * hides the text selection; any other code is ignored.
 */
package com.dalralio.pdfreader;

import android.os.Handler;
import android.os.Message;

final class PageHandler extends Handler
{
    final PageController controller;
    
    PageHandler(final PageController controller) {
        super();
        this.controller = controller;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 259: {
                this.controller.onPageLoaded();
                final Message message2 = new Message();
                message2.what = 290;
                this.controller.getUiHandler().sendMessageDelayed(message2, 1000L);
                break;
            }
            case 260: {
                this.controller.unloadPage();
                break;
            }
            case 263: {
            	TextSelectAction.getInstanse().hideSelect();
            	break;
            }
            default:
                break;
        }
    }
}
