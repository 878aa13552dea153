/*
 * Runs a two-option slider: a "between" thumb slides over the left "game" and right "app" labels
 * by changing its leftMargin, and on release it settles on a side and reports that side through
 * CallDragTab. onFinishInflate must run first, since it finds the three child views and takes the
 * thumb's layout width as the travel distance. onTouchEvent records the down x and passes each
 * move offset to move, which clamps the margin and picks a tab from the thumb's left edge.
 * setCurrentDrayTab hides the label under the thumb and copies its text onto the thumb.
 */
package com.qualeza.android.bocheke.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeza.android.bocheke.R;

public class SliderButton extends FrameLayout {
    /**
     * Starting value, so the first request for either tab always takes effect.
     */
    private static final int TAB_NULL = -1;
    private static final int TAB_LEFT = 1;
    private static final int TAB_RIGHT = 2;
    private TextView game, between, app;
    /**
     * Largest leftMargin, the thumb's right-end position.
     */
    private int width;
    private int widgetWidth;
    private int firstX;
    /**
     * Read at the start of each move, before the new margin applies, so it trails the drag by one
     * event; ACTION_UP also uses it.
     */
    private int betweenLeft;
    private CallDragTab callTab;
    /**
     * True once the thumb was seen at the right end, so negative offsets count back from width.
     */
    private boolean right;
    private int currentTab = TAB_NULL;
    private boolean isCanslider = true;

    public SliderButton(Context context) {
        super(context);
    }

    public SliderButton(Context context, AttributeSet attu) {
        super(context, attu);
    }

    /**
     * Gets TAB_LEFT (1) or TAB_RIGHT (2) on each release after a tab is chosen.
     */
    public interface CallDragTab {
        void getData(int curTab);
    }

    private void move(int scape) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
        betweenLeft = between.getLeft();
        if (width <= scape) {
            lp.leftMargin = width;
        } else if (scape <= 0) {//Left
            if (betweenLeft == width) {
                right = true;
            } else if (betweenLeft == 0) {
                right = false;
            }
            if (right) {
                lp.leftMargin = width + scape;
                if (lp.leftMargin <= 0) {
                    lp.leftMargin = 0;
                }
            } else {
                lp.leftMargin = scape;
                if (lp.leftMargin <= 0) {
                    lp.leftMargin = 0;
                }
            }
        } else if (scape > 0 && width > scape) {//right
            lp.leftMargin = scape;
            if (betweenLeft == width) {
                lp.leftMargin = width;
            }
        }
        // Uses the left edge from before this move: with widgetWidth 90, left 30 or more selects
        // right and below 30 selects left.
        if (widgetWidth / 3 <= betweenLeft) {
            setCurrentDrayTab(TAB_RIGHT);
        } else if (widgetWidth / 3 >= betweenLeft) {
            setCurrentDrayTab(TAB_LEFT);
        }
        between.setLayoutParams(lp);
    }

    public void setCallback(CallDragTab back) {
        callTab = back;
    }

    public void setCurrentDrayTab(int curTab) {
        setCurrentDrayTab(curTab, false);
    }

    public void setGameText(int redId) {
        // Resource ids of 0 or less are ignored, as are null or empty strings in the String
        // overloads.
        if (redId > 0)
            game.setText(redId);
    }

    public void setGameText(String text) {
        if (text != null && text.length() != 0)
            game.setText(text);
    }

    public void setAppText(int redId) {
        if (redId > 0)
            app.setText(redId);
    }

    public void setAppText(String text) {
        if (text != null && text.length() != 0)
            app.setText(text);
    }

    public void setBetweenText(int redId) {
        if (redId > 0)
            between.setText(redId);
    }

    public void setBetweenText(String text) {
        if (text != null && text.length() != 0)
            between.setText(text);
    }

    public void setCanSlider(boolean canSlide) {
        isCanslider = canSlide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When sliding is off, returning false leaves the touch unconsumed.
        if (isCanslider) {
            int action = event.getAction();
            int moveX = (int) event.getX();
            int scape = moveX - firstX;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    firstX = (int) event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    move(scape);
                    break;
                case MotionEvent.ACTION_UP:
                    // If no move ever picked a tab, release does nothing; otherwise setCallback
                    // must already have been called.
                    if (currentTab == TAB_LEFT) {
                        if (betweenLeft != 0) {
                            // Slides the thumb back to the left end and sets margin 0.
                            animationStart(-betweenLeft, 0);
                        }
                        callTab.getData(TAB_LEFT);
                    } else if (currentTab == TAB_RIGHT) {
                        if (betweenLeft != width) {
                            animationStart(betweenLeft, width);
                        }
                        callTab.getData(TAB_RIGHT);
                    }
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    private void animationStart(int left, int leftMargin) {
        // The final margin is written right after the 100 ms animation starts, so layout already
        // holds the end position while it plays.
        TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.ABSOLUTE, left / width,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        trans.setStartOffset(0);
        trans.setDuration(100);
        trans.setFillBefore(false);

        between.startAnimation(trans);
        setLayoutParams(leftMargin);
    }

    public void setCurrentDrayTab(int curTab, boolean isSetLayoutParams) {
        // No-op when the tab is unchanged; with isSetLayoutParams true the margin also jumps to 0
        // or width.
        if (currentTab != curTab) {
            currentTab = curTab;
            if (curTab == TAB_LEFT) {
                game.setVisibility(View.INVISIBLE);
                app.setVisibility(View.VISIBLE);
                // The covered label turns INVISIBLE, keeping its space, and its text shows on the
                // thumb.
                between.setText(game.getText());
                if (isSetLayoutParams)
                    setLayoutParams(0);
            } else if (curTab == TAB_RIGHT) {
                app.setVisibility(View.INVISIBLE);
                game.setVisibility(View.VISIBLE);
                between.setText(app.getText());
                if (isSetLayoutParams)
                    setLayoutParams(width);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        game = (TextView) findViewById(R.id.game);
        app = (TextView) findViewById(R.id.app);
        between = (TextView) findViewById(R.id.between);
        // The cast requires a LinearLayout parent, and the width is read before layout, so it is
        // the XML value.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
        // 得到什么数，除以它以代表是两个控件的合适几分之一的宽度
        widgetWidth = lp.width;
        // Equals widgetWidth after truncation, so the thumb travels exactly its own width.
        width = (int) (widgetWidth / 1.0);
    }

    /**
     * Sets only the thumb's left margin, not this view's own layout params.
     */
    public void setLayoutParams(int leftMargin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
        lp.leftMargin = leftMargin;
        between.setLayoutParams(lp);
    }
}
