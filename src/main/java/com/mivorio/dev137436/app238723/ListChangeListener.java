/*
 * Callback for a replaced list that receives both the old and the new list, as raw List types.
 */
package com.mivorio.dev137436.app238723;

import java.util.List;

////////////////////////////////////////////////////////////////////////////////

public interface ListChangeListener
{
    void onListsChanged(final List oldList, final List newList);

    ////////////////////////////////////////////////////////////////////////////
}
