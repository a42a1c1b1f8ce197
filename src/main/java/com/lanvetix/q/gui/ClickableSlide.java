/*
 * A slide that is marked clickable and, when clicked, hands the integer it was built with back to
 * the Greeting's handleClick, which picks the action from it.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.control.Slide;

public class ClickableSlide extends Slide
{
    public ClickableSlide(Greeting greetingInstance, int callbackParam)
    {
        this.greetingInstance_ = greetingInstance;
        this.callbackParam_ = callbackParam;
        setClickable(true);
    }
    
    public void handleClick()
    {
        greetingInstance_.handleClick(callbackParam_);
    }
    
    Greeting greetingInstance_;
    
    int callbackParam_;
}
