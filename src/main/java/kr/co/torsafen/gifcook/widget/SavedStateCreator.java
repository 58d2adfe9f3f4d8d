/*
 * Parcel creator callbacks that build the pager's saved state. The generic newArray and
 * createFromParcel only delegate to the typed methods, so the typed ones define how the state is
 * built.
 */
package kr.co.torsafen.gifcook.widget;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

final class SavedStateCreator implements ParcelableCompatCreatorCallbacks {

  public FotoViewPager.SavedState createSavedState(Parcel parcel, ClassLoader loader) {
    return new FotoViewPager.SavedState(parcel, loader);
  }

  public FotoViewPager.SavedState[] newSavedStateArray(int size) {
    return new FotoViewPager.SavedState[size];
  }

	@Override
	public Object[] newArray(int size) {
		return newSavedStateArray(size);
	}

	@Override
	public Object createFromParcel(Parcel parcel, ClassLoader loader) {
		return createSavedState(parcel, loader);
	}
}
