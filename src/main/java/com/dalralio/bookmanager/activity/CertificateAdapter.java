/*
 * Supplies list rows from the activity's selectedItems list. Each row shows the item's pname and,
 * depending on its downloaded flag, either a checkbox tied to its checked flag or a finished
 * label. Checkbox taps are written back through CertificateCheckListener. Download completions
 * reported through onDownloaded are moved to the UI thread by CertificateDownloadedRunnable, which
 * marks the item downloaded and redraws the list.
 */
package com.dalralio.bookmanager.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookstore.cache.DownloadCallback;
import com.dalralio.bookstore.action.CertificateInfo;

/**
 * 获得授权列表Adapter类
 * @see CertificateActivity
 * @see com.dalralio.bookstore.cache.DownloadCallback
 */
final class CertificateAdapter extends BaseAdapter implements DownloadCallback {
    private LayoutInflater inflater = null;
    final CertificateActivity activity;

    public CertificateAdapter(final CertificateActivity activity) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity.activity);
    }

    /**
     * Position indexes selectedItems directly, so it must lie in 0..getCount()-1.
     */
    public final CertificateInfo getBook(final int position) {
        return activity.selectedItems.get(position);
    }

    @Override
    public final int getCount() {
        return activity.selectedItems.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getBook(position);
    }

    @Override
    public final long getItemId(final int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        CertificateItemHolder holder;
        View view = convertView;
        // A new row gets a fresh holder stored as its tag, while a recycled row takes the holder
        // back from its tag.
        if (view == null) {
            holder = new CertificateItemHolder(activity);

            view = inflater.inflate(R.layout.cer_booklist_item, null);
            view.setTag(holder);

        } else {
            holder = (CertificateItemHolder) view.getTag();
        }

        // The three views are looked up again on every call, recycled or not, so the holder's
        // fields always match this row view.
        holder.nameView = (TextView) view.findViewById(R.id.cer_sxd_name);
        holder.checkBox = (CheckBox) view
                .findViewById(R.id.cer_downloadlist_itm_checkbox);

        holder.finishView = (TextView) view
                .findViewById(R.id.cer_downloadlist_itm_download_finish);
        String book_name = "";
        book_name = activity.selectedItems.get(position).pname;
        holder.nameView.setText(book_name);

        if (activity.selectedItems.get(position).downloaded) {
            holder.checkBox.setVisibility(View.GONE);
            holder.finishView.setVisibility(View.VISIBLE);

        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.finishView.setVisibility(View.GONE);
            // The listener is cleared before setChecked because a recycled row still carries the
            // listener for its old position, which would otherwise copy this row's state into the
            // wrong item.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (activity.selectedItems.get(position).checked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnCheckedChangeListener(new CertificateCheckListener(this, position));
        }

        return view;
    }

    @Override
    public final void onDownloaded(final int position) {
        // Called with the finished item's position; runOnUiThread moves the list update onto the
        // UI thread when the caller is on another thread.
        activity.activity.runOnUiThread(new CertificateDownloadedRunnable(this, position));
    }
}
