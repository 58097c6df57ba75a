/*
 * Callback interface that hands over an AdjustAdapter.AdjustModel whenever an adjustment changes.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.adjust;

public interface AdjustListener {
    void onAdjustChanged(AdjustAdapter.AdjustModel adjustModel);
}
