package app.cache;

import dagger.internal.DoubleCheck;
import java.util.Collections;
import javax.inject.Provider;

// Stand-in for the ad SDK's parent component: plain objects, listener bindings and empty listener sets.
final class AdsComponent {
  private static final Provider NONE = Collections::emptySet;

  final AppComponent appComponent;
  final ContextModule appContextModule;
  final Provider connectivityProvider = one(), visibilityProvider = one(), packageInfoProvider = one(),
      userAgentProvider = one(), adConfigProvider = one(), requestTimerProvider = one(),
      urlBuilderProvider = one(), webViewProvider = one(), eventSinkProvider = one(),
      errorEmitterProvider = DoubleCheck.provider(ErrorEmitter::new);
  final Provider sharedTimingListenerProvider = binding(), sharedNetworkListenerProvider = binding(),
      secondaryNetworkListenerProvider = binding(), sharedTokenListenerProvider = binding(),
      secondaryTokenListenerProvider = binding(), sharedAdEventListenerProvider = binding(),
      secondaryAdEventListenerProvider = binding(), tertiaryAdEventListenerProvider = binding(),
      extraAdEventListenerProvider = binding();
  final Provider sharedSignalListenersProvider = NONE, secondarySignalListenersProvider = NONE,
      sharedTimingListenersProvider = NONE, secondaryTimingListenersProvider = NONE,
      sharedNetworkListenersProvider = NONE, secondaryNetworkListenersProvider = NONE,
      sharedTokenListenersProvider = NONE, secondaryTokenListenersProvider = NONE,
      sharedLocationListenersProvider = NONE, sharedAdEventListenersProvider = NONE,
      secondaryAdEventListenersProvider = NONE, tertiaryAdEventListenersProvider = NONE,
      sharedAppEventListenersProvider = NONE, sharedMetadataListenersProvider = NONE,
      sharedInteractionListenersProvider = NONE;

  AdsComponent(AppComponent appComponent) {
    this.appComponent = appComponent;
    this.appContextModule = appComponent.contextModule;
  }

  private static Provider one() {
    return DoubleCheck.provider(SdkObject::new);
  }

  private static Provider binding() {
    return DoubleCheck.provider(ListenerBinding::new);
  }
}
