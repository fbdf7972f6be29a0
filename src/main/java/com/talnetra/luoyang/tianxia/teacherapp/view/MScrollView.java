/*
 * A ScrollView that leaves a gesture to its children while the finger has moved farther sideways
 * than up or down from where it went down, so horizontal scrollers inside it still work. The down
 * point is stored on ACTION_DOWN and reset on ACTION_UP.
 */
package com.talnetra.luoyang.tianxia.teacherapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MScrollView extends ScrollView{
    float downX;
    float downY;

    public MScrollView(Context context) {
        super(context);
    }

    public MScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float moveX=ev.getX();
        float moveY=ev.getY();

        switch (ev.getAction()) {//根据不同的动作做处理
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float jiaodu=Math.abs(downX - moveX);
                float jiudu=Math.abs(downY - moveY);
                // Down at (100, 200), now at (160, 220): 60 across beats 20 down, so false is
                // returned and the move goes to the child; otherwise the ScrollView's own rule
                // decides.
                if (jiaodu>jiudu) {
                    return false;
                    //水平滑动时，让其无法响应事件
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
