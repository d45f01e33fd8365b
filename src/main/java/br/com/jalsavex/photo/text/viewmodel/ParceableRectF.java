package br.com.jalsavex.photo.text.viewmodel;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A RectF that parcels as its own type. RectF writes left, top, right and bottom in that order,
 * and this CREATOR reads them back in the same order.
 */
public class ParceableRectF extends RectF implements Parcelable {

    public static final Parcelable.Creator<ParceableRectF> CREATOR = new Parcelable.Creator<ParceableRectF>() {
        @Override
        public ParceableRectF createFromParcel(Parcel in) {
            return new ParceableRectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        }

        @Override
        public ParceableRectF[] newArray(int size) {
            return new ParceableRectF[size];
        }
    };

    public ParceableRectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

}
