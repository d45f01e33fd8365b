package br.com.jalsavex.photo.text.viewmodel;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A PointF that parcels as its own type. PointF writes x then y; this CREATOR reads them back into
 * a ParceablePointF, so readParcelable never hands back a plain PointF.
 */
public class ParceablePointF extends PointF implements Parcelable {

    public static final Parcelable.Creator<ParceablePointF> CREATOR = new Parcelable.Creator<ParceablePointF>() {
        @Override
        public ParceablePointF createFromParcel(Parcel in) {
            return new ParceablePointF(in.readFloat(), in.readFloat());
        }

        @Override
        public ParceablePointF[] newArray(int size) {
            return new ParceablePointF[size];
        }
    };

    public ParceablePointF(float x, float y) {
        super(x, y);
    }

}
