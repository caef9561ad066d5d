/*
 * A VideoView that layouts can inflate through its attribute constructor; it adds no behaviour.
 */
package com.brineria.xxyyyft.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** The lesson player's video view. */
public class IVideoView extends VideoView {
    public IVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
