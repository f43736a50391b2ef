/*
 * Record of a title, description, link, icon and a list of items, tied to the PlaylistStore that
 * owns it.
 */
package com.mivorio.dev137436.app238723;

import java.util.ArrayList;
import java.util.List;

final class ConfigEntry {
    String title;
    String description;
    String link;
    String icon;
    List items;
    final PlaylistStore owner;

    private ConfigEntry(final PlaylistStore owner) {
        super();
        this.owner = owner;
        // Every string starts empty and items starts as an empty list, so none of them is null
        // after construction.
        title = "";
        description = "";
        link = "";
        icon = "";
        items = new ArrayList();
    }

    // Package-level entry to the private constructor.
    ConfigEntry(final PlaylistStore owner, final byte b) {
        this(owner);
    }
}
