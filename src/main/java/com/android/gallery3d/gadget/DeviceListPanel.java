/*
 * Implements a sliding panel built from a handle and a content view. onFinishInflate moves the
 * handle into an inner wrapper layout, orders wrapper and content by slideDirection, and hides the
 * content. GestureListener, wired into the panel's GestureDetector, calls beginAnimation on down,
 * turns drags into a clamped trackX/trackY offset that dispatchDraw applies to the canvas, and
 * posts flingRunnable on a fling. state is shared by these steps: beginAnimation only starts from
 * READY, and dispatchDraw picks its offset from it. The media setters and release forward to the
 * content, which must be a DeviceListView.
 */
package com.android.gallery3d.gadget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lenovo.leos.dc.portal.R;

public class DeviceListPanel extends LinearLayout {
    private final static String TAG = DeviceListPanel.class.getSimpleName();
    
    /**
     * Resource id 0 is the marker for a required handle or content attribute that was not
     * supplied.
     */
    private final static int INVALID_RESOURCE_ID = 0;
    
    public static interface PanelListener {

        /**
         * Invoked when the panel becomes open.
         *
         * @param panel The opened panel
         */
        void onPanelOpened(DeviceListPanel panel);

        /**
         * Invoked when the panel becomes closed.
         *
         * @param panel The closed panel
         */
        void onPanelClosed(DeviceListPanel panel);
    }

    /**
     * READY is the only state from which beginAnimation starts a cycle; dispatchDraw shifts the
     * children in ABOUT_TO_ANIMATE (only when the panel was closed), TRACKING and FLYING.
     */
    enum PanelState {
        ABOUT_TO_ANIMATE, ANIMATING, FLYING, READY, TRACKING
    }
    
    // Tracks the state of the handle of the panel
    PanelState state;
    // Whether the content was already visible when the animation began
    boolean opened;

    // Used with the Animation duration
    final int animationDuration;
    // The current animation interpolator 
    Interpolator interpolator;
    
    // Slide direction attribute: 0 and 1 slide vertically, other values horizontally
    final int slideDirection;
    /**
     * VERTICAL when slideDirection is 0 or 1, HORIZONTAL otherwise; it is also passed to
     * setOrientation, so handle and content stack along the slide axis.
     */
    final int orientation;
    
    // Current position of the handle
    float trackX;
    /**
     * onScroll clamps this offset to [-content size, 0] for directions 0 and 2 and to [0, content
     * size] for the others.
     */
    float trackY;
    
    // Velocity of the last fling
    float flingVelocity;
    
    // Listener fired when the panel becomes open or closed
    private PanelListener panelListener;

    // Whether the parent is a FrameLayout
    boolean attachedToFrame;
    // Detects drags and flings on the handle
    private final GestureDetector gestureDetector;
    
    final boolean linearFlying;
    /**
     * Fraction of the parent's height (vertical) or width (horizontal) the panel takes while the
     * content is visible; 0 turns this sizing off.
     */
    private float weight;
    
    // Cached width of the content view inside this panel
    int contentWidth;
    // Cached height of the content view inside this panel
    int contentHeight;
    
    // The content view inside this panel
    View contentView;
    
    /**
     * Handle child found through handleId; after onFinishInflate it sits inside wrapper, not
     * directly in this panel.
     */
    View handleView;
    private final int handleId;
    private final int contentId;
    private final Drawable openedBackground;
    /**
     * Both handle drawables are optional; when the one for the current state is null,
     * updateBackground leaves the handle's background as it is.
     */
    private final Drawable closedBackground;
    
    private final GestureListener gestureListener;
    /**
     * Holds only the handle, so its background can change apart from the content: transparent when
     * open, darker gray when closed.
     */
    private LinearLayout wrapper;
    
    public DeviceListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Attribute indices into R.styleable.Panel
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
        animationDuration = a.getInteger(R.styleable.Panel_animationDuration, 350);
        // The default 1 gives a vertical panel with the wrapper placed before the content.
        slideDirection = a.getInteger(R.styleable.Panel_position, 1);
        linearFlying = a.getBoolean(R.styleable.Panel_linearFlying, false);
        // getFraction scales a parent fraction such as 50%p by the pbase 1, giving 0.5, and a
        // plain fraction by the base 0.
        weight = a.getFraction(R.styleable.Panel_weight, 0, 1, 0);
        if ((weight < 0) || (weight > 1)) {
            weight = 0;
            Log.w(TAG, a.getPositionDescription() + ": weight must be > 0 and <= 1");
        }
        closedBackground = a.getDrawable(R.styleable.Panel_closedHandle);
        openedBackground = a.getDrawable(R.styleable.Panel_openedHandle);
        
        // handle
        handleId = a.getResourceId(R.styleable.Panel_handle, INVALID_RESOURCE_ID);
        // Both ids are checked and the TypedArray is recycled before anything is thrown; when both
        // are missing, the content error replaces the handle error and is the one thrown.
        IllegalArgumentException e = null;
        if (handleId == INVALID_RESOURCE_ID) {
            e = new IllegalArgumentException(a.getPositionDescription() + ": The handle attribute is required and must refer to a valid child.");
        }
        contentId = a.getResourceId(R.styleable.Panel_content, INVALID_RESOURCE_ID);
        if (contentId == INVALID_RESOURCE_ID) {
            e = new IllegalArgumentException(a.getPositionDescription() + ": The content attribute is required and must refer to a valid child.");
        }
        a.recycle();
        if (e != null) {
            throw e;
        }
        
        orientation = (slideDirection == 0 || slideDirection == 1) 
            ? VERTICAL : HORIZONTAL;
        setOrientation(orientation);
        
        state = PanelState.READY;
        
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(gestureListener);
        // With long press disabled, a user can hold the handle still and then drag, and still
        // receive scroll events.
        gestureDetector.setIsLongpressEnabled(false);
        
        // Created empty here; onFinishInflate puts the handle into it and adds it to this panel.
        wrapper = new LinearLayout(getContext());
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        setBaselineAligned(false);
    }
    
    /**
     * Limits n to [lower, upper]; for example clamp(-30, -200, 0) gives -30 and clamp(-250, -200,
     * 0) gives -200.
     */
    private float clamp(float n, int lower, int upper) {
        return Math.min(Math.max(n, lower), upper);
    }
    
    /**
     * Updates the drawables depending on the state of the panel.
     */
    final void updateBackground() {
        // Needs handleView and wrapper, so it can only run after onFinishInflate; panelListener is
        // notified on every call, even when no drawable exists for the state.
        if (opened && openedBackground != null) {
            handleView.setBackgroundDrawable(openedBackground);
            wrapper.setBackgroundColor(Color.TRANSPARENT);
        } else if (!opened && closedBackground != null) {
            handleView.setBackgroundDrawable(closedBackground);
            wrapper.setBackgroundColor(getResources()
                    .getColor(android.R.color.darker_gray));
        }
        if (panelListener != null) {
            if (opened) {
                panelListener.onPanelOpened(this);
            }
            else {
                panelListener.onPanelClosed(this);
            }
        }
    }
    
    @Override
    protected void onFinishInflate() {
        // Runs after the XML children are added; each missing id ends inflation with a
        // RuntimeException that names the id.
        super.onFinishInflate();
        // Look up our child views
        handleView = findViewById(handleId);
        if (handleView == null) {
            throw new RuntimeException("Your Panel must have a child View whose id attribute is 'R.id."
                + getResources().getResourceEntryName(handleId) + "'");
        }
        handleView.setOnTouchListener(touchListener);
        handleView.setOnClickListener(clickListener);

        contentView = findViewById(contentId);
        if (contentView == null) {
            throw new RuntimeException("Your Panel must have a child View whose id attribute is 'R.id."
                + getResources().getResourceEntryName(contentId) + "'");
        }

        // The three views are detached so they can be re-added in slide order.
        removeView(handleView);
        removeView(wrapper);
        removeView(contentView);  
        
        // addView throws if a view still has a parent, so the handle is removed from wrapper too
        // before being added to it.
        wrapper.removeView(handleView);
        wrapper.addView(handleView);
        
        // Directions 0 and 2 put the content before the handle (above or to the left); all other
        // values put the handle first.
        if (slideDirection == 0 || slideDirection == 2) {
            addView(contentView);
            addView(wrapper);
        } else {
            addView(wrapper);
            addView(contentView);
        }
        
        // The opened look is applied at start-up even though the content begins hidden.
        if (openedBackground != null) {
            handleView.setBackgroundDrawable(openedBackground);
            wrapper.setBackgroundColor(Color.TRANSPARENT);
        }

        contentView.setClickable(true);
        // Content starts GONE; beginAnimation makes it VISIBLE.
        contentView.setVisibility(View.GONE);
        
        // With a weight, the content fills the panel along the slide axis, so the exact size
        // forced in onMeasure goes to it.
        if (weight > 0) {
            ViewGroup.LayoutParams p = contentView.getLayoutParams();
            if (orientation == VERTICAL) {
                p.height = ViewGroup.LayoutParams.FILL_PARENT;
            } else {
                p.width = ViewGroup.LayoutParams.FILL_PARENT;
            }
            contentView.setLayoutParams(p);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cached after each layout for the clamping in onScroll and the start offset in
        // dispatchDraw.
        contentWidth = contentView.getWidth();
        contentHeight = contentView.getHeight();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applies only while the content is visible and the panel has a parent: weight 0.4 in a
        // parent 1000 px tall forces an EXACTLY 400 px height spec, using the parent's size from
        // its last layout.
        if (weight > 0 && contentView.getVisibility() == View.VISIBLE) {
            View p = (View)getParent();
            if (p != null) {
                if (orientation == VERTICAL) {
                    int height = (int)(p.getHeight() * weight);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else {
                    int width = (int)(p.getWidth() * weight);
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent view = getParent();
        // Set only when the parent is a FrameLayout and not reset here.
        if (view != null && (view instanceof FrameLayout)) {
            attachedToFrame = true;
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // In the first frame after beginAnimation showed hidden content, the children are shifted
        // by the full content size: with content 300 px tall, direction 1 translates by (0, 300)
        // and direction 0 by (0, -300); horizontal panels use the width the same way.
        if (state == PanelState.ABOUT_TO_ANIMATE && !opened) {
            int delta = orientation == VERTICAL ? contentHeight : contentWidth;
            if (slideDirection == 2 || slideDirection == 0) {
                delta = -delta;
            }
            if (orientation == VERTICAL) {
                canvas.translate(0, delta);
            } else {
                canvas.translate(delta, 0);
            }
        }
        // During a drag or fling the current trackX/trackY offset is drawn.
        if (state == PanelState.TRACKING || state == PanelState.FLYING) {
            canvas.translate(trackX, trackY);
        }
        
        super.dispatchDraw(canvas);
    }
    
    public boolean beginAnimation() {
        // In any other state the call returns false and changes nothing.
        if (state != PanelState.READY) {
            return false;
        }
        state = PanelState.ABOUT_TO_ANIMATE;

        // Records the state before the gesture; dispatchDraw and updateBackground read it.
        opened = contentView.getVisibility() == View.VISIBLE;

        if (!opened) {
            contentView.setVisibility(View.VISIBLE);
        }
        
        return true;
    }
    
    /**
     * Gesture listener responsible for clicking and dragging the handle.
     */
    class GestureListener implements GestureDetector.OnGestureListener {
        /**
         * Total movement since onDown; GestureDetector passes distances as last minus new
         * position, so subtracting them adds the finger's movement.
         */
        float accumulatedX;
        float accumulatedY;
    
        public boolean onDown(MotionEvent e) {
            accumulatedX = accumulatedY = 0;
            // The result is not checked; a refused start still lets the drag below proceed.
            beginAnimation();
            return true;
        }
    
        public void onShowPress(MotionEvent e) {
        }
    
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            // Each scroll sets TRACKING, whatever state was set before.
            state = PanelState.TRACKING;

            
            float tx = 0;
            float ty = 0;
            // Direction 1 with content 300 px tall: dragging down 120 px gives accumulatedY 120
            // and ty 120; moving back up 200 px gives -80, clamped to 0; dragging down 400 px from
            // the start gives ty 300.
            if (orientation == VERTICAL) {
                accumulatedY -= distanceY;
                if (slideDirection == 0) {
                    ty = clamp(accumulatedY, -contentHeight, 0);
                } else {
                    ty = clamp(accumulatedY, 0, contentHeight);
                }
            } else {
                accumulatedX -= distanceX;
                if (slideDirection == 2) {
                    tx = clamp(accumulatedX, -contentWidth, 0);
                } else {
                    tx = clamp(accumulatedX, 0, contentWidth);
                }
            }
            
            // Redraws only when the clamped offset actually changes.
            if (tx != trackX || ty != trackY) {
                trackX = tx;
                trackY = ty;
                invalidate();
            }
            
            return true;
        }
    
        public void onLongPress(MotionEvent e) {
        }
    
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            state = PanelState.FLYING;
            // Only the velocity along the slide axis is kept.
            flingVelocity = orientation == VERTICAL ? velocityY : velocityX;
            // post queues the runnable on the view's message queue, so it runs after the current
            // touch event is handled.
            post(flingRunnable);
            return true;
        }

    }
    
    
    /**
     * Field initializers run before the constructor body, so these helpers get this panel while
     * its final fields are still unset.
     */
    Runnable flingRunnable = new DeviceListPanelSlideRunnable(this);
    
    /**
     * Click listener used to handle clicks on the handle.
     */
    View.OnClickListener clickListener = new DeviceListPanelClickListener(this);

    View.OnTouchListener touchListener = new DeviceListPanelTouchListener(this);
    
    
    final Animation.AnimationListener animationListener = new DeviceListPanelAnimationListener(this);
    
    /**
     * Sets the listener that receives notifications when the panel becomes open/close.
     * @param onPanelListener The listener to be notified when the panel is opened/closed.
     */
    public void setOnPanelListener(PanelListener onPanelListener) {
        this.panelListener = onPanelListener;
        
    }
    
    /**
     * Sets the acceleration curve for panel's animation.
     * @param i The interpolator which defines the acceleration curve
     */
    public void setInterpolator(Interpolator i) {
        interpolator = i;
    }

    /**
     * 设置媒体ID.
     * 
     * @param mediaId 媒体ID
     */
    public void setMediaId(int mediaId) {
        // Does nothing before onFinishInflate or after release; the cast requires the content to
        // be a DeviceListView.
        if (contentView != null) {
            ((DeviceListView) contentView).setMediaId(mediaId);
        }
    }

    /**
     * 设置媒体类型.
     * 
     * @param mediaType 媒体类型
     */
    public void setMediaType(String mediaType) {
        if (contentView != null) {
            ((DeviceListView) contentView).setMediaType(mediaType);
        }
    }
    
    public void setPositionListener(BaseDeviceListLayout.PositionListener listener) {
        if (contentView != null) {
            ((DeviceListView) contentView).setPositionListener(listener);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Releases the content list and drops both references; onLayout and updateBackground use
        // them without checks, so the panel must not be laid out or toggled afterwards.
        if (contentView != null) {
            ((DeviceListView) contentView).release();
            contentView = null;
        }

        wrapper = null;
    }
}
