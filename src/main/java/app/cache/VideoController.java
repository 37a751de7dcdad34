package app.cache;

import android.os.RemoteException;

public final class VideoController {
  private VideoControllerDelegate delegate;
  private VideoLifecycleCallbacks callbacks;
  private final Object lock = new Object();

  /**
   * Sets the delegate and passes it any callbacks set before.
   */
  public final void setDelegate(VideoControllerDelegate delegate) {
    // Callbacks set before any delegate exists are kept and handed over as soon as a delegate
    // arrives.
    synchronized (lock) {
      this.delegate = delegate;
      if (callbacks != null) {
        // This call takes the same lock again, which Java allows for a thread that already holds
        // it.
        setVideoLifecycleCallbacks(callbacks);
      }
    }
  }

  /**
   * Returns the underlying delegate.
   */
  public final VideoControllerDelegate getDelegate() {
    synchronized (lock) {
      return delegate;
    }
  }

  /**
   * Sets the VideoLifecycleCallbacks and passes them to the delegate, if there is one.
   */
  public final void setVideoLifecycleCallbacks(VideoLifecycleCallbacks lifecycleCallback) {
    Preconditions.checkNotNull(lifecycleCallback, "VideoLifecycleCallbacks may not be null.");
    synchronized (lock) {
      callbacks = lifecycleCallback;
      if (delegate == null) {
        return;
      }
      try {
        // The delegate gets a proxy that wraps the callbacks. A remote failure is only logged, and
        // the callbacks stay stored.
        delegate.setVideoLifecycleCallbacks(new VideoLifecycleProxy(lifecycleCallback));
      } catch (RemoteException e) {
        Logger.warn("Unable to call setVideoLifecycleCallbacks on video controller.", e);
      }
    }
  }

  /**
   * Hooks for video lifecycle events; each does nothing by default.
   */
  public static class VideoLifecycleCallbacks {
    public void onVideoStart() {}

    public void onVideoPause() {}

    public void onVideoEnd() {}

    public void onMuteChanged(boolean isMuted) {}

    public void onVideoPlayEnd() {}
  }
}
