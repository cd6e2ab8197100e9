/*
 * Stand-in for the JSR-179 location API (javax.microedition.location), a device API that no
 * package registry serves. Only the members the program calls; the provider reads its fixes
 * from a text file, see LocationProvider.
 */
package javax.microedition.location;

public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
