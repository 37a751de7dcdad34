package app.cache;

// Stand-in for the ad SDK's proxy that carries video lifecycle callbacks to the remote controller.
final class VideoLifecycleProxy {
  final VideoController.VideoLifecycleCallbacks callbacks;

  VideoLifecycleProxy(VideoController.VideoLifecycleCallbacks callbacks) {
    this.callbacks = callbacks;
  }
}
