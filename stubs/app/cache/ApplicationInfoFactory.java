package app.cache;

import android.content.pm.ApplicationInfo;
import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the application info of the module's context.
final class ApplicationInfoFactory implements Provider<ApplicationInfo> {
  private final SignalCollectorModule module;

  ApplicationInfoFactory(SignalCollectorModule module) { this.module = module; }

  @Override public ApplicationInfo get() { return provide(module); }

  static ApplicationInfo provide(SignalCollectorModule module) { return module.provideContext().getApplicationInfo(); }
}
