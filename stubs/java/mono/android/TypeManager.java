/*
 * Stand-in for the Xamarin.Android runtime (a host this machine lacks): it records each
 * activation of a managed peer, and creates none. Kept out of the packaged library.
 */
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypeManager {
    /**
     * One entry per Activate call: the managed type name, the signature, the Java peer and the
     * arguments.
     */
    public static final List<Object[]> activations = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void Activate(String managedType, String signature, Object peer, Object[] arguments) {
        activations.add(new Object[]{managedType, signature, peer, arguments});
    }
}
