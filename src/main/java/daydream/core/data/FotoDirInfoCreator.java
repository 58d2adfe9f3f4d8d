package daydream.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于从 Parcel 重建 FotoDirInfo 对象的 Android Parcelable.Creator 实现。
 */
final class FotoDirInfoCreator implements Parcelable.Creator {
    /**
     * Delegates to the Parcel constructor, which must read fields in the order they were written.
     */
    @Override
    public FotoDirInfo createFromParcel(Parcel in) {
        return new FotoDirInfo(in);
    }

    @Override
    public FotoDirInfo[] newArray(int size) {
        return new FotoDirInfo[size];
    }
}
