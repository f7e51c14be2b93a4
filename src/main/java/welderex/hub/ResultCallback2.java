/*
 * Callback that receives one result as an untyped Object.
 */
package welderex.hub;

public interface ResultCallback2 {
    void onResult(Object obj);
}
