/*
 * Declares an ad loading contract in which load reports each outcome for a slot through one of
 * LoadCallback's three methods.
 */
package app.ads;

import android.content.Context;

import com.bykv.vk.openvk.qdl.qdl.qdl.lnr.a_2;

public interface AdLoader2 {
    void load(Context context, a_2 slot, LoadCallback callback);


    interface LoadCallback {
        void onDismiss(a_2 adSlot, int count);

        void onFailure(a_2 adSlot, int count);

        void onFailureWithMessage(a_2 adSlot, int count, String msg);
    }

}
