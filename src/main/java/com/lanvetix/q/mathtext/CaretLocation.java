/*
 * Plain holder for a caret's x and y position and its height.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.QObject;

public class CaretLocation extends QObject {

    public int x_;
    public int y_;
    public int height_;
    
}
