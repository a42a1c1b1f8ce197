/*
 * Builds a rewrite rule from a marked-up input expression and an output expression, then tests
 * user selections against it and rewrites them. The constructor strips the selection and target
 * markers, parses both expressions and locates the rule's selection and target nodes.
 * assignTargets compares a user selection with the rule's selection level by level and hands
 * matching subtrees to ScriptedRuleTargetFinder. apply passes the rewrite to ScriptedRuleExpander,
 * and the getters expose the parsed pieces to those two helpers.
 */
package com.lanvetix.q.dnd;

import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.mathtext.Parser;
import com.lanvetix.q.util.StringUtils;

class ScriptedRule extends Rule{
	
	static final int TARGET_OVER = 0;
	static final int TARGET_LEFT = 1;
	static final int TARGET_RIGHT = 2;
	static final int TARGET_UNDER = 3;

	private Node inputRoot_;
	private Node outputRoot_;
	private Selection inputSelection_;
	private Node inputTarget_;
	private int targetOrientation_;
 
	/**
	 * s1 marks the selection with '<' and '>' and the target position with '|'; all three are
	 * removed and the offsets shifted so they index the bare text. For "<a>+|b": p1=0, p2=2, p3=4;
	 * dropping '<' and '>' gives "a+|b" with p2=1 and p3=2, and dropping '|' leaves "a+b".
	 */
	ScriptedRule(String s1, String s2){
		int p1, p2, p3;
		
		p1 = StringUtils.firstIndexOfChar(s1,'<');
		p2 = StringUtils.firstIndexOfChar(s1,'>');
		p3 = StringUtils.firstIndexOfChar(s1,'|');
		
		s1 = StringUtils.substr(s1,0,p1) +
			StringUtils.substr(s1,p1+1,p2) +
			StringUtils.substrToEnd(s1,p2+1);
		
		// Removing '<' moves '>' one place left.
		p2--;
		
		// A '|' after '>' loses two places, one per removed marker; otherwise '|' is counted
		// before the selection, so both selection offsets move left.
		if (p3 > p2){
			p3--;
			p3--;
		}else{
			p1--;
			p2--;
		}
		
		s1 = StringUtils.substr(s1,0,p3) + StringUtils.substrToEnd(s1,p3+1);
		
		inputRoot_ = Parser.createTree(s1);
		inputRoot_.fillClusterFields();

		outputRoot_ = Parser.createTree(s2);
		outputRoot_.fillClusterFields();
	
		inputSelection_ = Selection.createSelection(inputRoot_,p1,p2);
		
		int targetch, selectionch;
		
		// For a type 2 selection the letter is read at p2, skipping one space.
		if (inputSelection_.getType() == 2){
			selectionch = StringUtils.getChar(s1,p2);
			if (selectionch == ' ')
				selectionch = StringUtils.getChar(s1,p2+1);
		}else
			selectionch = StringUtils.getChar(s1,p1);
		
		targetch = 0;
		
		// A lowercase letter just before '|' is the target with RIGHT orientation; otherwise the
		// character after '|' is taken with LEFT. In "a+b" the character before p3=2 is '+', so
		// 'b' is the target, LEFT.
		if (p3 > 0){
			targetch = StringUtils.getChar(s1,p3-1);
			targetOrientation_ = TARGET_RIGHT;
		}
		
		if (targetch < 'a' || targetch > 'z'){
			targetch = StringUtils.getChar(s1,p3);
			targetOrientation_ = TARGET_LEFT;
		}
		
		// p3 now points at the target letter itself, which the tree walk below needs.
		if (targetOrientation_ == TARGET_RIGHT)
			p3--;

		if (targetch == selectionch)
			targetOrientation_ = TARGET_OVER;
		
		// A RIGHT target becomes UNDER when the output text has the target letter, '/', the
		// selection letter and ']' in a row, as in "b/a]".
		if (targetOrientation_ == TARGET_RIGHT){
			p1 = StringUtils.firstIndexOfChar(s2,selectionch);
			if (p1 > 1 && p1 < s2.length()){
				if (StringUtils.getChar(s2,p1-2) == targetch){
					if (StringUtils.getChar(s2,p1-1) == '/'){
						if (StringUtils.getChar(s2,p1+1) == ']'){
							targetOrientation_ = TARGET_UNDER;
						}
					}
				}
			}
		}
		
		s1 = StringUtils.charToString(targetch);
		
		// Descends from the root, at each level taking the first child whose span reaches p3,
		// until a node's text equals the target letter.
		inputTarget_ = inputRoot_;/*should be root*/
		while (!StringUtils.compare(inputTarget_.getText(),s1)){
			Node n;
			
			n = inputTarget_.getMatchFirstChild();
			
			while (n.getAbsolutePos() + n.getLength() < p3)
				n = n.getMatchNextSibling();
			
			inputTarget_ = n;
		}
	}
	Selection getInputSelection() {
		return inputSelection_;
	}

	Node getInputTarget() {
		return inputTarget_;
	}

	Node getOutputRoot() {
		return outputRoot_;
	}

	int getTargetOrientation() {
		return targetOrientation_;
	}

	/**
	 * Returns without registering anything on the first mismatch between the user's selection and
	 * the rule's.
	 */
	void assignTargets(Selection selection, TargetList targetList) {
		Node src1, dst1;
		
		src1 = selection.getNode1(); 
		dst1 = inputSelection_.getNode1();

		if (selection.getType() == 2){
			if (src1.getType() != dst1.getType())
				return;
			if (src1.getType() == 23)
				if (!StringUtils.compare(src1.getText(),dst1.getText()))
					return;				
		}else 
			if (inputSelection_.getType() == 2)
				return;
		
		// Climbs both chains together until the rule node sits under a type 1 parent; each level
		// must agree in polarity and cluster type, and cluster type 1 on the user side ends the
		// match. src1 ends on the user node matching the rule's top.
		while (true){
			if (dst1.getMatchParent().getType() != 1){
				if (src1.getMatchPolarity() != dst1.getMatchPolarity())
					return;
				
				src1 = src1.getMatchParent();
				dst1 = dst1.getMatchParent();
				
				if (src1.getClusterType() == 1)
					return;
				
				if (src1.getClusterType() == dst1.getClusterType())
					continue;
				return;
			}else
				break;
		}

		{
			// A second pass over the same levels compares digits and whether each node has more
			// than one child.
			Node src2,dst2;
			
			src2 = src1;
			
			src1 = selection.getNode1();
			dst1 = inputSelection_.getNode1();
			
			if (RuleUtils.isDigitMismatch(src1,dst1))
				return;
			
			while (src1 != src2){
				src1 = src1.getMatchParent();
				dst1 = dst1.getMatchParent();

				if (RuleUtils.isSiblingDigitMismatch(src1,dst1))
					return;

				if ((RuleUtils.getMatchChildCount(src1) > 1) !=(RuleUtils.getMatchChildCount(dst1) > 1))
					return;
			}
			
			ScriptedRuleTargetFinder finder = new ScriptedRuleTargetFinder(this,selection,targetList,src2);
			
			finder.registerTargets();
			finder.destroy();
		}
	}
	
	String apply(Selection selection, Node node){
		String s;
		ScriptedRuleExpander expander = new ScriptedRuleExpander(this,selection,node);
		s = expander.getString();
		expander.destroy();
		
		return s;
	}
}
