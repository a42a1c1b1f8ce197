package com.lanvetix.q.lines;

import com.lanvetix.q.QObject;

/**
    Defines a particular line and its associated type in a line collection.

    @see LineCollection
    @see Exchange
*/
class Line extends QObject {

    /**
     * Type and text are set only by the constructor and never change.
     */
    private int type_;
    private String value_;

    //------------------------------------------------------------------------
    /**
        Constructs a line using the specified type and value.

        @param type The type of the line.
        @param value The string value for the line.
    */
    public Line(int type, String value) {
        type_ = type;
        value_ = value;
    }

    //------------------------------------------------------------------------
    /**
        Retrieves the line type.

        @return The line type.
    */
    int getType() {
        return type_;
    }

    //------------------------------------------------------------------------
    /**
        Retrieves the text held by this line.

        @return The string value of the line.
    */
    String getValue() {
        return value_;
    }
}
