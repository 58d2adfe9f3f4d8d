/*
 * Adds a name that crosses a Parcel after the base fields, so both reading and writing must handle
 * the base part first.
 */
package daydream.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A FotoDirInfo that also carries the folder's display name.
 */
public class FotoDirInfoWithName extends FotoDirInfo {
    public static final Parcelable.Creator CREATOR = new FotoDirInfoWithNameCreator();

    private String name;

    FotoDirInfoWithName(Parcel in) {
        super(in);
        // Read last, matching writeToParcel.
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }
}
