/*
 * Checks that constructing a Java peer calls the mono.android stubs. It should register its
 * managed type name, its own class and a five-line methods string, then activate a managed object
 * under that same type name with itself as the peer.
 */
package ir.tapsell.xamarin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import mono.android.Runtime;
import mono.android.TypeManager;
import mono.ir.tapsell.xamarin.BannerAdLoadListenerImplementor;

import org.junit.Test;

public class XamarinPeerTest {
    @Test
    public void creatingAPeerRegistersItsNativesAndActivatesItsManagedType() {
        BannerAdLoadListenerImplementor peer = new BannerAdLoadListenerImplementor();
        // Index 0 relies on this class's registration being the first one recorded in the run,
        // since the stub's list is static.
        Object[] registration = Runtime.registrations.get(0);
        assertEquals("IR.Tapsell.Xamarin.IBannerAdLoadListenerImplementor, TapsellXamarinSdk", registration[0]);
        assertSame(BannerAdLoadListenerImplementor.class, registration[1]);
        assertEquals(5, ((String) registration[2]).split("\n").length);
        // Activations accumulate across the run, so the test takes the newest one as this
        // constructor's.
        Object[] activation = TypeManager.activations.get(TypeManager.activations.size() - 1);
        assertEquals(registration[0], activation[0]);
        assertSame(peer, activation[2]);
    }
}
