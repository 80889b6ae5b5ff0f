/*
 * A FrameLayout subclass that adds no behaviour: each of its three constructors passes its
 * arguments unchanged to the matching FrameLayout constructor, so it lays out its children exactly
 * as FrameLayout does.
 */
package bf.cloud.android.components.mediaplayer.brightness;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 *  控制视频播放时候的屏幕亮度
 */
public class BrightnessController extends FrameLayout {
    public BrightnessController(Context context) {
        super(context);
    }

    public BrightnessController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightnessController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
