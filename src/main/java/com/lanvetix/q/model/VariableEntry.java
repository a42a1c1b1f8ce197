/*
 * Common base holding the neighbour links shared by assignments and definitions.
 */
package com.lanvetix.q.model;

import com.lanvetix.q.QObject;

public class VariableEntry extends QObject
{
    VariableEntry next_;
    VariableEntry previous_;
}
