package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Finds the view with the given id under a root view (the root itself included), or null.
 */
final class ViewFinder {
    private ViewFinder() {
    }

    static View find(final View root, final int id) {
        // Searches the root and all its descendants; root must not be null.
        return root.findViewById(id);
    }
}
