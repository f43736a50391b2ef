package com.mivorio.dev137436.app238723;

import android.app.Activity;
import android.view.View;

/**
 * Told by an ad network chosen as a fallback: start the search over, or pick the next network and
 * show its ad under the given root view.
 */
public interface AdFallbackListener {
    /**
     * The next search starts again from the first network.
     */
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View view);
}
