/*
 * An ExpandableListView whose expand and collapse helpers first install a fade-in layout
 * animation, so the rows laid out next fade in. Both helpers return the platform result, which is
 * false when the group was already in the requested state.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        fadeInNextLayout();
        return expandGroup(groupPosition, true);
    }

    public boolean collapseGroupWithAnimation(int groupPosition) {
        fadeInNextLayout();
        return collapseGroup(groupPosition);
    }

    // 展开和收起后列表项淡入
    private void fadeInNextLayout() {
        // A new controller is set on each call. It stays installed, but it plays only on the
        // layout pass that scheduleLayoutAnimation flags.
        setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in)));
        scheduleLayoutAnimation();
    }
}
