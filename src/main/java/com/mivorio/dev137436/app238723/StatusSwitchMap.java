/*
 * Maps each PlaybackState ordinal to a case number from 1 to 4 for use in switch statements, and
 * states not listed stay 0. Each entry sits in its own try, so a constant missing at run time
 * skips only that entry.
 */
package com.mivorio.dev137436.app238723;

final class StatusSwitchMap {
  static final int[] $SwitchMap$com$mivorio$dev137436$app238723$PlayerState = new int[PlaybackState.values().length];

  static {
    try {
      $SwitchMap$com$mivorio$dev137436$app238723$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev137436$app238723$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev137436$app238723$PlayerState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev137436$app238723$PlayerState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
  }
}
