package app.cache;

import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.Parcel;

// Stand-in for the ad SDK's parcel reader, which reads an object's fields up to its end.
final class ParcelUtil {
  // A header int holds the field id in its low 16 bits and the size in its high 16 bits, where 0xFFFF
  // means that the size follows as an int. An object's header size gives its end.
  static int readHeaderEnd(Parcel in) {
    int size = size(in, in.readInt());
    return in.dataPosition() + size;
  }

  static int readFieldHeader(Parcel in) {
    return in.readInt();
  }

  static int fieldId(int header) {
    return header & 0xFFFF;
  }

  static boolean readBoolean(Parcel in, int header) {
    size(in, header);
    return in.readInt() != 0;
  }

  static IBinder readBinder(Parcel in, int header) {
    int end = size(in, header) + in.dataPosition();
    IBinder binder = in.readStrongBinder();
    in.setDataPosition(end);
    return binder;
  }

  static void skipField(Parcel in, int header) {
    int end = size(in, header) + in.dataPosition();
    in.setDataPosition(end);
  }

  static void ensureAtEnd(Parcel in, int end) {
    if (in.dataPosition() != end) {
      throw new BadParcelableException("Read past the end " + end + " of the object");
    }
  }

  private static int size(Parcel in, int header) {
    return (header & 0xFFFF0000) != 0xFFFF0000 ? header >>> 16 : in.readInt();
  }
}
