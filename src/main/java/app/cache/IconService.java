/*
 * Marker interface implemented by IconDispatcher; it declares no methods.
 */
package app.cache;

public interface IconService {

}
