/*
 * A TextView that always reports itself focused and ignores losing focus, so behaviour that
 * TextView ties to focus, such as marquee scrolling, stays active without real focus.
 */
package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    public ScrollingTextView(Context context, AttributeSet attr, int iDefStyleAttr) {
          super(context, attr, iDefStyleAttr);              
    }
    
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        // Only gaining focus is passed on; a loss is dropped, so the view never handles it.
        if (focused)
        	super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
    
    @Override
    public void onWindowFocusChanged(boolean focused) {
        // The same rule applies to window focus: only gaining it is passed to TextView.
        if (focused)
            super.onWindowFocusChanged(focused);
    }
}
