/*
 * Slides a content view in and out along one edge of the screen, with a handle view as the
 * control; the position, duration, weight and child ids come from styled attributes. After
 * inflation the handle is wrapped in a container and the children are reordered, the content
 * starts hidden, and the handle's click listener runs a TranslateAnimation while touches on the
 * handle go to a GestureDetector that drags the drawn offset or, on a fling, posts flingRunnable.
 * A PanelState field orders these steps: prepareAnimation moves READY to ABOUT_TO_ANIMATE,
 * dragging, flinging or animating follows, and the animation listener returns to READY. The opened
 * flag records whether the content was visible when prepareAnimation ran; updateHandle sets the
 * handle drawable and notifies the PanelListener. The content view is cast to DeviceListView for
 * the media setters, busy check and release.
 */
package com.lenovo.ms.player.gadget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lenovo.ms.LocalPlayerResProxy;

import java.util.ArrayList;

/**
 * A sliding panel holding a handle and a device list.
 */
public class DeviceListPanel extends LinearLayout {
    /** The Constant TAG. */
    private static final String TAG = DeviceListPanel.class.getSimpleName();

    /** Panel positions as given by the position attribute. */
    private static final int TOP = 0;
    /**
     * Values of the position attribute, with BOTTOM the default; TOP and BOTTOM give vertical
     * orientation, LEFT and RIGHT horizontal.
     */
    private static final int BOTTOM = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;

    /**
     * The listener interface for receiving panel events.
     */
    public interface PanelListener {

        /**
         * On panel opened.
         *
         * @param panel
         *            the panel
         */
        void onPanelOpened(DeviceListPanel panel);

        /**
         * On panel closed.
         *
         * @param panel
         *            the panel
         */
        void onPanelClosed(DeviceListPanel panel);
    }

    /**
     * The Class TouchHandler. transfer touch and gesture to panel
     */
    class GestureHandler implements GestureDetector.OnGestureListener {

        /** The offset h. */
        float offsetH;

        /** The offset v. */
        float offsetV;

        /*
         * (non-Javadoc)
         *
         * @see android.view.GestureDetector.OnGestureListener#onDown(android.
         * view.MotionEvent)
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // Offsets accumulate only from this press; prepareAnimation here means a later click
            // sees ABOUT_TO_ANIMATE and proceeds. Returning true lets the detector keep delivering
            // scroll events.
            offsetV = 0;
            offsetH = 0;
            prepareAnimation();
            return true;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.GestureDetector.OnGestureListener#onFling(android.view.
         * MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                final float velocityX, final float velocityY) {
            // Keeps only the velocity along the panel's axis; the runnable is posted so the slide
            // starts after the current touch dispatch.
            state = PanelState.FLYING;
            flingVelocity = (orientation == VERTICAL) ? velocityY : velocityX;
            post(flingRunnable);
            return true;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.GestureDetector.OnGestureListener#onLongPress(android
         * .view.MotionEvent)
         */
        @Override
        public void onLongPress(MotionEvent e) {

        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.GestureDetector.OnGestureListener#onScroll(android.view
         * .MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                final float distanceX, final float distanceY) {
            state = PanelState.TRACKING;
            float y;
            float x;

            if (orientation == VERTICAL) {
                x = 0;
                // distanceY is the previous minus the current position, so subtracting accumulates
                // the finger's travel. For TOP with contentHeight 200, dragging up 250 px gives
                // offsetV -250, clamped to -200.
                offsetV -= distanceY;
                if (position == TOP) {
                    y = clampOffset(offsetV, -contentHeight, 0);
                } else {
                    y = clampOffset(offsetV, 0, contentHeight);
                }
            } else {
                y = 0;
                offsetH -= distanceX;
                if (position == LEFT) {
                    x = clampOffset(offsetH, -contentWidth, 0);
                } else {
                    x = clampOffset(offsetH, 0, contentWidth);
                }
            }
            // Redraws only on a real change; dispatchDraw applies translateX and translateY while
            // TRACKING or FLYING.
            if (x != translateX || y != translateY) {
                translateX = x;
                translateY = y;
                invalidate();
            }
            return true;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.GestureDetector.OnGestureListener#onShowPress(android.
         * view.MotionEvent)
         */
        @Override
        public void onShowPress(MotionEvent e) {
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.GestureDetector.OnGestureListener#onSingleTapUp(android
         * .view.MotionEvent)
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps are not consumed by the detector.
            return false;
        }
    }

    /**
     * The Enum PanelState.
     */
    enum PanelState {
          /** The about to animate. */
          ABOUT_TO_ANIMATE
        , /** The animating. */
          /**
           * Set by the handle click while its TranslateAnimation runs.
           */
          ANIMATING
        , /** The flying. */
          /**
           * Set by onFling; flingRunnable does nothing in any other state.
           */
          FLYING
        , /** The ready. */
          /**
           * The only state from which prepareAnimation proceeds; restored when an animation ends
           * and when the handle is released without a fling.
           */
          READY
        , /** The tracking. */
          /**
           * Set while dragging; dispatchDraw shifts the children by the translate offsets.
           */
          TRACKING
    };

    /** The animation duration. */
    final int animationDuration;

    /** The animation listener. */
    final Animation.AnimationListener animationListener =
            new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // Posted with no delay, so the reset runs on a later message-loop pass instead
                    // of inside the animation callback.
                    postDelayed(new Runnable() {
                        public void run() {
                            // opened set means the animation was a close: the content is hidden
                            // and the flag cleared. After an open the content stays visible.
                            if (opened) {
                                slidingView.setVisibility(View.GONE);
                                opened = false;
                            }
                            // Offsets are reset so dispatchDraw stops shifting; updateHandle then
                            // swaps the drawable and notifies the listener.
                            translateX = 0;
                            translateY = 0;
                            invalidate();
                            state = PanelState.READY;

                            updateHandle();
                        }
                    }, 0);
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {
                    // The content must be drawable throughout the slide, in either direction.
                    slidingView.setVisibility(View.VISIBLE);
                }
            };

    /** The attached. */
    boolean attached;
    /**
     * handle click.
     */
    View.OnClickListener handleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            prepareAnimation();

            Animation anim = null;

            // Passes both when prepareAnimation just moved READY to ABOUT_TO_ANIMATE and when
            // onDown already did; any other state ignores the click.
            if (state != PanelState.ABOUT_TO_ANIMATE) {
                return;
            }
            state = PanelState.ANIMATING;
            int width = slidingView.getMeasuredWidth();
            int height = slidingView.getMeasuredHeight();

            // Closing slides from 0 to the panel's outer edge (for TOP, up by the content height);
            // opening starts off that edge and ends at 0.
            if (opened) {
                switch (position) {
                case TOP:
                    anim =
                            new TranslateAnimation(0, 0, 0, -height);
                    break;
                case RIGHT:
                    anim = new TranslateAnimation(0, width, 0, 0);
                    break;
                case BOTTOM:
                    anim = new TranslateAnimation(0, 0, 0, height);
                    break;
                case LEFT:
                default:
                    anim = new TranslateAnimation(0, -width, 0, 0);
                    break;
                }
            } else {
                slidingView.setVisibility(View.VISIBLE);

                switch (position) {
                case RIGHT:
                    anim =
                            new TranslateAnimation(width, 0, 0, 0);
                    break;
                case LEFT:
                    anim =
                            new TranslateAnimation(-width, 0, 0, 0);
                    break;
                case BOTTOM:
                    anim =
                            new TranslateAnimation(0, 0, height, 0);
                    break;
                case TOP:
                default:
                    anim =
                            new TranslateAnimation(0, 0, -height, 0);
                    break;
                }
            }

            // 80% of the duration is fixed and 20% scales with the remaining distance: with 350
            // ms, height 200 and translateY 0 it is 280 + 70 = 350 ms; with translateY 100 it is
            // 280 + 35 = 315 ms.
            int duration =
                    (int) (animationDuration * 0.8);
            duration +=
                    animationDuration
                            * 0.2
                            * (orientation == VERTICAL ? (height - translateY)
                                    / height :
                                    (width - translateX) / width);
            anim.setDuration(duration);
            anim.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float x) {
                    // Shifting x by one and taking the square root of 1 - x² traces a quarter
                    // circle from 0 to 1 that rises fast and then eases; at 0.5 it gives about
                    // 0.87.
                    x -= 1;
                    return (float) Math.sqrt((1 - x * x));
                }
            });
            anim.setAnimationListener(animationListener);
            slidingView.startAnimation(anim);
        }
    };

    /** The close. */
    private final Drawable closedHandleDrawable;

    /** The content id. */
    private final int contentId;

    /** The content height. */
    int contentHeight;

    /** The content width. */
    int contentWidth;

    /** The fling runnable. */
    Runnable flingRunnable = new Runnable() {
        public void run() {
            // A new gesture or animation may have changed the state since the fling was posted.
            if (state != PanelState.FLYING) {
                return;
            }

            int width = slidingView.getWidth();
            int height = slidingView.getHeight();
            Animation anim;

            // The panel was open: close it or snap it back open, depending
            // on the fling direction and how far it was dragged.
            if (opened) {
                // Both branches compare translateX with half the current content width, whatever
                // the orientation. With width 300, a positive velocity at translateX -200 closes
                // the panel, while one at -100 animates it back in.
                if (((flingVelocity > 0) &&
                        (translateX < (-(width / 2)))) ||
                        ((flingVelocity < 0) &&
                        (translateX > (-(width / 2))))) {
                    switch (position) {
                    case TOP:
                        anim =
                                new TranslateAnimation(0, 0, 0, -height);
                        break;
                    case RIGHT:
                        anim = new TranslateAnimation(0, width, 0, 0);
                        break;
                    case BOTTOM:
                        anim = new TranslateAnimation(0, 0, 0, height);
                        break;
                    case LEFT:
                    default:
                        anim = new TranslateAnimation(0, -width, 0, 0);
                }
                    anim.setInterpolator(new Interpolator() {
                        @Override
                        public float getInterpolation(float x) {
                            // Ease-out curve x(2 - x): at 0.5 it returns 0.75. The state stays
                            // FLYING until the animation listener sets READY.
                            return x * (2.f - x);
                        }
                    });
                    anim.setAnimationListener(animationListener);
                    slidingView.startAnimation(anim);
                } else {
                    switch (position) {
                    case TOP:
                        anim =
                                new TranslateAnimation(0, 0, -height, 0);
                        break;
                    case RIGHT:
                        anim =
                                new TranslateAnimation(width, 0, 0, 0);
                        break;
                    case BOTTOM:
                        anim =
                                new TranslateAnimation(0, 0, height, 0);
                        break;
                    case LEFT:
                    default:
                        anim =
                                new TranslateAnimation(-width, 0, 0, 0);
                    }
                    anim.setInterpolator(new Interpolator() {
                        @Override
                        public float getInterpolation(float x) {
                            return x * (2.f - x);
                        }
                    });
                    anim.setAnimationListener(animationListener);
                    slidingView.startAnimation(anim);
                }
            } else { // The panel was closed.
                // A positive velocity at translateX 0 with width 300 opens the panel; the content
                // is made visible before the animation starts because it may be GONE.
                if (((flingVelocity > 0) &&
                        (translateX > (-(width / 2)))) ||
                        ((flingVelocity < 0) &&
                        (translateX < (-(width / 2))))) {
                    switch (position) {
                    case TOP:
                        anim =
                                new TranslateAnimation(0, 0, -height, 0);
                        break;
                    case RIGHT:
                        anim =
                                new TranslateAnimation(width, 0, 0, 0);
                        break;
                    case BOTTOM:
                        anim =
                                new TranslateAnimation(0, 0, height, 0);
                        break;
                    case LEFT:
                    default:
                        anim =
                                new TranslateAnimation(-width, 0, 0, 0);
                }
                    anim.setInterpolator(new Interpolator() {
                        @Override
                        public float getInterpolation(float x) {
                            return x * (2.f - x);
                        }
                    });
                    anim.setAnimationListener(animationListener);
                    slidingView.setVisibility(View.VISIBLE);
                    slidingView.startAnimation(anim);
                } else {
                    switch (position) {
                    case TOP:
                        anim =
                                new TranslateAnimation(0, 0, 0, -height);
                        break;
                    case RIGHT:
                        anim = new TranslateAnimation(0, width, 0, 0);
                        break;
                    case BOTTOM:
                        anim = new TranslateAnimation(0, 0, 0, height);
                        break;
                    case LEFT:
                    default:
                        anim = new TranslateAnimation(0, -width, 0, 0);
                }
                    anim.setInterpolator(new Interpolator() {
                        @Override
                        public float getInterpolation(float x) {
                            return x * (2.f - x);
                        }
                    });
                    anim.setAnimationListener(animationListener);
                    slidingView.startAnimation(anim);
                }
            }
        }
    };

    /** The fling velocity. */
    float flingVelocity;

    /** The gesture detector. */
    private final GestureDetector gestureDetector;

    /** The touch handler. */
    private final GestureHandler gestureHandler;

    /** The handle view. */
    View handleView;

    /** The handle id. */
    private final int handleId;

    /** The interpolator to use for the expand/collapse. */
    Interpolator interpolator;

    /** The handle touch listener. */
    OnTouchListener handleTouchListener = new OnTouchListener() {

        /** Whether the last release was treated as a fling. */
        boolean flinging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN only clears the flag and falls through to the detector, which runs
            // onDown.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                flinging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release already treated as a fling is consumed once and the flag cleared.
                if (flinging) {
                    flinging = false;
                    return true;
                }
                // Returning false when no drag is in progress leaves the event to the handle
                // view's own handling.
                if (state != PanelState.TRACKING) {
                    return false;
                }
                // The tracker is fed only this release event before computing velocities in pixels
                // per second.
                final VelocityTracker velocityTracker =
                        VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);

                float yVelocity = velocityTracker.getYVelocity();
                float xVelocity = velocityTracker.getXVelocity();
                boolean negative;

                // The velocity across the panel's axis is made absolute; the sign along the axis
                // goes into negative.
                if (orientation == VERTICAL) {
                    negative = yVelocity < 0;
                    if (xVelocity < 0) {
                        xVelocity = -xVelocity;
                    }
                } else {
                    negative = xVelocity < 0;
                    if (yVelocity < 0) {
                        yVelocity = -yVelocity;
                    }
                }

                // Because && binds before ||, this reads (linearFlying && !negative && xVelocity >
                // yVelocity) || (negative && -xVelocity < yVelocity).
                if (linearFlying &&
                        (!negative && xVelocity > yVelocity) ||
                        (negative && (-xVelocity < yVelocity))) {
                    flinging = true;
                    return false;
                }

                // The drag ends without animating; translate values are left as they are, but
                // dispatchDraw ignores them once the state is READY.
                velocityTracker.recycle(); /* all motions being processed. */
                state = PanelState.READY;
                return true;
            default:
                break;
            }
            return gestureDetector.onTouchEvent(event);
        }
    };

    /** The handle container. */
    private LinearLayout handleContainer;

    /** The linear flying. */
    final boolean linearFlying;

    /** The open. */
    private final Drawable openedHandleDrawable;

    /** The opened. */
    boolean opened;

    /** The orientation. */
    final int orientation;

    /** The panel listener. */
    private PanelListener panelListener;

    /** The position. */
    final int position;

    /** The sliding view. */
    View slidingView;

    /** The state. */
    PanelState state;

    /** The translate x. */
    float translateX;

    /** The translate y. */
    float translateY;

    /** The weight. */
    private float weight;

    /**
     * Instantiates a new panel.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public DeviceListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults: 350 ms duration, BOTTOM position, linearFlying false, weight 0.
        TypedArray array =
  context.obtainStyledAttributes(attrs, LocalPlayerResProxy.get_styleable_panel());
        animationDuration =
                array.getInteger(LocalPlayerResProxy.
                                get_styleable_panel_animationDuration(), 350);
        position =
                array.getInteger(LocalPlayerResProxy.get_styleable_panel_position(),
                        BOTTOM);
        linearFlying =
                array.getBoolean(LocalPlayerResProxy.get_styleable_panel_linearFlying(),
                        false);
        // Read as a fraction with base 1, so a value such as 50% gives 0.5.
        weight =
                array.getFraction(LocalPlayerResProxy.get_styleable_panel_weight(),
                        0, 1, 0);

        // An out-of-range weight becomes 0, which turns off the weight sizing in onMeasure and
        // onFinishInflate.
        if (weight < 0 || weight > 1) {
            weight = 0;
            Log.w(TAG, array.getPositionDescription() +
                    ": weight must be > 0 and <= 1");
        }

        openedHandleDrawable =
 array.getDrawable(LocalPlayerResProxy.get_styleable_panel_openedHandle());
        closedHandleDrawable =
 array.getDrawable(LocalPlayerResProxy.get_styleable_panel_closedHandle());

        // The error is held until array.recycle has run; if both ids are missing, the content
        // message is the one thrown.
        IllegalArgumentException e = null;

        handleId =
                array.getResourceId(LocalPlayerResProxy.get_styleable_panel_handle(),
                        0);
        if (handleId == 0) {
            e = new IllegalArgumentException(array.getPositionDescription() +
 ": The handle attribute is required and must refer to a valid child.");
        }

        contentId =
 array.getResourceId(LocalPlayerResProxy.get_styleable_panel_content(), 0);
        if (contentId == 0) {
            e = new IllegalArgumentException(array.getPositionDescription() +
 ": The content attribute is required and must refer to a valid child.");
        }

        array.recycle();

        if (e != null) {
            throw e;
        }

        orientation =
 position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL;
        setOrientation(orientation);

        state = PanelState.READY;

        gestureHandler = new GestureHandler();
        // Long press is disabled, so a held finger still produces scroll events.
        gestureDetector = new GestureDetector(gestureHandler);
        gestureDetector.setIsLongpressEnabled(false);

        // Created empty here; onFinishInflate moves the handle into it.
        handleContainer = new LinearLayout(getContext());
        handleContainer.setLayoutParams(
 new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

        // Baseline alignment is turned off for the children of this layout.
        setBaselineAligned(false);
    }

    private float clampOffset(float v, int min, int max) {
        // For example, clampOffset(-250, -200, 0) returns -200.
        return Math.min(Math.max(v, (float) min), (float) max);
    }

    /**
     * Update handle.
     */
    final void updateHandle() {
        // The container background is cleared to color 0 with one drawable and set to darker gray
        // with the other; if the needed drawable is null, the handle is left as it is.
        if (opened && closedHandleDrawable != null) {
            handleView.setBackgroundDrawable(closedHandleDrawable);
            handleContainer.setBackgroundColor(0);
        } else {
            if (!opened && openedHandleDrawable != null) {
                handleView.setBackgroundDrawable(openedHandleDrawable);
                   handleContainer.setBackgroundColor(
                           getResources().getColor(
                                   android.R.color.darker_gray));
            }
        }

        // The listener is called on every update, whether or not any drawable changed.
        if (panelListener != null) {
            if (opened) {
                panelListener.onPanelOpened(this);
            } else {
                panelListener.onPanelClosed(this);
            }
        }
    }

    /**
     * Click handle.
     *
     * @return true, if successful
     */
    public boolean clickHandle() {
        // Clicks the handle only while the content is visible; the result says whether a click was
        // sent.
        if (isContentVisible() &&
                (handleView != null)) {
            handleView.performClick();
            return true;
        }

        return false;
    }

    /**
     * Prepare animation.
     *
     * @return true, if successful
     */
    public boolean prepareAnimation() {
        // Works only from READY. It records opened from the content's visibility and makes closed
        // content VISIBLE, which dispatchDraw then draws shifted off-edge until a drag or an
        // animation takes over.
        if (state != PanelState.READY) {
            return false;
        }
        state = PanelState.ABOUT_TO_ANIMATE;
        opened = slidingView.getVisibility() == View.VISIBLE;
        if (!opened) {
            slidingView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Checks if is content visible.
     *
     * @return true, if is content visible
     */
    public boolean isContentVisible() {
        // A content view that is INVISIBLE counts as not visible, the same as GONE.
        return slidingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Release.
     */
    public void release() {
        // After this the media setters and isContentBusy see a null content view and do nothing.
        if (null != slidingView) {
            ((DeviceListView) slidingView).release();
            slidingView = null;
        }
        handleContainer = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // In ABOUT_TO_ANIMATE, content that was closed is drawn a full content size away (negative
        // for LEFT and TOP), so making it visible causes no flash.
        if (state == PanelState.ABOUT_TO_ANIMATE && !opened) {
            int delta =
                    orientation == VERTICAL ? contentHeight : contentWidth;
            if (position == LEFT || position == TOP) {
                delta = -delta;
            }

            if (orientation == VERTICAL) {
                canvas.translate(0, delta);
            } else {
                canvas.translate(delta, 0);
            }
        }

        if (state == PanelState.TRACKING || state == PanelState.FLYING) {
            canvas.translate(translateX, translateY);
        }

        super.dispatchDraw(canvas);
    }

    public boolean isContentBusy() {
        if (null != slidingView) {
            // The busy check delegates to the content view's Wi-Fi connection state.
            return ((DeviceListView) slidingView).isWifiConnected();
        } else {
            return false;
        }
    }

    /**
     * Toggle handle.
     */
    public void toggleHandle() {
        // Unlike clickHandle, this clicks the handle regardless of whether the content is visible.
        if (handleView != null) {
            handleView.performClick();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // attached is set only when the parent is a FrameLayout and is not cleared here.
        final ViewParent parent = getParent();
        if (parent != null && parent instanceof FrameLayout) {
            attached = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both children are required; a missing id fails inflation with the resource entry name in
        // the message.
        handleView = findViewById(handleId);
        if (handleView == null) {
            throw new RuntimeException("Your Panel must have a child View " +
                    "whose id attribute is 'R.id." +
                    getResources().getResourceEntryName(handleId) + "'");
        }

        /* set on touch listener for the custom handle view */
        this.handleView.setOnTouchListener(handleTouchListener);
        this.handleView.setOnClickListener(handleClickListener);

        slidingView = findViewById(contentId);
        if (slidingView == null) {
            throw new RuntimeException("Your Panel must have a child View " +
                    "whose id attribute is 'R.id." +
                    getResources().getResourceEntryName(contentId) + "'");
        }

        // Children are removed and re-added in edge order: content before the handle for TOP and
        // LEFT, after it for BOTTOM and RIGHT.
        removeView(handleView);
        removeView(handleContainer);
        removeView(slidingView);

        handleContainer.removeView(handleView);
        handleContainer.addView(handleView);

        if (position == TOP || position == LEFT) {
            addView(slidingView);
            addView(handleContainer);
        } else {
            addView(handleContainer);
            addView(slidingView);
        }

        if (closedHandleDrawable != null) {
            handleView.setBackgroundDrawable(closedHandleDrawable);
            handleContainer.setBackgroundColor(0);
        }

        // The content starts closed; making it clickable lets it consume touches so they do not
        // pass to views behind it.
        slidingView.setClickable(true);
        slidingView.setVisibility(View.GONE);

        // With a weight, the content fills along the panel's axis, and onMeasure bounds the panel
        // itself.
        if (weight > 0) {
            ViewGroup.LayoutParams params = slidingView.getLayoutParams();
            if (orientation == VERTICAL) {
                params.height = LayoutParams.FILL_PARENT;
            } else {
                params.width = LayoutParams.FILL_PARENT;
            }

            slidingView.setLayoutParams(params);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Cached after every layout for the drag clamp in onScroll and the offset in dispatchDraw.
        contentWidth = slidingView.getWidth();
        contentHeight = slidingView.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While the content is visible, the panel's length along its axis is forced to weight
        // times the parent's last laid-out size: a parent height of 800 with weight 0.5 gives
        // exactly 400.
        if (weight > 0) {
            if (slidingView.getVisibility() == View.VISIBLE) {
                View parent = (View) getParent();
                if (parent != null) {
                    if (orientation == VERTICAL) {
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                                (int) (parent.getHeight() * weight),
                                MeasureSpec.EXACTLY);
                    } else {
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                                (int) (parent.getWidth() * weight),
                                MeasureSpec.EXACTLY);
                    }
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // SUPPRESS CHECKSTYLE

    /**
     * Set the interpolator to use when animating the drawer open/close.
     *
     * @param i
     *            the interpolator
     */
    public void setInterpolator(Interpolator i) {
        interpolator = i;
    }

    /**
     * Sets the is slidshow mode.
     *
     * @param isSlidshowMode
     *            the new is slidshow mode
     */
    public void setIsSlidshowMode(boolean isSlidshowMode) {
        // Like the other media setters, this forwards to the content view and does nothing after
        // release.
        if (null != slidingView) {
            ((DeviceListView) slidingView).setIsSlidshowMode(isSlidshowMode);
        }
    }

    /**
     * Sets the media id.
     *
     * @param mediaID
     *            the new media id
     */
    public void setMediaId(int mediaID) {
        if (null != slidingView) {
            ((DeviceListView) slidingView).setMediaId(mediaID);
        }
    }

    /**
     * Sets the media type.
     *
     * @param mediatype
     *            the new media type
     */
    public void setMediaType(String mediatype) {
        if (null != slidingView) {
            ((DeviceListView) slidingView).setMediaType(mediatype);
        }
    }

    /**
     * Sets the media uri.
     *
     * @param mediaURI
     *            the new media uri
     */
    public void setMediaUri(Uri mediaURI) {
        if (null != slidingView) {
            ((DeviceListView) slidingView).setMediaUri(mediaURI);
        }
    }

    /**
     * Sets the m media uris.
     *
     * @param mediaUris
     *            the m media uris
     * @param index
     *            the index
     */
    public void setMediaUriList(ArrayList<Uri> mediaUris, int index) {
        if (null != slidingView) {
            ((DeviceListView) slidingView).setMediaUris(mediaUris, index);
        }
    }

    /**
     * Sets the listener that panel should dispatch events to.
     *
     * @param listener
     *            the new on panel listner
     */
    public void
    setOnPanelListener(com.lenovo.ms.player.gadget.DeviceListPanel.PanelListener listener) {
        // Called from updateHandle with this panel; null turns notification off.
        panelListener = listener;
    }

    /**
     * Sets the on position listner.
     *
     * @param listener
     *            the new on position listener
     */
    public void setPositionListener(BaseDeviceListLayout.PositionListener listener) {
        // Forwards the listener to the content view and does nothing after release.
        if (null != slidingView) {
            ((DeviceListView) slidingView).setPositionListener(listener);
        }
    }

    // END SUPPRESS CHECKSTYLE
}
