/*
 * Toggles a menu group open and closed inside a RelativeLayout that inflates quick_view into
 * itself, and tapping the content view flips between the two states. showSelf and hiddenSelf
 * update the isShown flag at once and run a 300 ms scale animation anchored at the menu's bottom
 * centre. Hiding sets the menu to GONE only when its animation ends. Menu children close the menu
 * before running the caller's listener, and reset goes straight to the closed state with no
 * animation.
 */
package com.qualeza.android.bocheke.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.qualeza.android.bocheke.R;

import java.util.List;

public class QuickView extends RelativeLayout {
    private View mContentView;
    private ViewGroup mMenu;
    /**
     * Holds the intended state, changed when an animation starts, not when it ends.
     */
    private boolean isShown = false;
    List<OnClickListener> mListeners;

    public QuickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public QuickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.quick_view, this);
        mMenu = (ViewGroup) findViewById(R.id.menu);
        mContentView = findViewById(R.id.contentView);
        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShown) {
                    hiddenSelf();
                } else {
                    showSelf();
                }
            }
        });
    }

    public void show() {
        showSelf();
    }

    public void hidden() {
        hiddenSelf();
    }

    /**
     * Reports the menu flag rather than the view's own visibility.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }

    /**
     * Child i gets listeners.get(i), so the list needs at least getChildCount() entries or get
     * throws IndexOutOfBoundsException; extra entries are ignored.
     */
    public void setOnClickListener(List<OnClickListener> listeners) {
        for (int i = 0; i < mMenu.getChildCount(); i++) {
            final OnClickListener listener = listeners.get(i);
            mMenu.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close first, then pass the click on.
                    hiddenSelf();
                    listener.onClick(v);
                }
            });

        }
    }

    /**
     * 重置菜单到关闭状态
     */
    public void reset() {
        isShown = false;
        mMenu.setVisibility(View.GONE);
    }

    private void showSelf() {
        isShown = true;
        mMenu.setVisibility(View.VISIBLE);
        // Grows from 30% to full size, pivot at half the width and the full height, so the menu
        // expands upward from its bottom centre.
        ScaleAnimation animation = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(300);
        mMenu.startAnimation(animation);
    }

    private void hiddenSelf() {
        isShown = false;
        ScaleAnimation animation = new ScaleAnimation(1f, 0.3f, 1f, 0.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(300);
        mMenu.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu stays visible while it shrinks and is removed from layout only here.
                mMenu.setVisibility(View.GONE);
            }
        });
    }

}
