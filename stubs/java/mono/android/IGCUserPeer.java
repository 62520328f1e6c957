/*
 * Stand-in for the Xamarin.Android runtime (a host this machine lacks): the interface each Java
 * peer of a managed object implements. Kept out of the packaged library.
 */
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
