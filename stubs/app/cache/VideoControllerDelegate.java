package app.cache;

import android.os.RemoteException;

// Stand-in for the ad SDK's remote video controller, which the SDK hands to a VideoController.
interface VideoControllerDelegate {
  void setVideoLifecycleCallbacks(VideoLifecycleProxy callbacks) throws RemoteException;
}
