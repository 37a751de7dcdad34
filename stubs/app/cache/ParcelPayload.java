package app.cache;

import android.os.IBinder;

// Stand-in for the ad SDK's parcelled payload: a flag and two binders.
final class ParcelPayload {
  final boolean flag;
  final IBinder first;
  final IBinder second;

  ParcelPayload(boolean flag, IBinder first, IBinder second) {
    this.flag = flag;
    this.first = first;
    this.second = second;
  }
}
