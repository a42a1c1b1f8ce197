/*
 * Captures an assignment line as a name, a scale text and a value. The object adds itself to the
 * current variable list when constructed and removes itself on destroy. The constructor takes the
 * name from the tile and strips an optional type 16 node and a chain of type 17 nodes off the line
 * tile's right side to form the scale text. It then evaluates what remains and negates the result
 * if the type 16 node was present.
 */
package com.lanvetix.q.model;

import com.lanvetix.q.cat.Bookmark;
import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.mathtext.Tile;

public class VariableAssignment extends VariableEntry
{
    private String name_;
    private String scaleString_;
    private Value value_;
    private Bookmark lineInfo_;

    public VariableAssignment(Tile tile, Bookmark inLineInfo)
    {
        lineInfo_ = inLineInfo;

        //
        // Extract the name.
        //
        Node cursor = tile.getRoot().getRightChild().getLeftChild();
        name_ = cursor.getTrimString();

        //
        // Extract the scale.
        //
        cursor = inLineInfo.tile_.getRoot().getRightChild().getRightChild();
        boolean negative = (cursor.getType() == 16);
        if (negative == true)
        {
            cursor = cursor.getRightChild();
        }

        // The right child of each type 17 node is one scale term. Prepending the terms while
        // descending left puts them in left-to-right order, so a top node holding s over a node
        // holding m yields "m s".
        while (cursor.getType() == 17)
        {
            String scaleString = cursor.getRightChild().getTrimString();
            if (scaleString_ == null)
            {
                scaleString_ = scaleString;
            }
            else
            {
                scaleString_ = scaleString + " " + scaleString_;
            }
            cursor = cursor.getLeftChild();
        }

        if (scaleString_ == null)
        {
            scaleString_ = "";
        }

        //
        // Evaluate the expression.
        //
        value_ = evaluate(cursor);

        //
        // Possible negative.
        //
        if (negative == true)
        {
            value_ = Value.createNegative(value_);
        }

        //
        // Add this assignment to the current variable list.
        //
        VariableList cvl = VariableList.getCurrentVariableList();
        cvl.addVariableAssignment(this);
    }

    /**
     * Owns value_ and lineInfo_ and destroys both after leaving the list.
     */
    public void destroy()
    {
        VariableList cvl = VariableList.getCurrentVariableList();
        cvl.removeVariableAssignment(this);
        value_.destroy();

        lineInfo_.destroy();
        super.destroy();
    }

    String getName()
    {
        return name_;
    }

    Value getValue()
    {
        // Returns a clone because Value operations consume their operands.
        return value_.createClone();
    }

    String getScaleString()
    {
        return scaleString_;
    }
    
    void updateTool(int offset)
    {
        lineInfo_.setToolIndex(offset);
    }

    /**
     * Follows left children until it reaches a type 5, 16 or 22 node. It parses the text of type
     * 5, negates the right operand of 16, and combines both sides of 22 with createEE.
     */
    private Value evaluate(Node node)
    {
        Value r = null;

        for (;;)
        {
            switch (node.getType())
            {
            case 5:
                r = Value.createFromString(node.getText());
                return r;
            case 16:
                r = evaluate(node.getRightChild());
                r = Value.createNegative(r);
                return r;
            case 22:
                r = evaluate(node.getLeftChild());
                Value s = evaluate(node.getRightChild());
                r = Value.createEE(r, s);
                return r;
            default:
                node = node.getLeftChild();
                break;
            }
        }
    }
}
