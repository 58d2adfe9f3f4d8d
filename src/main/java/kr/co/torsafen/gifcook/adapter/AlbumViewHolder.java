/*
 * Looks up the thumbnail, SD-card icon and duration text once per inflated row and routes row
 * clicks to the given listener, which AlbumAdapter passes as itself. A null view leaves every
 * field null. The itemView field shadows the superclass field with the same view.
 */
package kr.co.torsafen.gifcook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.torsafen.gifcook.R;

class AlbumViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public ImageView thumbnail;
    public ImageView sdcardIcon;
    public TextView durationText;

    public AlbumViewHolder(View view, View.OnClickListener listener) {
        super(view);
        itemView = view;
        if (null != view) {
            thumbnail = (ImageView) view.findViewById(R.id.list_item_album_thumbnail);
            sdcardIcon = (ImageView) view.findViewById(R.id.list_item_sdcard);
            durationText = (TextView) view.findViewById(R.id.textMovieDuration);
            if (null != listener) view.setOnClickListener(listener);
        }
    }
}
