package kr.co.torsafen.gifcook.widget;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/**
 * Creator callbacks that rebuild FotoViewPager.SavedState from a parcel using the given class
 * loader.
 */
final class SavedStateCreator implements ParcelableCompatCreatorCallbacks {

  public FotoViewPager.SavedState createSavedState(Parcel parcel, ClassLoader classloader) {
    return new FotoViewPager.SavedState(parcel, classloader);
  }

  public FotoViewPager.SavedState[] newSavedStateArray(int i) {
    return new FotoViewPager.SavedState[i];
  }

	/**
	 * The untyped overrides delegate, so typed and generic calls build the same objects.
	 */
	@Override
	public Object[] newArray(int i) {
		return newSavedStateArray(i);
	}

	@Override
	public Object createFromParcel(Parcel parcel, ClassLoader classloader) {
		return createSavedState(parcel, classloader);
	}
}
