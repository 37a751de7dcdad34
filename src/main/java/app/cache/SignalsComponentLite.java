/*
 * Wires a reduced ad-request graph from the parent AdsComponent, a RequestModule, SettingsModule
 * and ScopedModule. Unlike SignalsComponent, it builds no session, device or app info, storage,
 * event reporter or prefetch manager. Its signal set uses only the parent's listener collections,
 * its token set has no session or storage listeners, and the renderer, presenter, assets, load
 * task and request handler come from the ScopedModule. It adds its own metadata listener binding
 * built from a MetadataSource and the clock. The staged AdController is late-bound through a
 * DelegateFactory, just as in SignalsComponent.
 */
package app.cache;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.SetFactory;

import java.util.Set;

import javax.inject.Provider;

final class SignalsComponentLite extends SignalsComponentLiteBase {
  private final AdsComponent parentComponent;

  /**
   * Initialised with the field declaration, before the constructor body runs, so it is ready when
   * the app event listener binding is built from it.
   */
  private TrackerModule trackerModule = new TrackerModule();

  /**
   * Merges only the parent's two signal listener collections, so there are no session-derived
   * signal listeners here.
   */
  private Provider<Set<ListenerBinding<SignalListener>>> signalListenerSetProvider;

  private Provider<SignalEmitter> signalEmitterProvider;

  /**
   * The AdResult provider from the request module. The controller receives it in the slot where
   * the full component passes its result provider.
   */
  private Provider<AdResult> resultProvider;

  private Provider<AdClient> clientProvider;

  /**
   * The cached config signal listener shared by the timing, network, token and ad event bindings.
   */
  private Provider<ConfigSignalListener> configSignalProvider;

  private Provider<ListenerBinding<TimingListener>> timingListenerProvider;

  private Provider<Set<ListenerBinding<TimingListener>>> timingListenerSetProvider;

  private Provider<TimingEmitter> timingProvider;

  private Provider<ListenerBinding<NetworkListener>> networkListenerProvider;

  private Provider<Set<ListenerBinding<NetworkListener>>> networkListenerSetProvider;

  private Provider<NetworkEmitter> networkProvider;

  private Provider<ListenerBinding<TokenListener>> tokenListenerProvider;

  private Provider<Set<ListenerBinding<TokenListener>>> tokenListenerSetProvider;

  private Provider<TokenEmitter> tokenProvider;

  private Provider<LocationTracker> locationProvider;

  private Provider<ListenerBinding<LocationListener>> locationListenerProvider;

  private Provider<Set<ListenerBinding<LocationListener>>> locationListenerSetProvider;

  private Provider<LocationEmitter> locationEmitterProvider;

  private Provider<ListenerBinding<AdEventListener>> adEventListenerProvider;

  private Provider<Set<ListenerBinding<AdEventListener>>> adEventListenerSetProvider;

  private Provider<AdEventEmitter> adEventEmitterProvider;

  private Provider<TimingTracker> timingTrackerProvider;

  private Provider<ListenerBinding<AppEventListener>> appEventListenerProvider;

  private Provider<Set<ListenerBinding<AppEventListener>>> appEventListenerSetProvider;

  private Provider<AppEventEmitter> appEventEmitterProvider;

  private Provider<AdLogger> loggerProvider;

  /**
   * Unscoped source built from the logger. The metadata binding created here reads from it.
   */
  private Provider<MetadataSource> metadataSourceProvider;

  private Provider<ListenerBinding<AdMetadata.Listener>> metadataListenerProvider;

  private Provider<Set<ListenerBinding<AdMetadata.Listener>>> metadataListenerSetProvider;

  private Provider<MetadataEmitter> metadataEmitterProvider;

  private Provider<AdRenderer> adRendererProvider;

  private Provider<AdPresenter> adPresenterProvider;

  private Provider<AdAssets> adAssetsProvider;

  /**
   * Cached loader shared by every load task from ScopedLoadTaskFactory.
   */
  private Provider<ScopedAdLoader> scopedAdLoaderProvider;

  private Provider<LoadTask> loadTaskProvider;

  /**
   * Cached request spec derived only from the client. Both the pipeline and the controller take
   * it.
   */
  private Provider<AdRequestSpec> requestSpecProvider;

  private Provider<RequestHandler> requestHandlerProvider;

  private Provider<RequestPipeline> requestPipelineProvider;

  private Provider<String> adUnitIdProvider;

  private Provider<AdController> adControllerProvider;

  private Provider<PrepareStage> prepareStageProvider;

  private Provider<FetchStage> fetchStageProvider;

  private Provider<RenderStage> renderStageProvider;

  private Provider<ErrorStage> errorStageProvider;

  private Provider<ProcessStage> processStageProvider;

  private Provider<AdLimits> adLimitsProvider;

  /**
   * Assignments must follow dependency order, since each factory receives providers already set.
   * The result and client providers are therefore assigned before the config listener built from
   * them, and the logger before the metadata source and all the stages.
   */
  SignalsComponentLite(AdsComponent parent, RequestModule module, SettingsModule settings, ScopedModule moduleScope) {
    super();
    this.parentComponent = parent;
    // builder(0, 2) declares no single bindings and the parent's two collections.
    this.signalListenerSetProvider =
        SetFactory.builder(0, 2)
            .addCollectionProvider(parent.sharedSignalListenersProvider)
            .addCollectionProvider(parent.secondarySignalListenersProvider)
            .build();
    this.signalEmitterProvider = DoubleCheck.provider(SignalEmitterFactory.create(signalListenerSetProvider));
    this.resultProvider = ResultFactory.create(module);
    this.clientProvider = ClientFactory.create(module);
    // Created once and wrapped by the timing, network, token and ad event bindings below. All four
    // therefore report through the same listener.
    this.configSignalProvider =
        DoubleCheck.provider(
            ConfigSignalListenerFactory.create(resultProvider, clientProvider, parent.visibilityProvider));
    this.timingListenerProvider =
        TimingBindingFactory.create(configSignalProvider, ExecutorFactory.create());
    this.timingListenerSetProvider =
        SetFactory.builder(2, 2)
            .addProvider(parent.sharedTimingListenerProvider)
            .addCollectionProvider(parent.sharedTimingListenersProvider)
            .addCollectionProvider(parent.secondaryTimingListenersProvider)
            .addProvider(timingListenerProvider)
            .build();
    this.timingProvider = DoubleCheck.provider(TimingEmitterFactory.create(timingListenerSetProvider));
    this.networkListenerProvider =
        NetworkBindingFactory.create(configSignalProvider, ExecutorFactory.create());
    this.networkListenerSetProvider =
        SetFactory.builder(3, 2)
            .addProvider(parent.sharedNetworkListenerProvider)
            .addProvider(parent.secondaryNetworkListenerProvider)
            .addCollectionProvider(parent.sharedNetworkListenersProvider)
            .addCollectionProvider(parent.secondaryNetworkListenersProvider)
            .addProvider(networkListenerProvider)
            .build();
    this.networkProvider = DoubleCheck.provider(NetworkEmitterFactory.create(networkListenerSetProvider));
    this.tokenListenerProvider =
        TokenBindingFactory.create(configSignalProvider, ExecutorFactory.create());
    // builder(3, 2) declares three single bindings and two collections. Only the config listener
    // binding is built here; the rest come from the parent.
    this.tokenListenerSetProvider =
        SetFactory.builder(3, 2)
            .addProvider(parent.sharedTokenListenerProvider)
            .addProvider(parent.secondaryTokenListenerProvider)
            .addCollectionProvider(parent.sharedTokenListenersProvider)
            .addCollectionProvider(parent.secondaryTokenListenersProvider)
            .addProvider(tokenListenerProvider)
            .build();
    this.tokenProvider = DoubleCheck.provider(TokenEmitterFactory.create(tokenListenerSetProvider));
    this.locationProvider =
        DoubleCheck.provider(LocationTrackerFactory.create(clientProvider, parent.visibilityProvider));
    this.locationListenerProvider =
        LocationBindingFactory.create(locationProvider, ExecutorFactory.create());
    this.locationListenerSetProvider =
        SetFactory.builder(1, 1)
            .addCollectionProvider(parent.sharedLocationListenersProvider)
            .addProvider(locationListenerProvider)
            .build();
    this.locationEmitterProvider =
        DoubleCheck.provider(LocationEmitterFactory.create(locationListenerSetProvider));
    this.adEventListenerProvider =
        AdEventBindingFactory.create(configSignalProvider, ExecutorFactory.create());
    // builder(5, 3) declares five single bindings and three collections, all from the parent
    // except the last single binding, which wraps the shared config listener.
    this.adEventListenerSetProvider =
        SetFactory.builder(5, 3)
            .addProvider(parent.sharedAdEventListenerProvider)
            .addProvider(parent.secondaryAdEventListenerProvider)
            .addProvider(parent.tertiaryAdEventListenerProvider)
            .addCollectionProvider(parent.sharedAdEventListenersProvider)
            .addCollectionProvider(parent.secondaryAdEventListenersProvider)
            .addCollectionProvider(parent.tertiaryAdEventListenersProvider)
            .addProvider(parent.extraAdEventListenerProvider)
            .addProvider(adEventListenerProvider)
            .build();
    this.adEventEmitterProvider =
        DoubleCheck.provider(AdEventEmitterFactory.create(adEventListenerSetProvider));
    // The timing tracker is built over the cached timing emitter and exposed through TrackerModule
    // as this component's one app event listener binding.
    this.timingTrackerProvider = DoubleCheck.provider(TimingTrackerFactory.create(timingProvider));
    this.appEventListenerProvider =
        TimingTrackerBindingFactory.create(trackerModule, timingTrackerProvider);
    this.appEventListenerSetProvider =
        SetFactory.builder(1, 1)
            .addCollectionProvider(parent.sharedAppEventListenersProvider)
            .addProvider(appEventListenerProvider)
            .build();
    this.appEventEmitterProvider =
        DoubleCheck.provider(AppEventEmitterFactory.create(appEventListenerSetProvider));
    this.loggerProvider = AdLoggerFactory.create(settings);
    this.metadataSourceProvider = new MetadataSourceFactory(loggerProvider);
    // Combines the scoped module, the metadata source and the parent's clock into the one metadata
    // binding this component adds.
    this.metadataListenerProvider =
        new MetadataBindingFactory(moduleScope, metadataSourceProvider, parent.appComponent.clockProvider);
    // builder(1, 1) declares this component's metadata binding plus the parent's metadata
    // collection.
    this.metadataListenerSetProvider =
        SetFactory.builder(1, 1)
            .addCollectionProvider(parent.sharedMetadataListenersProvider)
            .addProvider(metadataListenerProvider)
            .build();
    this.metadataEmitterProvider =
        DoubleCheck.provider(MetadataEmitterFactory.create(metadataListenerSetProvider));
    // The renderer, presenter and assets are unscoped values from the ScopedModule. They are
    // passed into the cached ScopedAdLoader together with the token and network emitters.
    this.adRendererProvider = new AdRendererFactory(moduleScope);
    this.adPresenterProvider = new AdPresenterFactory(moduleScope);
    this.adAssetsProvider = new AdAssetsFactory(moduleScope);
    this.scopedAdLoaderProvider =
        DoubleCheck.provider(
            new ScopedAdLoaderFactory(
                adRendererProvider,
                adPresenterProvider,
                adAssetsProvider,
                tokenProvider,
                networkProvider,
                parent.packageInfoProvider,
                clientProvider,
                parent.appComponent.contextProvider,
                parent.requestTimerProvider));
    this.loadTaskProvider = new ScopedLoadTaskFactory(moduleScope, scopedAdLoaderProvider);
    this.requestSpecProvider = DoubleCheck.provider(new ClientRequestSpecFactory(clientProvider));
    // The request handler comes from the ScopedModule alone, with no signal bundle loader or load
    // task.
    this.requestHandlerProvider = new ScopedRequestHandlerFactory(moduleScope);
    // The pipeline uses the same factory as the full component, but with the client-derived
    // request spec and the scoped request handler. It is not wrapped in DoubleCheck.
    this.requestPipelineProvider =
        RequestPipelineFactory.create(
            parent.packageInfoProvider,
            parent.webViewProvider,
            parent.requestTimerProvider,
            requestSpecProvider,
            loggerProvider,
            requestHandlerProvider,
            parent.appComponent.clockProvider,
            ExecutorFactory.create());
    this.adUnitIdProvider = AdUnitIdFactory.create(module);
    // The controller and its stages depend on each other, so the controller is bound late.
    this.adControllerProvider = new DelegateFactory<>();
    // The stages receive adControllerProvider while its delegate is still unset. Calling get() on
    // it before the delegate is bound fails, so no stage may be resolved during construction.
    this.prepareStageProvider =
        DoubleCheck.provider(PrepareStageFactory.create(adUnitIdProvider, adControllerProvider, loggerProvider));
    this.fetchStageProvider =
        DoubleCheck.provider(FetchStageFactory.create(adUnitIdProvider, adControllerProvider, loggerProvider));
    this.renderStageProvider =
        DoubleCheck.provider(RenderStageFactory.create(adUnitIdProvider, adControllerProvider, loggerProvider));
    this.errorStageProvider =
        DoubleCheck.provider(ErrorStageFactory.create(adControllerProvider, loggerProvider));
    this.processStageProvider =
        DoubleCheck.provider(
            ProcessStageFactory.create(
                parent.connectivityProvider, loggerProvider, requestPipelineProvider, adControllerProvider));
    this.adLimitsProvider =
        AdLimitsFactory.create(settings, parent.connectivityProvider, parent.requestTimerProvider);
    // The controller is bound last so that the stages, the pipeline and the limits it needs
    // already exist.
    DelegateFactory.setDelegate(
        adControllerProvider,
        DoubleCheck.provider(
            AdControllerFactory.create(
                parent.appComponent.clockProvider,
                loggerProvider,
                loadTaskProvider,
                requestPipelineProvider,
                requestSpecProvider,
                parent.userAgentProvider,
                prepareStageProvider,
                fetchStageProvider,
                renderStageProvider,
                errorStageProvider,
                processStageProvider,
                adLimitsProvider,
                parent.adConfigProvider,
                parent.appComponent.contextProvider,
                parent.connectivityProvider,
                resultProvider,
                clientProvider,
                signalEmitterProvider,
                adEventEmitterProvider,
                adUnitIdProvider)));
  }

  /**
   * The accessors return cached emitters and controller. The first call to each one builds the
   * object over its merged listener set.
   */
  @Override
  public final SignalEmitter signalEmitter() {
    return signalEmitterProvider.get();
  }

  @Override
  public final TimingEmitter timingEmitter() {
    return timingProvider.get();
  }

  @Override
  public final NetworkEmitter networkEmitter() {
    return networkProvider.get();
  }

  @Override
  public final TokenEmitter tokenEmitter() {
    return tokenProvider.get();
  }

  @Override
  public final LocationEmitter locationEmitter() {
    return locationEmitterProvider.get();
  }

  /**
   * Builds a new bundle on each call, but the emitters are the cached ones. The metadata emitter
   * here also includes this component's own metadata binding.
   */
  @Override
  public final EmitterBundle emitterBundle() {
    return new EmitterBundle(
        networkProvider.get(),
        tokenProvider.get(),
        timingProvider.get(),
        adEventEmitterProvider.get(),
        (ErrorEmitter) parentComponent.errorEmitterProvider.get(),
        appEventEmitterProvider.get(),
        metadataEmitterProvider.get());
  }

  @Override
  public final AdController adController() {
    return adControllerProvider.get();
  }
}
