/*
 * Parcelable history record holding a key, a date, a time and a float stress value; CREATOR
 * rebuilds it through the Parcel constructor.
 */
package health.modenapp.com.android.pocketcheckup.container;

import android.os.Parcel;

public class History_ST_Container extends BaseContainer {
    public int pk;
    public String date;
    public String time;
    public float stress;

    /**
     * Android looks up this static CREATOR field by name to unparcel the class.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public History_ST_Container createFromParcel(Parcel in) {
            return new History_ST_Container(in);
        }

        @Override
        public History_ST_Container[] newArray(int size) {
            return new History_ST_Container[size];
        }
    };

    public History_ST_Container() {
    }

    public History_ST_Container(Parcel in){
        super(in);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order pk, date, time, stress must match readFromParcel, because a Parcel is read by
        // position.
        parcel.writeInt(pk);
        parcel.writeString(date);
        parcel.writeString(time);
        parcel.writeFloat(stress);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        pk = in.readInt();
        date = in.readString();
        time = in.readString();
        stress = in.readFloat();
    }
}
