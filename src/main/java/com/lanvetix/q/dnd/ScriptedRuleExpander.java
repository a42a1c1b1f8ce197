/*
 * Produces the rewritten expression text for one application of a ScriptedRule. The constructor
 * binds each single lowercase letter of the rule to a node of the user's tree, in the order fork,
 * selection, target, remainders; setVariable keeps the first binding, so this order decides which
 * node wins. It then redirects the user's matched subtree to the rule's output tree, redirects
 * that tree's letter nodes to their bindings and generates the string from the user tree's root.
 * Subtrees cloned along the way are owned by cloneList_ and released by destroy.
 */
package com.lanvetix.q.dnd;

import com.lanvetix.q.QObject;
import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.mathtext.Parser;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.ObjectArray;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

class ScriptedRuleExpander extends QObject {
	private ScriptedRule rule_;
	private Selection userSelection_;
	private Node userTarget_;
	private String result_;
 
	/**
	 * One slot per letter at index v - 'a', so 'a' is slot 0 and 'z' slot 25; it holds references
	 * only.
	 */
	private ObjectArray variableList_;
	private List cloneList_;
	
	/**
	 * Deepest ancestor shared by the rule's selection and target chains, and its counterpart in
	 * the user tree.
	 */
	private Node inputFork_;
	private Node userFork_;
	
	ScriptedRuleExpander(ScriptedRule rule, Selection userSelection, Node userTarget){
		rule_ = rule;
		userSelection_ = userSelection;
		userTarget_ = userTarget;

		variableList_ = ObjectArray.getPlatformInstance(26);
		cloneList_ = new List();
		
		processFork();
		processSelection();
		processTarget();
		processRemainders();
		
		Node n = userSelection.getNode1();
		Node r = rule.getInputSelection().getNode1();
		
		// Climbs to the user node that matches the top of the rule's input pattern.
		while (r.getMatchParent().getType() != 1){
			n = n.getMatchParent();
			r = r.getMatchParent();
		}
		
		Node n1;
		Node n2 = n;
		
		// Then climbs on to the root of the user's tree.
		while (true){
			n1 = n2.getMatchParent();
			if (n1 == null)
				break;
			n2 = n1;
		}
		
		// Clearing first leaves the output-tree redirect as the only one set in the user tree.
		n2.clearRedirectFromTree();
		n.setRedirect(rule.getOutputRoot());

		rule.getOutputRoot().clearRedirectFromTree();
		redirectVariables(rule.getOutputRoot());
		
		result_ = n2.generateString();
	}
	public void destroy() {
		variableList_.destroy();

		/*destroy all cloned trees (variableList_) contains only references to nodes so it is not destroyed*/
		cloneList_.destroyAllElements();
		cloneList_.destroy();

		super.destroy();
	}
	
	private void processFork() {
		Node n = userSelection_.getNode1();
		Node r = rule_.getInputSelection().getNode1();
		Node m = userTarget_;
		Node t = rule_.getInputTarget();

		List ns = new List();
		List rs = new List();
		List ms = new List();
		List ts = new List();
		
		// Each chain is pushed from the node upward, so the top of each stack is the highest node
		// below the type 1 node.
		while (r.getType() != 1){
			ns.push(n);
			rs.push(r);
			
			n = n.getMatchParent();
			r = r.getMatchParent();
		}
		
		while (t.getType() != 1){
			ms.push(m);
			ts.push(t);
			
			m = m.getMatchParent();
			t = t.getMatchParent();
		}

		// Pops while the rule's selection and target chains share a node; the last popped pair is
		// the fork, and the stack tops are then the fork's children on the selection and target
		// sides.
		while (rs.peek() == ts.peek()){
			userFork_ = (Node)ns.pop();
			inputFork_ = (Node)rs.pop();
			ms.pop();
			ts.pop();
		}

		// At a fork with negative cluster type, a rule fork child on neither side names a letter
		// for the rest of the fork: the user fork is cloned with both branches redirected to null
		// and the clone is bound to that letter.
		if (userFork_.getClusterType() < 0){
			int ch = -1;
			Node n1 = inputFork_.getMatchFirstChild();
			
			while (n1 != null){
				if (n1 != rs.peek() && n1 != ts.peek()){
					ch = RuleUtils.getNodeTextAsLetter(n1);
					break;
				}
				n1 = n1.getMatchNextSibling();
			}

			if (ch > 0){
				userFork_.clearRedirectFromTree();

				// When the selection sits directly under the fork its whole selected range is
				// nulled, else only the branch leading to it.
				if (userFork_ == userSelection_.getNode1().getMatchParent()){
					redirectSelectionToNull();
				}else
					((Node)ns.peek()).setRedirect(null);

				if (ms.peek() == userTarget_){
					redirectTargetToNull();
				}else
					((Node)ms.peek()).setRedirect(null);
				
				n = userFork_.cloneTree();
				cloneList_.push(n);
				setVariable(ch,n);
			}
		}
		
		ns.destroy();
		rs.destroy();
		ms.destroy();
		ts.destroy();
	}

	private void processSelection(){
		int v;
		Node n;
		
		// Type 0 binds the rule's letter to the user node; type 1 binds it to a clone of the
		// selected range and, when the range's parent is not the fork, binds a sibling's letter to
		// the rest of that parent; type 2 binds the right child.
		switch (userSelection_.getType()){
			case 0:
				v = RuleUtils.getNodeTextAsLetter(rule_.getInputSelection().getNode1());
				if (v >= 'a')
					setVariable(v,userSelection_.getNode1());					
				break;

			case 1:
				setVariable(RuleUtils.getNodeTextAsLetter(rule_.getInputSelection().getNode1()),cloneCompoundSelection());
				if (rule_.getInputSelection().getNode1().getMatchParent() != inputFork_){
					n = RuleUtils.getAnyMatchSibling(rule_.getInputSelection().getNode1());
					v = RuleUtils.getNodeTextAsLetter(n);
					setVariable(v,cloneCompoundSelectionRemainder());
				}

				break;

			case 2:
				n = rule_.getInputSelection().getNode1().getRightChild();
				v = RuleUtils.getNodeTextAsLetter(n);
				
				setVariable(v,userSelection_.getNode1().getRightChild());

				break;
		}		
	}
	
	private void processTarget(){
		int v;
		Node n;
		boolean b1,b2;
		
		v = RuleUtils.getNodeTextAsLetter(rule_.getInputTarget());
		
		// b1 and b2 detect OVER with selection and target in clusters of the same type; then the
		// target letter's sibling gets the target's parent without the overlapped part, otherwise
		// the target letter gets the user's target.
		b1 = userSelection_.getType() == 1 && 
			rule_.getTargetOrientation() == ScriptedRule.TARGET_OVER &&
			userSelection_.getNode1().getMatchParent().getClusterType() == rule_.getInputTarget().getMatchParent().getClusterType();
		
		b2 = userSelection_.getType() == 0 && 
		rule_.getTargetOrientation() == ScriptedRule.TARGET_OVER &&
		userSelection_.getNode1().getClusterType() == rule_.getInputTarget().getMatchParent().getClusterType();
		
		if (!b1 && !b2)
			setVariable(v,userTarget_);
		else{
			n = RuleUtils.getAnyMatchSibling(rule_.getInputTarget());
			v = RuleUtils.getNodeTextAsLetter(n);
			setVariable(v,cloneCompoundTargetRemainder());
		}			
	}
	private void processRemainders(){
		Node n = userSelection_.getNode1();
		Node r = rule_.getInputSelection().getNode1();
		
		// A type 1 range stands for its parent, so remainders start one level up; the target does
		// the same under OVER.
		if (userSelection_.getType() == 1){
			n = n.getMatchParent();
			r = r.getMatchParent();
		}
		
		setRemainderVariables(n,r);

		n = userTarget_;
		r = rule_.getInputTarget();

		if (userSelection_.getType() == 1 && rule_.getTargetOrientation() == ScriptedRule.TARGET_OVER){
			n = n.getMatchParent();
			r = r.getMatchParent();
		}
		
		setRemainderVariables(n,r);
	}
	/**
	 * The first binding of a letter wins; later calls leave it unchanged.
	 */
	private void setVariable(int v, Node n){
		if (getVariable(v) != null)
			return;
		variableList_.setElement(v - 'a',n);
	}
	private Node getVariable(int v){
		return (Node) variableList_.getElement(v - 'a');
	}
	/**
	 * Clones n's parent with n left out by nulling n's redirect, and records the clone for
	 * destroy.
	 */
	private Node cloneRemainder(Node n){
		Node m = n.getMatchParent();
		m.clearRedirectFromTree();
		n.setRedirect(null);
		
		n = m.cloneTree();
		cloneList_.push(n);

		return n;
	}
	/**
	 * Walks up until the rule node's parent is type 1, skipping the level whose user parent is the
	 * fork. Elsewhere the rule sibling's letter gets the user node's sibling when the user
	 * parent's cluster type is non-negative, or a clone of the parent without the user node.
	 */
	private void setRemainderVariables(Node n, Node r){
		while (r.getMatchParent().getType() != 1){
			Node n1;
			n1 = n.getMatchParent();

			if (n1 != userFork_){
				int v;
				n1 = RuleUtils.getAnyMatchSibling(r);
				v = RuleUtils.getNodeTextAsLetter(n1);

				if (v > 0){
					if (n.getMatchParent().getClusterType() >= 0)
						n1 = RuleUtils.getAnyMatchSibling(n);
					else
						n1 = cloneRemainder(n);
				
					setVariable(v,n1);
				}
			}

			n = n.getMatchParent();
			r = r.getMatchParent();
		}
	}
	/**
	 * Post-order walk over the output tree; each type 7 node whose first character is a bound
	 * lowercase letter is redirected to that letter's node.
	 */
	private void redirectVariables(Node n){
		int v;
		
		if (n.getLeftChild() != null)
			redirectVariables(n.getLeftChild());
		
		if (n.getRightChild() != null)
			redirectVariables(n.getRightChild());
		
		if (n.getType() != 7)
			return;
		
		v = StringUtils.getChar(n.getText(),0);
		
		if (v < 'a')
			return;
		if (v > 'z')
			return;
		
		Node m = getVariable(v);
		
		if (m == null)
			return;
		
		n.setRedirect(m);
	}
	
	private Node cloneCompoundSelection(){
		Node n,n1,n2;
		
		n = userSelection_.getNode1().getMatchParent();
		n2 = n;
		n.clearRedirectFromTree();
		
		// For a positive range under cluster type -1 the selected siblings are joined as text,
		// each after the first preceded by its own sign, and reparsed: siblings x then negative y
		// give "x-y".
		if (userSelection_.getNode1().getMatchPolarity() && n.getClusterType() == -1){
			StringWriter sw = StringWriter.getPlatformInstance();

			n1 = userSelection_.getNode1();
			
			while (true){
				sw.append(n1.generateString());
				if (n1 == userSelection_.getNode2()){
					n1 = Parser.createTree(sw.getString());
					sw.destroy();
					cloneList_.push(n1);
					return n1;
				}					
				n1 = n1.getMatchNextSibling();
				if (n1.getMatchPolarity())
					sw.appendChar('+');
				else
					sw.appendChar('-');
			}
		}
		
		// Under cluster type -2 the denominator holding the selection is cloned instead of the
		// whole parent.
		if (userSelection_.getNode1().getMatchPolarity() && n.getClusterType() == -2){
			n2 = findParentDenominator(userSelection_.getNode1(),userSelection_.getNode1().getMatchParent());
		}
		
		// Siblings outside node1 to node2 are nulled so the clone holds only the selection.
		boolean b = true;
		for (n1 = n.getMatchFirstChild(); n1 != null; n1 = n1.getMatchNextSibling()) {
			if (n1 == userSelection_.getNode1())
				b = false;
			if (b)
				n1.setRedirect(null);
			if (n1 == userSelection_.getNode2())
				b = true;
		}
		
		n1 = n2.cloneTree();
		cloneList_.push(n1);
		
		return n1;
	}
	/**
	 * Searches both children of type 17 nodes and the left child of type 18 nodes; a type 18 node
	 * whose right child leads down to the selection returns that right child. Returns null if none
	 * is found.
	 */
	private Node findParentDenominator(Node selection, Node n){
		Node n1;
		
		switch (n.getType()){
			case 17:
				n1 = findParentDenominator(selection,n.getLeftChild());
				if (n1 != null)
					return n1;
				n1 = findParentDenominator(selection,n.getRightChild());
				if (n1 != null)
					return n1;
				return null;
			
			case 18:
				n1 = findParentDenominator(selection,n.getLeftChild());
				if (n1 != null)
					return n1;
				
				if (isSubproductParent(selection,n.getRightChild()))
					return n.getRightChild();
					
				return null;
		}
		
		return null;
	}
	/**
	 * True when selection is n or is reached from n through type 17 and 18 nodes only.
	 */
	private boolean isSubproductParent(Node selection, Node n){
		if (selection == n)
			return true;
		
		switch (n.getType()){
			case 17:
			case 18:
				if (isSubproductParent(selection,n.getLeftChild()))
					return true;
				return isSubproductParent(selection,n.getRightChild());
		}
		return false;
	}
	/**
	 * Nulls the redirects of node1 through node2 inclusive among their siblings.
	 */
	private void redirectSelectionToNull(){
		Node n,s,e;
		boolean b;
		
		s = userSelection_.getNode1();
		e = userSelection_.getNode2();
		n = s.getMatchParent();

		b = false;
		n = n.getMatchFirstChild();
		
		while (n != null){
			if (n == s)
				b = true;
			if (b)
				n.setRedirect(null);
			if (n == e)
				b = false;
			n = n.getMatchNextSibling();
		}
	}	
	/**
	 * Only under OVER: nulls target siblings in step with the selected siblings; if the
	 * selection's cluster type matches the target parent's, the selection's children are counted
	 * instead and the walk runs until they run out.
	 */
	private void redirectTargetToNull(){
		Node s,e,t;
		
		if (rule_.getTargetOrientation() != ScriptedRule.TARGET_OVER)
			return;
		
		s = userSelection_.getNode1();
		e = userSelection_.getNode2();
		t = userTarget_;
		
		if (s.getClusterType() == t.getMatchParent().getClusterType()){
			s = s.getMatchFirstChild();
			e = null;
		}
		
		while (true){
			t.setRedirect(null);
			if (s == e)
				break;
			
			s = s.getMatchNextSibling();
			t = t.getMatchNextSibling();
			
			if (s == null)
				return;
		}
	}
	/**
	 * Clone of the selection's parent with the selected range left out.
	 */
	private Node cloneCompoundSelectionRemainder(){
		Node n;
		
		n = userSelection_.getNode1().getMatchParent();
		n.clearRedirectFromTree();
		redirectSelectionToNull();
		n = n.cloneTree();
		cloneList_.push(n);
		return n;
	}

	/**
	 * Clone of the target's parent with the overlapped siblings left out.
	 */
	private Node cloneCompoundTargetRemainder(){
		Node n;
		
		n = userTarget_.getMatchParent();
		n.clearRedirectFromTree();
		redirectTargetToNull();
		n = n.cloneTree();
		cloneList_.push(n);
		return n;
	}
	
	String getString() {
		return result_;
	}
}
