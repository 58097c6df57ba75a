package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.photoeditor;

/**
 * Listener registered on a PhotoEditor. The editor reports no events through it yet, so an
 * implementer has nothing to override.
 */
public interface OnPhotoEditorListener {
}
