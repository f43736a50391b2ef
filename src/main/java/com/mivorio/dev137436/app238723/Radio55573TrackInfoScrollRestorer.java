package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of Radio55573's track-info view.
 */
final class Radio55573TrackInfoScrollRestorer
  implements Runnable
{
  final Radio55573 activity;
  final ScrollView scrollView;

  Radio55573TrackInfoScrollRestorer(Radio55573 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  public final void run()
  {
    // A ScrollView scrolls only vertically, so X stays 0 and only the saved Y is restored.
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
