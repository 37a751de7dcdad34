package app.cache;

import android.content.Context;

// Stand-in for the ad SDK's context module: holds the context that the app hands in.
final class ContextModule {
  private final Context context;

  ContextModule(Context context) {
    this.context = context;
  }

  static Context provide(ContextModule module) {
    return module.context;
  }
}
