/*
 * Base for Parcelable data holders: subclasses write their fields in writeToParcel and read them
 * back in the same order.
 */
package health.modenapp.com.android.pocketcheckup.container;

import android.os.Parcel;
import android.os.Parcelable;

abstract public class BaseContainer implements Parcelable {

    public BaseContainer() {
    }

    /**
     * readFromParcel runs before subclass field initializers, so subclass fields must not have
     * initializers, or those would overwrite what was read.
     */
    public BaseContainer(Parcel in){
        readFromParcel(in);
    }

    abstract public void writeToParcel(Parcel parcel, int i);

    @Override
    public int describeContents() {
        return 0;
    }

    abstract protected void readFromParcel(Parcel in);
}
