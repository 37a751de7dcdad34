package app.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * One cache request: the sources it opened, in order.
 */
public class RequestParams {

    private final List<InputSource> sources = new ArrayList<InputSource>();

    /**
     * Appends in call order; the same source added twice is listed twice.
     */
    public void record(InputSource source) {
        sources.add(source);
    }
}
