/*
 * Presents the labels of a LabeledMediaSource, looked up by path in the Database, as spinner rows.
 * The constructor rejects any other source and registers the change listener on it. hasChanged
 * reloads the source and compares versions to tell callers whether to refresh. getView and
 * getDropDownView share one row builder with different layouts.
 */
package kr.co.torsafen.gifcook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import daydream.core.cache.CacheListener;
import daydream.core.data.AbstractMediaSource;
import daydream.core.data.Database;
import daydream.core.data.LabeledMediaSource;

import kr.co.torsafen.gifcook.R;

public class SetSpinnerAdapter extends BaseAdapter {
    private final AbstractMediaSource dataSet;
    private long lastVersion;

    private CacheListener dataListener;
    private Context context;

    public SetSpinnerAdapter(Context context, String setPath, CacheListener changeListener) {
        super();
        this.context = context;
        Database database = Database.getInstance(context);
        AbstractMediaSource set = database.getMediaSource(setPath);
        // This check is what makes the later casts to LabeledMediaSource in getLabel and getItemId
        // succeed.
        if (null == set || !(set instanceof LabeledMediaSource)) {
            throw new IllegalArgumentException("empty set:" + setPath + ", isN: " + (null == set));
        }

        ((LabeledMediaSource) set).setListener(changeListener);
        dataSet = set;
        // Baseline version against which hasChanged compares.
        lastVersion = dataSet.getVersion();
        dataListener = changeListener;
    }

    private View createItemView(int position,
                                View view,
                                ViewGroup viewGroup,
                                int viewLayout,
                                int textViewId) {
        View itemView = view;
        // A recycled row is reused as is, and only its text is replaced.
        if (null == view) {
            itemView = LayoutInflater.from(context).inflate(viewLayout, viewGroup, false);
        }

        // a zero id means the item view itself is the text view
        TextView textView = (0 == textViewId)
                ? (TextView) itemView
                : (TextView) itemView.findViewById(textViewId);
        if (null != textView) {
            textView.setText(getLabel(position));
        }
        return itemView;
    }

    public int findPositionById(long id) {
        int result = -1;
        if (null != dataSet) {
            // The id is passed as a string key with -1 as the default, so an unknown id returns
            // -1.
            int position = dataSet.getPosition(null, String.valueOf(id), -1);
            if (-1 != position) result = position;
        }
        return result;
    }

    public String getLabel(int index) {
        return ((LabeledMediaSource) dataSet).getLabel(index);
    }

    public boolean hasChanged() {
        long last = lastVersion;
        // Reloads the source as a side effect and stores the new version. A second call with no
        // change in between therefore returns false.
        lastVersion = dataSet.reload();
        return last != lastVersion;
    }

    public boolean isEmptySet() {
        return dataSet.isEmpty();
    }

    @Override
    public int getCount() {
        return dataSet.getCount();
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        return createItemView(position, view, viewGroup,
                              R.layout.set_spinner_dropdown,
                              R.id.textSpinnerItem);
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    @Override
    public long getItemId(int position) {
        return ((LabeledMediaSource) dataSet).getItemId(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return createItemView(position, view, viewGroup,
                              R.layout.set_spinner_item,
                              R.id.textSpinnerItem);
    }
}
