/*
 * Wires the full ad-request object graph from a RequestModule, SettingsModule and HostModule plus
 * the parent AdsComponent. It covers the client, URL, request and response specs, session signals,
 * per-event listener sets and emitters, the ad loader, the request pipeline, the staged
 * AdController, an EventReporter and a PrefetchManager. Each listener set merges bindings
 * contributed by the parent with bindings built here, and each emitter is cached over its merged
 * set. Providers must be created in dependency order. The controller is late-bound through a
 * DelegateFactory because its stages need it and it needs them. The accessors only resolve
 * providers, so the objects behind them are created on first request.
 */
package app.cache;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.SetFactory;

import java.util.Set;

import javax.inject.Provider;
import org.json.JSONObject;

final class SignalsComponent extends SignalsComponentBase {
  private final AdsComponent parentComponent;

  /**
   * Initialised with the field declaration, which runs before the constructor body, so it is
   * already set when the app event listener binding is built from it.
   */
  private TrackerModule trackerModule = new TrackerModule();

  private SettingsModule settings;

  private HostModule moduleHost;

  /**
   * Cached from the parent's config store. The app info, session and other consumers in this
   * component therefore share one SignalConfig.
   */
  private Provider<SignalConfig> configProvider;

  private Provider<AdClient> clientProvider;

  /**
   * Unscoped value read from the host module. Both the cached URL spec and the ad loader take it.
   */
  private Provider<JSONObject> cacheProvider;

  private Provider<UrlSpec> urlProvider;

  private Provider<AdRequestSpec> requestProvider;

  private Provider<JSONObject> responseProvider;

  /**
   * Cached bundle built from the client, the app context, the response JSON and static config. The
   * device and app info providers are derived from it.
   */
  private Provider<SignalBundle> signalsProvider;

  private Provider<DeviceInfo> deviceProvider;

  private Provider<AppInfo> appProvider;

  /**
   * Cached session built from config, device info, the clock, app info and the UI executor. The
   * session signal, token and interaction listener collections all come from it, so they share one
   * session.
   */
  private Provider<AdSession> sessionProvider;

  private Provider<Set<ListenerBinding<SignalListener>>> sessionSignalListenersProvider;

  private Provider<Set<ListenerBinding<SignalListener>>> signalListenerSetProvider;

  private Provider<SignalEmitter> signalProvider;

  private Provider<AdResult> resultProvider;

  private Provider<ConfigSignalListener> configSignalProvider;

  private Provider<ListenerBinding<TimingListener>> timingListenerProvider;

  private Provider<Set<ListenerBinding<TimingListener>>> timingListenerSetProvider;

  private Provider<TimingEmitter> timingProvider;

  private Provider<ListenerBinding<NetworkListener>> networkListenerProvider;

  private Provider<Set<ListenerBinding<NetworkListener>>> networkListenerSetProvider;

  private Provider<NetworkEmitter> networkProvider;

  private Provider<Set<ListenerBinding<TokenListener>>> sessionTokenListenersProvider;

  private Provider<ListenerBinding<TokenListener>> tokenListenerProvider;

  private Provider<AdLogger> loggerProvider;

  private Provider<AdStorage> storageProvider;

  private Provider<ListenerBinding<TokenListener>> storageTokenListenerProvider;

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

  private Provider<Set<ListenerBinding<AdMetadata.Listener>>> metadataListenerSetProvider;

  private Provider<MetadataEmitter> metadataEmitterProvider;

  private Provider<HostConfig> hostConfigProvider;

  private Provider<AdLoadTracker> adLoadTrackerProvider;

  private Provider<Set<ListenerBinding<InteractionListener>>> interactionListenersProvider;

  private Provider<Set<ListenerBinding<InteractionListener>>> interactionListenerSetProvider;

  private Provider<InteractionEmitter> interactionEmitterProvider;

  private Provider<AdLoader> adLoaderProvider;

  private Provider<LoadTask> loadTaskProvider;

  /**
   * Separate from signalsProvider: this bundle is built only from the app context and static
   * config, and it feeds the SignalBundleLoader.
   */
  private Provider<SignalBundle> hostSignalBundleProvider;

  private Provider<SignalBundleLoader> signalBundleLoaderProvider;

  private Provider<RequestHandler> requestHandlerProvider;

  private Provider<RequestPipeline> requestPipelineProvider;

  private Provider<String> adUnitIdProvider;

  /**
   * Holds a DelegateFactory from construction onward. It cannot yield a controller until the
   * constructor binds its delegate.
   */
  private Provider<AdController> adControllerProvider;

  private Provider<PrepareStage> prepareStageProvider;

  private Provider<FetchStage> fetchStageProvider;

  private Provider<RenderStage> renderStageProvider;

  private Provider<ErrorStage> errorStageProvider;

  private Provider<ProcessStage> processStageProvider;

  private Provider<AdLimits> adLimitsProvider;

  private Provider<EventReporter> eventReporterProvider;

  /**
   * Separate from interactionEmitterProvider because it is built from package info and the client
   * only, with no listener set, and only the prefetch manager takes it.
   */
  private Provider<InteractionEmitter> clientInteractionEmitterProvider;

  private Provider<PrefetchManager> prefetchManagerProvider;

  /**
   * Every assignment uses only fields set above it; moving one earlier would pass a null provider
   * into its factory. Config, URL spec, response, signal bundle, device, app and session are
   * wrapped in DoubleCheck, so each request shares one instance of each. The client, cache JSON,
   * request spec, result, logger and host config are left unscoped.
   */
  SignalsComponent(AdsComponent parent, RequestModule module, SettingsModule settings, HostModule moduleHost) {
    super();
    this.parentComponent = parent;
    this.settings = settings;
    this.moduleHost = moduleHost;
    this.configProvider = DoubleCheck.provider(SignalConfigFactory.create(parent.appComponent.configStoreProvider));
    this.clientProvider = ClientFactory.create(module);
    this.cacheProvider = new CacheJsonFactory(moduleHost);
    this.urlProvider = DoubleCheck.provider(new UrlSpecFactory(clientProvider, cacheProvider));
    this.requestProvider = new AdRequestSpecFactory(moduleHost, urlProvider);
    // The response JSON is cached, so the signal bundle and all three session listener collections
    // that take it see the same object.
    this.responseProvider = DoubleCheck.provider(new ResponseJsonFactory(moduleHost, requestProvider));
    this.signalsProvider =
        DoubleCheck.provider(
            SignalBundleFactory.create(
                clientProvider, parent.appComponent.contextProvider, responseProvider, StaticConfigFactory.create()));
    this.deviceProvider =
        DoubleCheck.provider(DeviceInfoFactory.create(parent.connectivityProvider, signalsProvider));
    this.appProvider =
        DoubleCheck.provider(
            AppInfoFactory.create(signalsProvider, configProvider, ExecutorFactory.create()));
    this.sessionProvider =
        DoubleCheck.provider(
            AdSessionFactory.create(
                configProvider,
                deviceProvider,
                parent.appComponent.clockProvider,
                appProvider,
                parent.appComponent.uiExecutorProvider));
    this.sessionSignalListenersProvider =
        DoubleCheck.provider(
            SessionSignalListenersFactory.create(
                sessionProvider, ExecutorFactory.create(), responseProvider));
    // builder(0, 3) declares no single bindings and three collections: two from the parent and the
    // session listeners created above. SetFactory assembles a new set on each get(), but the
    // emitter wrapped in DoubleCheck is created only once.
    this.signalListenerSetProvider =
        SetFactory.builder(0, 3)
            .addCollectionProvider(parent.sharedSignalListenersProvider)
            .addCollectionProvider(parent.secondarySignalListenersProvider)
            .addCollectionProvider(sessionSignalListenersProvider)
            .build();
    this.signalProvider = DoubleCheck.provider(SignalEmitterFactory.create(signalListenerSetProvider));
    this.resultProvider = ResultFactory.create(module);
    // Cached so that the timing, network, token and ad event bindings below all wrap the same
    // config listener.
    this.configSignalProvider =
        DoubleCheck.provider(
            ConfigSignalListenerFactory.create(resultProvider, clientProvider, parent.visibilityProvider));
    this.timingListenerProvider =
        TimingBindingFactory.create(configSignalProvider, ExecutorFactory.create());
    // The two numbers match the calls that follow: two addProvider calls and two
    // addCollectionProvider calls. The network, token, location, ad event and app event sets
    // follow the same pattern, with each single binding made here from a shared listener plus a
    // new executor provider.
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
    this.sessionTokenListenersProvider =
        DoubleCheck.provider(
            SessionTokenListenersFactory.create(
                sessionProvider, ExecutorFactory.create(), responseProvider));
    this.tokenListenerProvider =
        TokenBindingFactory.create(configSignalProvider, ExecutorFactory.create());
    this.loggerProvider = AdLoggerFactory.create(settings);
    this.storageProvider =
        DoubleCheck.provider(new AdStorageFactory(loggerProvider, requestProvider));
    this.storageTokenListenerProvider = new StorageTokenBindingFactory(moduleHost, storageProvider);
    // builder(4, 3) declares four single bindings and three collections. The single bindings are
    // the parent's two, the config listener binding and the binding built from the host module and
    // cached AdStorage. The third collection is the session token listeners from above.
    this.tokenListenerSetProvider =
        SetFactory.builder(4, 3)
            .addProvider(parent.sharedTokenListenerProvider)
            .addProvider(parent.secondaryTokenListenerProvider)
            .addCollectionProvider(parent.sharedTokenListenersProvider)
            .addCollectionProvider(parent.secondaryTokenListenersProvider)
            .addCollectionProvider(sessionTokenListenersProvider)
            .addProvider(tokenListenerProvider)
            .addProvider(storageTokenListenerProvider)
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
    // builder(5, 3) declares five single bindings, four of which come from the parent, and three
    // parent collections; only the last single binding is built in this component.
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
    // The timing tracker is built from the cached timing emitter and then wrapped through
    // TrackerModule as the one app event listener binding this component adds.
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
    // Uses only the parent's metadata listener collection; this component contributes no metadata
    // binding of its own.
    this.metadataListenerSetProvider =
        SetFactory.builder(0, 1)
            .addCollectionProvider(parent.sharedMetadataListenersProvider)
            .build();
    this.metadataEmitterProvider =
        DoubleCheck.provider(MetadataEmitterFactory.create(metadataListenerSetProvider));
    this.hostConfigProvider = new HostConfigFactory(moduleHost);
    this.adLoadTrackerProvider =
        DoubleCheck.provider(
            new AdLoadTrackerFactory(hostConfigProvider, parent.appComponent.uiExecutorProvider));
    this.interactionListenersProvider =
        DoubleCheck.provider(
            SessionEventListenersFactory.create(
                sessionProvider, ExecutorFactory.create(), responseProvider));
    this.interactionListenerSetProvider =
        SetFactory.builder(0, 2)
            .addCollectionProvider(parent.sharedInteractionListenersProvider)
            .addCollectionProvider(interactionListenersProvider)
            .build();
    // The interaction emitter merges the parent's interaction listeners with the session-derived
    // ones and also takes package info and the client.
    this.interactionEmitterProvider =
        DoubleCheck.provider(
            InteractionEmitterFactory.create(
                parent.packageInfoProvider, interactionListenerSetProvider, clientProvider));
    // The loader receives cached providers for tokens, network, session, load tracking and
    // interactions, so it works with the same emitter instances that the accessors below return.
    this.adLoaderProvider =
        DoubleCheck.provider(
            new AdLoaderFactory(
                parent.packageInfoProvider,
                parent.userAgentProvider,
                cacheProvider,
                hostConfigProvider,
                loggerProvider,
                parent.adConfigProvider,
                tokenProvider,
                networkProvider,
                clientProvider,
                parent.appComponent.contextProvider,
                parent.requestTimerProvider,
                sessionProvider,
                adLoadTrackerProvider,
                parent.appComponent.uiExecutorProvider,
                interactionEmitterProvider,
                parent.visibilityProvider));
    // Unscoped, but it wraps the cached loader, so every load task built here shares that loader.
    this.loadTaskProvider = new LoadTaskFactory(moduleHost, adLoaderProvider);
    this.hostSignalBundleProvider =
        DoubleCheck.provider(
            new HostSignalBundleFactory(parent.appComponent.contextProvider, StaticConfigFactory.create()));
    // Cached loader built from the host-only signal bundle, the clock, package info and the UI
    // executor. Both the request handler and the prefetch manager take it.
    this.signalBundleLoaderProvider =
        DoubleCheck.provider(
            new SignalBundleLoaderFactory(
                hostSignalBundleProvider,
                parent.appComponent.clockProvider,
                parent.packageInfoProvider,
                parent.appComponent.uiExecutorProvider));
    this.requestHandlerProvider =
        new RequestHandlerFactory(
            parent.packageInfoProvider,
            parent.urlBuilderProvider,
            hostConfigProvider,
            signalBundleLoaderProvider,
            loadTaskProvider);
    // Not wrapped in DoubleCheck, so this component adds no caching for the pipeline that the
    // process stage and the controller both take.
    this.requestPipelineProvider =
        RequestPipelineFactory.create(
            parent.packageInfoProvider,
            parent.webViewProvider,
            parent.requestTimerProvider,
            requestProvider,
            loggerProvider,
            requestHandlerProvider,
            parent.appComponent.clockProvider,
            ExecutorFactory.create());
    this.adUnitIdProvider = AdUnitIdFactory.create(module);
    // The controller and its stages depend on each other, so the controller is bound late.
    this.adControllerProvider = new DelegateFactory<>();
    // Each stage factory receives adControllerProvider before its delegate is set. Calling get()
    // on a DelegateFactory before that point fails, so nothing may resolve a stage during
    // construction.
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
    // Unscoped limits built from settings, connectivity and the request timer; only the controller
    // takes them.
    this.adLimitsProvider =
        AdLimitsFactory.create(settings, parent.connectivityProvider, parent.requestTimerProvider);
    // Binds the cached controller into the DelegateFactory. From here on, every stage and
    // adController() resolve to that one controller. A DelegateFactory accepts a delegate only
    // once, so this step cannot be repeated.
    DelegateFactory.setDelegate(
        adControllerProvider,
        DoubleCheck.provider(
            AdControllerFactory.create(
                parent.appComponent.clockProvider,
                loggerProvider,
                loadTaskProvider,
                requestPipelineProvider,
                requestProvider,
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
                signalProvider,
                adEventEmitterProvider,
                adUnitIdProvider)));
    // Combines this component's network, timing and app event emitters with the parent's event
    // sink and error emitter.
    this.eventReporterProvider =
        DoubleCheck.provider(
            new EventReporterFactory(
                networkProvider,
                timingProvider,
                parent.eventSinkProvider,
                appEventEmitterProvider,
                parent.errorEmitterProvider));
    this.clientInteractionEmitterProvider =
        DoubleCheck.provider(
            new ClientInteractionEmitterFactory(parent.packageInfoProvider, clientProvider));
    // Built from the clock, the signal bundle loader and the client-only interaction emitter; it
    // does not touch the request pipeline or the controller.
    this.prefetchManagerProvider =
        DoubleCheck.provider(
            new PrefetchManagerFactory(
                parent.appComponent.clockProvider,
                signalBundleLoaderProvider,
                clientInteractionEmitterProvider));
  }

  /**
   * The emitter accessors return cached instances. The first call to each one builds that emitter
   * over its merged listener set.
   */
  @Override
  public final SignalEmitter signalEmitter() {
    return signalProvider.get();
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
   * Builds a new bundle on each call. The network, token, timing, ad event, app event and metadata
   * emitters come from cached providers, so successive bundles share them. The error emitter comes
   * from the parent and is cast to ErrorEmitter on the way in.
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

  /**
   * Resolves through the DelegateFactory bound in the constructor, so it returns the single cached
   * controller.
   */
  @Override
  public final AdController adController() {
    return adControllerProvider.get();
  }

  /**
   * Builds a new context on each call directly from the modules. The process stage is wrapped in
   * DoubleCheck.lazy, so it, and the controller behind it, is resolved only when the context first
   * reads it, then reused.
   */
  @Override
  public final RequestContext requestContext() {
    return new RequestContext(
        AppContextFactory.provide(parentComponent.appContextModule),
        AdLoggerFactory.provide(settings),
        HostConfigFactory.provide(moduleHost),
        DoubleCheck.lazy(processStageProvider));
  }

  @Override
  public final EventReporter eventReporter() {
    return eventReporterProvider.get();
  }

  @Override
  public final PrefetchManager prefetchManager() {
    return prefetchManagerProvider.get();
  }
}
