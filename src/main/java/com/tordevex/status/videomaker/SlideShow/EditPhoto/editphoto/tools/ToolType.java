package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.tools;

/**
 * The photo editor's tools. NONE means no tool is open and the tool list shows.
 */
public enum ToolType {
    NONE,
    CROP,
    ADJUST,
    FILTER,
    OVERLAY,
    STICKER,
    TEXT
}
