package com.lanvetix.q.control;

import com.lanvetix.q.QObject;

/**
 * This abstract class defines the interface for presenting a brief
 * description of a GUI component.
 */
public abstract class TipManager extends QObject {
    
    /** Keeps track of a single instance of the tip-display window. */
    private static TipManager instance_;

    /**
     * Registers this object as the single instance.
     */
    protected TipManager() {
        // Each construction replaces the registered instance. getInstance returns the latest one,
        // or null before any is built.
        instance_ = this;
    }

    /**
     * Gets the instance of this class.
     */
    public static TipManager getInstance() {
        return instance_;
    }

    /**
     * Arms the tip display.
     */
    protected abstract void arm(int state, int tt);

    /**
     * Disarms the tip display.
     */
    protected abstract void disarm();
}
