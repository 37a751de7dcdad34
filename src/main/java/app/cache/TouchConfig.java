package app.cache;

/**
 * The host a list page's view hands its window: plain android.graphics paths and images.
 */
public class TouchConfig implements ViewHost {
}
