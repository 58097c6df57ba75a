/*
 * A package-private ratio type that hands x and y straight to cropratio.AspectRatio.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.crop.adapter;

class AspectRatio extends cropratio.AspectRatio {

    AspectRatio(int x, int y) {
        super(x, y);
    }

}
