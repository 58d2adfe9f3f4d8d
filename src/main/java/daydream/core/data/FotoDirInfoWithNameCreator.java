/*
 * Parcelable.Creator that rebuilds FotoDirInfoWithName objects through their Parcel constructor
 * and allocates typed arrays of them.
 */
package daydream.core.data;

import android.os.Parcel;
import android.os.Parcelable;

final class FotoDirInfoWithNameCreator implements
        Parcelable.Creator {
    @Override
    public FotoDirInfoWithName createFromParcel(Parcel in) {
        return new FotoDirInfoWithName(in);
    }

    @Override
    public FotoDirInfoWithName[] newArray(int size) {
        return new FotoDirInfoWithName[size];
    }
}
