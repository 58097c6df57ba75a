/*
 * Callback fired when a filter row is tapped, carrying that filter's config.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.filters;

public interface FilterListener {
    void onFilterSelected(String config);
}
