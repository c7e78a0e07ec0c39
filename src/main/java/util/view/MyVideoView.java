/*
 * Adds nothing to VideoView; its two constructors let it be created in code or inflated from
 * layout XML.
 */
package util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 布局中使用的VideoView
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
