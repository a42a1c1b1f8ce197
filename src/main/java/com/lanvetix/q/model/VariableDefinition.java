/*
 * Records a definition line as a name, a constant value with a validity state, and a scale. The
 * constructor checks the name node first and stops without registering if the check fails.
 * Otherwise it builds the scale, evaluates the value tree recursively through the Value factories,
 * and adds itself to the current variable list. isMatch compares two definitions by state, value
 * and scale.
 */
package com.lanvetix.q.model;

import com.lanvetix.q.mathtext.Char;
import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.util.StringUtils;

public class VariableDefinition extends VariableEntry
{
    //
    // Constant value states for variable.
    //
    static final int VALUE_VALID = 1;
    static final int VALUE_NONE = 0;
    static final int VALUE_INVALID = -1;
    
    /**
     * Set only after the name passes the check, so a null name_ marks a definition that never
     * joined the variable list, and destroy then skips removal.
     */
    private String name_;
    private String valueString_;
    private String scaleString_;
    private Value constantValue_;
    private int constantValueState_;
    private Scale scale_;

    public VariableDefinition(Node nameNode, Node valueNode, Node scaleNode)
    {
        //
        // A name node with no children is possible.
        //
        boolean error = false;
        // The name is accepted only when its right child is type 3, or type 21 with a type 3 left
        // child. Any other shape, or a name that starts with a built-in unit character, is an
        // error.
        if ((nameNode.getRightChild().getType() != 3) &&
            ((nameNode.getRightChild().getType() != 21) ||
             (nameNode.getRightChild().getLeftChild().getType() != 
              3)))
        {
            error = true;
        }
        else
        {
            //
            // We don't allow variable names starting with a built-in
            // unit character.
            //
            String name = nameNode.getTrimString();
            if (Char.isUnit(StringUtils.getChar(name, 0)))
            {
                error = true;
            }
        }

        if (error)
        {                
            // The name node is flagged unless its right child is type 0. In both cases the
            // constructor returns before registering, so every other field stays unset.
            if (nameNode.getRightChild().getType() != 0)
            {
                nameNode.setErrorAndClearSubErrors();
            }
            return;
        }

        //
        // Scale.
        //
        scale_ = Scale.createFromScaleExpression(scaleNode);
        valueString_ = valueNode.getTrimString();
        scaleString_ = scaleNode.getTrimString();
        // A scale written as "1" is stored as empty text.
        if (StringUtils.compare(scaleString_, "1"))
        {
            scaleString_ = "";
        }
        // A scale that fails to parse flags its node but does not stop the definition, and scale_
        // stays null.
        if (scale_ == null)
        {
            scaleNode.setErrorAndClearSubErrors();
        }

        //
        // Value.
        //
        if (valueNode.getRightChild().getType() == 0)
        {
            // Even with no value, an error placeholder is stored so getConstantValue still has
            // something to clone.
            constantValueState_ = VALUE_NONE;
            constantValue_ = Value.createError();
        }
        else
        {
            constantValue_ = evaluate(valueNode);
            // Any result other than a double or zero marks the state invalid and flags the value
            // node.
            if (constantValue_.isValid())
            {
                constantValueState_ = VALUE_VALID;
            }
            else
            {
                constantValueState_ = VALUE_INVALID;
                valueNode.setErrorAndClearSubErrors();
            }
        }

        //
        // Name.
        //
        name_ = nameNode.getTrimString();

        //
        // Add this variable definition to the current variable list.
        //
        VariableList cvl = VariableList.getCurrentVariableList();
        cvl.addVariableDefinition(this);
    }

    /**
     * Each owned part is released only if it was set, because a rejected name leaves all of them
     * null.
     */
    public void destroy()
    {
        if (name_ != null)
        {
            VariableList cvl = VariableList.getCurrentVariableList();
            cvl.removeVariableDefinition(this);
        }

        if (scale_ != null)
        {
            scale_.destroy();
        }

        if (constantValue_ != null)
        {
            constantValue_.destroy();
        }
        
        super.destroy();
    }

    public String getName()
    {
        return name_;
    }

    Value getConstantValue()
    {
        // Returns a clone because Value operations consume their inputs.
        return constantValue_.createClone();
    }

    int getConstantValueState()
    {
        return constantValueState_;
    }

    Scale getScale()
    {
        return scale_;
    }

    String getValueString()
    {
        return valueString_;
    }

    String getScaleString()
    {
        return scaleString_;
    }

    /**
     * Folds the node tree recursively. Each Value factory consumes its arguments, and Java
     * evaluates the left operand before the right. Types 1 and 8 pass to the right child and 9 to
     * the left, while a null node or an unlisted type gives an error.
     */
    private static Value evaluate(Node node)
    {
        Value r = null;

        if (node == null)
        {
            return Value.createError();
        }

        switch (node.getType())
        {
            case 5:
                return Value.createFromString(node.getText());
            case 1:
            case 8:
                return evaluate(node.getRightChild());
            case 9:
                return evaluate(node.getLeftChild());
            case 6:
                return Value.createPi();
            case 13:
                return Value.createAdd(evaluate(node.getLeftChild()), 
                                       evaluate(node.getRightChild()));
            case 14:
                return Value.createSubtract(evaluate(node.getLeftChild()), 
                                            evaluate(node.getRightChild()));
            case 17:
                return Value.createMultiply(evaluate(node.getLeftChild()), 
                                            evaluate(node.getRightChild()));
            case 18:
                return Value.createDivide(evaluate(node.getLeftChild()), 
                                          evaluate(node.getRightChild()));
            case 16:
                r = evaluate(node.getRightChild());
                return Value.createNegative(r);
            case 19:
                return Value.createSqrt(evaluate(node.getRightChild()));
            case 20:
                return Value.createPower(evaluate(node.getLeftChild()), 
                                         evaluate(node.getRightChild()));
            case 22:
                return Value.createEE(evaluate(node.getLeftChild()), 
                                      evaluate(node.getRightChild()));
            case 23:
                return Value.createTrig(node, 
                                        evaluate(node.getRightChild()));
            case 26:
                return Value.createAbs(evaluate(node.getAbsChild()));
            default:
                return Value.createError();
        }
    }

    /**
     * The states must agree. Invalid definitions never match and empty ones always match whatever
     * their scale. Valid ones need matching values, and their scales must either both be null or
     * satisfy Scale.isSame.
     */
    static boolean isMatch(VariableDefinition p, VariableDefinition q)
    {
        if (p.constantValueState_ != q.constantValueState_)
        {
            return false;
        }

        switch (p.constantValueState_)
        {
            case VALUE_INVALID:
                return false;
            case VALUE_VALID:
                if (!Value.isMatch(p.constantValue_, q.constantValue_))
                {
                    return false;
                }
                if ((p.scale_ == null) != (q.scale_ == null))
                {
                    return false;
                }
                if ((p.scale_ != null) && (q.scale_ != null))
                {
                    if (!Scale.isSame(p.scale_, q.scale_))
                    {
                        return false;
                    }
                }
                return true;
            case VALUE_NONE:
                return true;
        }

        return false;
    }
}
