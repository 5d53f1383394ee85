/*
 * Parcelable menu entry pairing an int img with a data string; CREATOR rebuilds it through the
 * Parcel constructor.
 */
package health.modenapp.com.android.pocketcheckup.container;

import android.os.Parcel;

public class MenuContainer extends BaseContainer {
    public int img;
    public String data;

    public static final Creator CREATOR = new Creator() {
        @Override
        public MenuContainer createFromParcel(Parcel in) {
            return new MenuContainer(in);
        }

        @Override
        public MenuContainer[] newArray(int size) {
            return new MenuContainer[size];
        }
    };

    public MenuContainer() {
    }

    public MenuContainer(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // img is written before data, and readFromParcel must read them in that order.
        parcel.writeInt(img);
        parcel.writeString(data);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        img = in.readInt();
        data = in.readString();
    }
}
