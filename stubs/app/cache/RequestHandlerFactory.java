package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the request handler: each get makes one of its inputs.
final class RequestHandlerFactory extends SdkObject implements Provider<RequestHandler> {
  RequestHandlerFactory(Object... inputs) { super(inputs); }

  @Override public RequestHandler get() { return new RequestHandler(values(parts)); }
}
