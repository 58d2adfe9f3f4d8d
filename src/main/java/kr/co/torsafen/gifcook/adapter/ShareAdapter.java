/*
 * Backs a grid or list of share targets built by ShareTargetList from the share_gifs_by array
 * resource. Each row is one TextView showing an app icon above its label. launchTarget hands the
 * chosen position and the caller's intent to the list. release drops the list, so no method that
 * reads it may be called afterwards.
 */
package kr.co.torsafen.gifcook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import daydream.core.common.AppInitializer;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.ui.AppInfo;
import kr.co.torsafen.gifcook.ui.ShareTargetList;

public class ShareAdapter extends BaseAdapter {

    /**
     * Padding added to the icon size for the content width. For example, a 48 dp icon gives px(48)
     * + px(12).
     */
    private static int PADDING_DP = 12;
    private static int SPACING_DP = 6;

    private ShareTargetList dataSource;
    private int itemSize;

    /**
     * The application context is passed so ShareTargetList does not hold the caller's context.
     */
    public ShareAdapter(Context context, int iconSize, int spacingDp, String mimeType) {
        super();

        // The icon size is converted to pixels here and reused for both the target list and
        // getContentWidth.
        itemSize = AppInitializer.dpToPx(iconSize);
        dataSource = new ShareTargetList(context.getApplicationContext(),
                                         mimeType,
                                         itemSize,
                                         spacingDp);
        // Targets are loaded in the constructor, so getCount is valid immediately.
        dataSource.loadTargets(R.array.share_gifs_by);
    }

    public void release() {
        dataSource = null;
    }

    public void launchTarget(int position, Intent shareIntent) {
        dataSource.launchTarget(position, shareIntent);
    }

    public int getContentWidth() {
        return itemSize + AppInitializer.dpToPx(PADDING_DP);
    }


    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position serves as the id, so ids change if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (null != convertView) {
            tv = (TextView) convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            tv = (TextView) inflater.inflate(R.layout.list_item_share, parent, false);
        }

        AppInfo info = (AppInfo) getItem(position);
        Drawable icon = (null != info) ? info.icon : null;
        tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        // The position is stored as the tag so code holding the row view can recover which target
        // it shows.
        tv.setTag(position);
        // A missing entry shows no icon and an empty label instead of failing.
        CharSequence label = (null != info) ? info.label : "";
        tv.setText(label);
        return tv;
    }
}
