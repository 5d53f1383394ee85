/*
 * Parcelable history record holding a key, a date, two times, an int bpm and a row string; CREATOR
 * rebuilds it through the Parcel constructor, which reads the fields via readFromParcel.
 */
package health.modenapp.com.android.pocketcheckup.container;

import android.os.Parcel;

public class History_RS_Container extends BaseContainer {
    public int pk;
    public String date;
    public String time1;
    public String time2;
    public int bpm;
    public String row;

    /**
     * Android looks up this static CREATOR field by name to unparcel the class.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public History_RS_Container createFromParcel(Parcel in) {
            return new History_RS_Container(in);
        }

        @Override
        public History_RS_Container[] newArray(int size) {
            return new History_RS_Container[size];
        }
    };

    public History_RS_Container() {
    }

    public History_RS_Container(Parcel in){
        super(in);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order pk, date, time1, time2, bpm, row must match readFromParcel exactly,
        // because a Parcel is read by position.
        parcel.writeInt(pk);
        parcel.writeString(date);
        parcel.writeString(time1);
        parcel.writeString(time2);
        parcel.writeInt(bpm);
        parcel.writeString(row);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        pk = in.readInt();
        date = in.readString();
        time1 = in.readString();
        time2 = in.readString();
        bpm = in.readInt();
        row = in.readString();
    }
}
