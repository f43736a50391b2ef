/*
 * One queued icon lookup: the position to load and the callback that receives the result, which
 * may be null.
 */
package com.mivorio.dev137436.app238723;

final class IconRequest {
    public int position;
    public DrawableCallback callback;
    final IconLoader owner;

    private IconRequest(final IconLoader owner) {
        super();
        this.owner = owner;
    }

    // Package-level entry to the private constructor.
    IconRequest(final IconLoader owner, final byte b) {
        this(owner);
    }
}
