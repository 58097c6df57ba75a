// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ui.PlayerView (ExoPlayer is not
// served): a plain frame that holds the player; the stand-in player draws no picture in it.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;

/**
 * The view a player's video is shown in.
 */
public class PlayerView extends FrameLayout {

    private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }
}
