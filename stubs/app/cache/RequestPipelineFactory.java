package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the request pipeline: makes one from the inputs given.
final class RequestPipelineFactory {
  static Provider<RequestPipeline> create(Object... inputs) {
    return () -> new RequestPipeline(SdkObject.values(inputs));
  }
}
