/*
 * Declares one refresh method, with no arguments and no result, for implementers to supply.
 */
package feature.requests.base;

public interface Refreshable {
    void refresh();
}
