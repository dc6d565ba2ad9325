// Stand-in for the banner library's view loader (com.youth.banner fork): builds and recycles banner pages
package banner;

import android.content.Context;
import android.view.View;

public interface BannerViewLoader<T extends View> {

    T createView(Context context, int position);

    default void displayView(Context context, Object data, T view) {
    }

    default void prepareView(Context context, View bannerContainer) {
    }

    default void releaseView(Context context, T view) {
    }
}
