/*
 * Stand-in for android.arch.lifecycle.ViewModelStoreOwner, which no served artifact holds.
 * support-fragment's FragmentActivity implements it; Glide.with() loads FragmentActivity, and the
 * JVM's verifier then needs the interface to exist. Nothing calls it.
 */
package android.arch.lifecycle;

/**
 * Empty here, unlike the library's interface, which declares getViewModelStore().
 */
public interface ViewModelStoreOwner {
}
