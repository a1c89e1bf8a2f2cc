/*
 * Asks for the next page of the current category's book list, run as an AsyncTask whose work reads
 * and updates the shared state of shopViewLocal. An empty list starts at mCurrentPageNo; otherwise
 * the page number is advanced first, unless the list already holds the server's total, in which
 * case only SHOW_BOOKLIST_EMPTY is sent. The reply does not come back through this task.
 */
package com.dalralio.bookstore.activity;

import android.os.AsyncTask;


class GetDataTask extends AsyncTask {
    final ShopViewLocal shopViewLocal;

    GetDataTask(ShopViewLocal shoplocal) {
        shopViewLocal = shoplocal;
    }

    /**
     * Raw AsyncTask entry point; the work is in the typed overload below.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((Void[]) params);
    }

    protected String[] doInBackground(Void... params) {
        try {
            shopViewLocal.isTurnPage = true;
            if (shopViewLocal.mBookContents == null || shopViewLocal.mBookContents.size() == 0) {
                shopViewLocal.mGetBookListAction.requestBookList("0x1",
                        shopViewLocal.mHomePageBookListInfo.catalogs.get(shopViewLocal.mCurrentCategoryIndex).id,
                        String.valueOf(shopViewLocal.mCurrentPageNo), "30");
            } else {
                // For example, with 60 books loaded and a total of 75, the page goes from 2 to 3
                // and is requested; with a total of 60 the list is reported complete instead.
                int maxbookListNumber = Integer.parseInt(shopViewLocal.mBookInfo.total);
                if (shopViewLocal.mBookContents.size() >= maxbookListNumber) {
                    shopViewLocal.mHandler.sendEmptyMessage(ShopViewLocal.SHOW_BOOKLIST_EMPTY);
                } else {
                    // The page number is raised before the request, so it already names the page
                    // being fetched.
                    shopViewLocal.mCurrentPageNo = shopViewLocal.mCurrentPageNo + 1;
                    shopViewLocal.mGetBookListAction.requestBookList("0x1",
                            shopViewLocal.mHomePageBookListInfo.catalogs.get(shopViewLocal.mCurrentCategoryIndex).id,
                            String.valueOf(shopViewLocal.mCurrentPageNo), "30");
                }
            }
        } catch (Exception e) {
            // Any failure, such as a total that is not a number, is only printed; the task still
            // ends normally with null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((String[]) result);
    }

    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
    }
}
