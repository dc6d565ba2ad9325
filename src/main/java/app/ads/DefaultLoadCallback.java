/*
 * Gives LoadCallback a no-op onDismiss, so subclasses need to implement only the two failure
 * methods.
 */
package app.ads;

import com.bykv.vk.openvk.qdl.qdl.qdl.lnr.a_2;

public abstract class DefaultLoadCallback implements AdLoader2.LoadCallback {
    @Override
    public void onDismiss(a_2 adSlot, int count) {}
}
