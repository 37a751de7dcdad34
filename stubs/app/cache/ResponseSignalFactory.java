package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the response signal: each get makes one of its inputs.
final class ResponseSignalFactory extends SdkObject implements Provider<ResponseSignal> {
  ResponseSignalFactory(Object... inputs) { super(inputs); }

  @Override public ResponseSignal get() { return new ResponseSignal(values(parts)); }
}
