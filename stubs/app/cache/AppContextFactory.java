package app.cache;

import android.content.Context;

// Stand-in for the ad SDK's factory of the application context.
final class AppContextFactory {
  static Context provide(ContextModule module) { return ContextModule.provide(module).getApplicationContext(); }
}
