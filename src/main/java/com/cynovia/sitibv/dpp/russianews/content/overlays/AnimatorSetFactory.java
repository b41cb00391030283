package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.animation.AnimatorSet;

/**
 * Creates new {@link AnimatorSet} instances.
 */
public class AnimatorSetFactory {
  /**
   * Each call returns a fresh set, so callers never share animator state.
   */
  public AnimatorSet createAnimatorSet() {
    return new AnimatorSet();
  }
}
