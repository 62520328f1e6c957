/*
 * Stand-in for the Xamarin.Android runtime (a host this machine lacks): it records each peer
 * type's registration of its native methods, and binds nothing. Kept out of the packaged library.
 */
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Runtime {
    /**
     * One entry per register call: the managed type name, the Java class and the methods string.
     */
    public static final List<Object[]> registrations = Collections.synchronizedList(new ArrayList<Object[]>());

    /**
     * Because the methods string is never bound here, calling one of a peer's native methods would
     * throw UnsatisfiedLinkError in the JVM.
     */
    public static void register(String managedType, Class<?> javaClass, String methods) {
        registrations.add(new Object[]{managedType, javaClass, methods});
    }
}
