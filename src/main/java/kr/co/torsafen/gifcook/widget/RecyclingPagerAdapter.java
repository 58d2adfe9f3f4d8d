package kr.co.torsafen.gifcook.widget;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A {@link PagerAdapter} which recycles {@link PageHolder}s. The views of removed pages are kept
 * and reused instead of being created again.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

  /**
   * Released holders are reused first-in, first-out.
   */
  private final Queue<PageHolder> recycledHolders = new LinkedList<PageHolder>();
  /**
   * Maps each position to the holder currently shown there. Only pages between instantiation and
   * removal are present.
   */
  private final SparseArray<PageHolder> activeHolders = new SparseArray<PageHolder>();

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // A recycled holder is preferred to a new one, so populateItem must reset everything the page
    // shows.
    PageHolder holder = recycledHolders.poll();
    if (null == holder) {
      holder = createHolder(container);
    }
    activeHolders.put(position, holder);
    container.addView(holder.view, null);
    populateItem(holder, position);
    // The holder is the page key; isViewFromObject matches it to its view.
    return holder;
  }

  /**
   * Removes the page view and keeps its holder for reuse.
   * {@link RecyclingPagerAdapter#onHolderRecycled(PageHolder)} is called afterwards.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    PageHolder holder = (PageHolder) object;
    activeHolders.remove(position);
    View view = holder.view;
    container.removeView(view);
    // The holder is back in the pool before onHolderRecycled runs.
    recycledHolders.offer(holder);
    onHolderRecycled(holder);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE for every item means any data change destroys and rebuilds all pages, so their
    // holders are recycled.
    return PagerAdapter.POSITION_NONE;
  }

  /**
   * Return a new PageHolder with its child view.<br>
   * Called when no recycled {@link PageHolder} is available.<br>
   * Inflate your {@link View} in this method and do not forget to initialize your {@link PageHolder}.
   * 
   * @param parent The parent view group of this view.
   * @return A newly initialized holder that references its {@link android.view.View}.
   */
  public abstract PageHolder createHolder(@android.support.annotation.NonNull ViewGroup parent);

  /**
   * Is called when a {@link PageHolder} is available and ready for data-binding.
   * 
   * @param holder The {@link PageHolder} which should be updated to represent the contents of the item at
   *          the given position in the data set.
   * @param position The position of the item within the adapter's data set.
   */
  public abstract void populateItem(@android.support.annotation.NonNull PageHolder holder, int position);

  /**
   * Is called whenever a view is recycled which was previously passed to
   * {@link #populateItem(PageHolder, int)}.
   */
  public void onHolderRecycled(@android.support.annotation.NonNull PageHolder holder) {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isViewFromObject(View view, Object object) {
    return ((PageHolder) object).view == view;
  }

  /**
   * Get the holder of a page.
   * Keep in mind that this returns <code>null</code> if the page is currently not instantiated!
   * 
   * @param position The position of the item within the adapter's data set.
   * @return Returns the {@link PageHolder} that has been set for the page or <code>null</code> otherwise.
   */
  public PageHolder getHolder(int position) {
    return activeHolders.get(position);
  }
}
