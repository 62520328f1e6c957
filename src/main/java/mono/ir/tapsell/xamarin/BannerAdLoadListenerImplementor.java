/*
 * Java-side peer for a managed implementation of BannerAdLoadListener under the Mono Android
 * runtime. Each public listener method calls a private native method. The static block registers
 * the managed handler for each native method with mono.android.Runtime when the class loads.
 * refList lets the runtime keep objects reachable from this peer.
 */
package mono.ir.tapsell.xamarin;

public class BannerAdLoadListenerImplementor
        implements
        mono.android.IGCUserPeer,
        ir.tapsell.xamarin.BannerAdLoadListener
{
/** @hide */
    public static final String __md_methods;
    static {
        // Each newline-ended entry gives the native method name, its JNI signature, the handler
        // getter and the invoker type with its assembly. The string lists one entry per listener
        // method.
        __md_methods = 
            "n_onError:(Ljava/lang/String;)V:GetOnError_Ljava_lang_String_Handler:IR.Tapsell.Xamarin.IBannerAdLoadListenerInvoker, TapsellXamarinSdk\n" +
            "n_onHideBannerView:()V:GetOnHideBannerViewHandler:IR.Tapsell.Xamarin.IBannerAdLoadListenerInvoker, TapsellXamarinSdk\n" +
            "n_onNoAdAvailable:()V:GetOnNoAdAvailableHandler:IR.Tapsell.Xamarin.IBannerAdLoadListenerInvoker, TapsellXamarinSdk\n" +
            "n_onNoNetwork:()V:GetOnNoNetworkHandler:IR.Tapsell.Xamarin.IBannerAdLoadListenerInvoker, TapsellXamarinSdk\n" +
            "n_onRequestFilled:()V:GetOnRequestFilledHandler:IR.Tapsell.Xamarin.IBannerAdLoadListenerInvoker, TapsellXamarinSdk\n" +
            "";
        // Runs once when the class loads, so the native methods are bound before any instance can
        // call them.
        mono.android.Runtime.register ("IR.Tapsell.Xamarin.IBannerAdLoadListenerImplementor, TapsellXamarinSdk", BannerAdLoadListenerImplementor.class, __md_methods);
    }
    
    public BannerAdLoadListenerImplementor ()
    {
        super ();
        // Activation runs only for this exact class, not for subclasses. This keeps the managed
        // peer from being activated under the base type's name.
        if (getClass () == BannerAdLoadListenerImplementor.class)
            mono.android.TypeManager.Activate ("IR.Tapsell.Xamarin.IBannerAdLoadListenerImplementor, TapsellXamarinSdk", "", this, new java.lang.Object[] {  });
    }
    
    public void onError (java.lang.String p0)
    {
        n_onError (p0);
    }
    
    private native void n_onError (java.lang.String p0);
    
    public void onHideBannerView ()
    {
        n_onHideBannerView ();
    }
    
    private native void n_onHideBannerView ();
    
    public void onNoAdAvailable ()
    {
        n_onNoAdAvailable ();
    }
    
    private native void n_onNoAdAvailable ();
    
    public void onNoNetwork ()
    {
        n_onNoNetwork ();
    }
    
    private native void n_onNoNetwork ();
    
    public void onRequestFilled ()
    {
        n_onRequestFilled ();
    }
    
    private native void n_onRequestFilled ();
    
    /**
     * Starts null and is created on the first add; holding an object here keeps it reachable for
     * as long as this peer lives.
     */
    private java.util.ArrayList refList;
    public void monodroidAddReference (java.lang.Object obj)
    {
        if (refList == null)
            refList = new java.util.ArrayList ();
        refList.add (obj);
    }
    
    public void monodroidClearReferences ()
    {
        // Empties the list but keeps the instance, and does nothing if no reference was ever
        // added.
        if (refList != null)
            refList.clear ();
    }
}
