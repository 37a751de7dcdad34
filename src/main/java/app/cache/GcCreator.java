/*
 * Rebuilds a ParcelPayload from a parcel by reading numbered fields until the end position given
 * by the header. Field 1 becomes the flag, and fields 2 and 3 become binders. Fields absent from
 * the parcel leave false or null.
 */
package app.cache;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class GcCreator implements Parcelable.Creator {
  @Override
  public final Object[] newArray(int size) {
    return new ParcelPayload[size];
  }

  @Override
  public final Object createFromParcel(Parcel in) {
    int end = ParcelUtil.readHeaderEnd(in);
    boolean flag = false;
    IBinder secondBinder = null;
    IBinder firstBinder = null;
    while (in.dataPosition() < end) {
      int header = ParcelUtil.readFieldHeader(in);
      int fieldId = ParcelUtil.fieldId(header);
      if (fieldId == 1) {
        flag = ParcelUtil.readBoolean(in, header);
      } else if (fieldId == 2) {
        firstBinder = ParcelUtil.readBinder(in, header);
      } else if (fieldId != 3) {
        // Unknown ids are skipped so the position still advances toward end.
        ParcelUtil.skipField(in, header);
      } else {
        secondBinder = ParcelUtil.readBinder(in, header);
      }
    }
    ParcelUtil.ensureAtEnd(in, end);
    // Field 2 is passed before field 3, whatever their order in the parcel.
    return new ParcelPayload(flag, firstBinder, secondBinder);
  }
}
