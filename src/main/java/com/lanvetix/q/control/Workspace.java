package com.lanvetix.q.control;

import com.lanvetix.q.QObject;

/**
 * This abstract class defines the interface that allows GUI documents to
 * redraw their clients and change appearance.
 */
public abstract class Workspace extends QObject {

    /** Keeps track of a single instance of a workspace. */
    private static Workspace instance_;

    /**
     * Registers this object as the single instance.
     */
    protected Workspace() {
        // Each construction replaces the registered instance. getInstance returns the latest one,
        // or null before any is built.
        instance_ = this;
    }

    /**
     * Gets the instance of this class.
     */
    static Workspace getInstance() {
        // Package-private: only classes in this package can reach the workspace this way.
        return instance_;
    }

    /**
     * Invalidates the entire display and forces a repaint.
     */
    protected abstract void repaintAll();

    /**
     * Invalidates a portion of the display and forces a repaint.
     */
    protected abstract void repaint(int x, int y, int w, int h);

    /**
     * Changes the appearance of the mouse cursor.
     */
    protected abstract void setCursor(int shapeCode);

    /**
     * Scrolls the workspace to show a given position.
     */
    protected abstract void scrollTo(int pos);

    /**
     * Sets the total current display height.
     */
    protected abstract void setHeight(int height);

    /**
     * Gets the current system time in ticks.
     */
    protected abstract int getTicks();
}
