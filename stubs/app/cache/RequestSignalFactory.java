package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the request signal: each get makes one of its inputs.
final class RequestSignalFactory extends SdkObject implements Provider<RequestSignal> {
  RequestSignalFactory(Object... inputs) { super(inputs); }

  @Override public RequestSignal get() { return new RequestSignal(values(parts)); }
}
