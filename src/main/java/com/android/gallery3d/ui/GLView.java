package com.android.gallery3d.ui;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * A node of the tree drawn by a GLRoot. Bounds are relative to the parent. Subclasses draw in
 * onRender, place their children in onLayout and take touches in onTouchEvent.
 */
public class GLView {
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;

    public final Rect bounds = new Rect();
    protected GLView parent;
    private ArrayList<GLView> components;
    private GLView touchTarget;
    private GLRoot root;
    private int visibility = VISIBLE;
    private boolean layoutRequested;

    public void attach(GLRoot root) {
        this.root = root;
        for (int i = 0, n = getComponentCount(); i < n; i++)
            getComponent(i).attach(root);
    }

    public void detach() {
        if (touchTarget != null) {
            long now = android.os.SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            dispatchTouchEvent(cancel, 0, 0, touchTarget, false);
            cancel.recycle();
            touchTarget = null;
        }
        for (int i = 0, n = getComponentCount(); i < n; i++)
            getComponent(i).detach();
        root = null;
    }

    public GLRoot getGLRoot() {
        return root;
    }

    public void addComponent(GLView component) {
        if (component.parent != null)
            throw new IllegalStateException();
        if (components == null)
            components = new ArrayList<GLView>();
        components.add(component);
        component.parent = this;
        if (root != null)
            component.attach(root);
    }

    public boolean removeComponent(GLView component) {
        if (components == null || !components.remove(component))
            return false;
        if (touchTarget == component)
            touchTarget = null;
        if (root != null)
            component.detach();
        component.parent = null;
        return true;
    }

    public void clearChildren() {
        while (getComponentCount() > 0)
            removeComponent(getComponent(0));
    }

    public int getComponentCount() {
        return components == null ? 0 : components.size();
    }

    public GLView getComponent(int index) {
        return components.get(index);
    }

    public void setVisibility(int visibility) {
        if (visibility == this.visibility)
            return;
        this.visibility = visibility;
        invalidate();
    }

    public int getVisibility() {
        return visibility;
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getWidth() {
        return bounds.right - bounds.left;
    }

    public int getHeight() {
        return bounds.bottom - bounds.top;
    }

    public void invalidate() {
        GLRoot root = getGLRoot();
        if (root != null)
            root.requestRender();
    }

    public void requestLayout() {
        layoutRequested = true;
        if (parent != null) {
            parent.requestLayout();
        } else {
            GLRoot root = getGLRoot();
            if (root != null)
                root.requestLayoutContentPane();
        }
    }

    /** Sets the bounds and calls onLayout, with changed true when the size or place moved. */
    public void layout(int left, int top, int right, int bottom) {
        setBounds(left, top, right, bottom);
    }

    /**
     * The same as layout (the layouts place their children with either name): sets the bounds
     * and calls onLayout when they changed or a layout was requested; true when they changed.
     */
    public boolean setBounds(int left, int top, int right, int bottom) {
        boolean changed = bounds.left != left || bounds.top != top
                || bounds.right != right || bounds.bottom != bottom;
        bounds.set(left, top, right, bottom);
        if (changed || layoutRequested) {
            layoutRequested = false;
            onLayout(changed, left, top, right, bottom);
        }
        return changed;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /** Draws this view, translated to its own bounds by the parent. */
    public void render(GLCanvas canvas) {
        onRender(canvas);
    }

    /** Draws the children; subclasses draw their own content and call super to add them. */
    protected void onRender(GLCanvas canvas) {
        for (int i = 0, n = getComponentCount(); i < n; i++)
            renderChild(canvas, getComponent(i));
    }

    protected void renderChild(GLCanvas canvas, GLView component) {
        if (component.getVisibility() != VISIBLE)
            return;
        int x = component.bounds.left;
        int y = component.bounds.top;
        canvas.translate(x, y, 0);
        component.render(canvas);
        canvas.translate(-x, -y, 0);
    }

    /** Fills rect with the bounds of descendant relative to this view; false if it is not one. */
    public boolean getBoundsOf(GLView descendant, Rect rect) {
        int x = 0;
        int y = 0;
        GLView view = descendant;
        while (view != this) {
            if (view == null)
                return false;
            x += view.bounds.left;
            y += view.bounds.top;
            view = view.parent;
        }
        rect.set(x, y, x + descendant.getWidth(), y + descendant.getHeight());
        return true;
    }

    /** Hands a touch to the child under it (or to the one that took the gesture), then to onTouchEvent. */
    public boolean onTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        if (touchTarget != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEvent(cancel, x, y, touchTarget, false);
                cancel.recycle();
                touchTarget = null;
            } else {
                dispatchTouchEvent(event, x, y, touchTarget, false);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
                    touchTarget = null;
                return true;
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            for (int i = getComponentCount() - 1; i >= 0; --i) {
                GLView component = getComponent(i);
                if (component.getVisibility() != VISIBLE)
                    continue;
                if (dispatchTouchEvent(event, x, y, component, true)) {
                    touchTarget = component;
                    return true;
                }
            }
        }
        return onTouchEvent(event);
    }

    private boolean dispatchTouchEvent(MotionEvent event, int x, int y, GLView component,
            boolean checkBounds) {
        Rect rect = component.bounds;
        if (checkBounds && !rect.contains(x, y))
            return false;
        event.offsetLocation(-rect.left, -rect.top);
        boolean handled = component.onTouch(event);
        event.offsetLocation(rect.left, rect.top);
        return handled;
    }

    protected boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
