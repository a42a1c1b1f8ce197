package com.lanvetix.q.control;

import com.lanvetix.q.QObject;

/**
 * Slide data for a slide show.
 *
 */
public class Slide extends QObject
{

    /**
     * The slide's image name.
     */
    private String imageName_;

    /**
     * The slide's text.
     */
    private String text_;
    
    /**
     * The slide's duration.
     */
    private float duration_;

    /**
     * Is the slide clickable?
     */
    private boolean isClickable_;


    /**
     * Set accessor.
     */
    public void setImageName(String imageName)
    {
        // All setters store values as given, with no null or range checks.
        imageName_ = imageName;
    }


    /**
     * Set accessor.
     */
    public void setText(String text)
    {
        text_ = text;
    }


    /**
     * Set accessor.
     */
    public void setDuration(float duration)
    {
        // Zero or negative durations are kept as is.
        duration_ = duration;
    }


    /**
     * Set accessor.
     */
    public void setClickable(boolean isClickable)
    {
        // The flag is only stored here; handleClick ignores it.
        isClickable_ = isClickable;
    }


    /**
     * Get accessor.
     */
    public String getImageName()
    {
        return imageName_;
    }


    /**
     * Get accessor.
     */
    public String getText()
    {
        return text_;
    }


    /**
     * Get accessor.
     */
    public float getDuration()
    {
        return duration_;
    }


    /**
     * Get accessor.
     */
    public boolean getClickable()
    {
        return isClickable_;
    }


    /**
     * Perform a user click.  Does nothing.
     */ 
    public void handleClick()
    {
    }

}
