/*
 * Returns a new, unconfigured picture-in-picture parameters builder on each call for callers to
 * fill in.
 */
package com.solroto.mobile;

import android.app.PictureInPictureParams;

// PictureInPictureParams API 26+ gerektirir.
public abstract class PipParamsFactory {
  public static PictureInPictureParams.Builder newBuilder() {
    return new PictureInPictureParams.Builder();
  }
}
