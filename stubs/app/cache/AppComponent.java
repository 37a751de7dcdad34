package app.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dagger.internal.DoubleCheck;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import javax.inject.Provider;

// Stand-in for the ad SDK's app component: the context, clock, executors and config of the app.
final class AppComponent {
  final ContextModule contextModule;
  final Provider contextProvider;
  final Provider deviceStateProvider;
  final Provider clockProvider = System::currentTimeMillis;
  final Provider uiExecutorProvider;
  final Provider scheduledExecutorProvider =
      DoubleCheck.provider(Executors::newSingleThreadScheduledExecutor);
  final Provider extraSignalSourceProvider = SignalSource::new;
  final Provider configStoreProvider = FlagStore::instance;

  AppComponent(Context context) {
    contextModule = new ContextModule(context);
    contextProvider = () -> ContextModule.provide(contextModule);
    deviceStateProvider = contextProvider;
    Executor main = new Handler(Looper.getMainLooper())::post;
    uiExecutorProvider = () -> main;
  }
}
