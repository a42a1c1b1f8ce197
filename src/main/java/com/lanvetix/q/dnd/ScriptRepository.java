/*
 * Parses an embedded rule script once into a static, index-ordered table of ScriptedRule objects
 * and hands them out by index. init() walks the script with a TreeReader, reads each top-level
 * element as a sub-tree whose first two strings become a rule's condition and assignment, and
 * stores the rules in script order. ruleCount and getRule only read the shared rulesArray_, so
 * init must run first; calling init again parses the script anew and replaces the array.
 */
package com.lanvetix.q.dnd;

import com.lanvetix.q.util.ObjectArray;
import com.lanvetix.q.util.TreeReader;

/**
 * Stores standard scripted rules.
 */
class ScriptRepository extends com.lanvetix.q.QObject {

	/**
	 * Each top-level brace group is one rule: init reads it as a sub-tree and takes its first
	 * string as the condition and its second as the assignment. The group's position in this
	 * string becomes the rule's index in getRule.
	 */
	private static final String SCRIPT_SOURCE = 
		"{{<->a=|b;a=-b}{|b=<->a;-b=a}{<sin> a=|b;a=asin b}{|b=<sin> a;asin b=a}{<cos> a=|b;a=acos b}{|b=<cos> a;acos b=a}{<tan> a=|b;a=atan b}{|b=<tan> a;atan b=a}{<asin> a=|b;a=sin b}{|b=<asin> a;sin b=a}{<acos> a=|b;a=cos b}{|b=<acos> a;cos b=a}{<atan> a=|b;a=tan b}{|b=<atan> a;tan b=a}{a^<2>]=|b;a=`b]}{|b=a^<2>];`b]=a}{<`>a]=b|;a=b^2]}{b|=<`>a];b^2]=a}{b|=a^<n>];b^[1/n]]=a}{a^<n>]=b|;a=b^[1/n]]}{<ln> a=|b;a=exp b}{|b=<ln> a;exp b=a}{<exp> a=|b;a=ln b}{|b=<exp> a;ln b=a}{|y=<x>;x=y}{y|=<x>;[y/x]=1}{<x>=y|;0=y-x}{x+<a>=y+|a;x=y}{x+|a=y+<a>;x=y}{<a>=y+|a;0=y}{|a=y+<a>;0=y}{x+<a>=|a;x=0}{x+|a=<a>;x=0}{x-<a>=y-|a;x=y}{x-|a=y-<a>;x=y}{-<a>=y-|a;0=y}{-|a=y-<a>;0=y}{x-<a>=-|a;x=0}{x-|a=-<a>;x=0}{x <a>=y |a;x=y}{x |a=y <a>;x=y}{<a>=y |a;1=y}{|a=y <a>;1=y}{x <a>=|a;x=1}{x |a=<a>;x=1}{[x/<a>]=[y/|a];x=y}{[x/|a]=[y/<a>];x=y}{<x>-|x;0}{|x-<x>;0}{<x>-|x+a;a}{|x-<x>+a;a}{[<x>/|x];1}{[|x/<x>];1}{a [<x>/|x];a}{a [|x/<x>];a}{c+a <x>+b |x;c+(a+b) x}{c+a <x>-b |x;c+(a-b) x}{c-a <x>-b |x;c-(a+b) x}{a <x>+b |x;(a+b) x}{a <x>-b |x;(a-b) x}{-a <x>-b |x;-(a+b) x}{c+<x>+b |x;c+(b+1) x}{c+<x>-b |x;c+(1-b) x}{c-<x>+b |x;c+(b-1) x}{c-<x>-b |x;c-(b+1) x}{<x>+b |x;(b+1) x}{<x>-b |x;(1-b) x}{-<x>+b |x;(b-1) x}{-<x>-b |x;-(b+1) x}{c+a <x>+|x;c+(a+1) x}{c+a <x>-|x;c+(a-1) x}{c-a <x>+|x;c-(1-a) x}{c-a <x>-|x;c-(a+1) x}{a <x>+|x;(a+1) x}{a <x>-|x;(a-1) x}{-a <x>+|x;(1-a) x}{-a <x>-|x;-(a+1) x}{c+<x>+|x;c+2 x}{c-<x>-|x;c-2 x}{<x>+|x;2 x}{-<x>-|x;-2 x}{c <x>^n] |x^m];c x^n+m]}{c <x> |x^m];c x^m+1]}{c <x>^n] |x;c x^n+1]}{<x>^n] |x^m];x^n+m]}{<x> |x^m];x^m+1]}{<x>^n] |x;x^n+1]}{<x> |x;x^2]}{<x>^2] |x;x^3]}{c [|x^n]/<x>^m]];c x^n-m]}{c [|x/<x>^m]];c x^1-m]}{c [|x^n]/<x>];c x^n-1]}{[|x^n]/<x>^m]];x^n-m]}{[|x/<x>^m]];x^1-m]}{[|x^n]/<x>];x^n-1]}{c [<x>^n]/|x^m]];c [1/x^m-n]]}{c [<x>/|x^m]];c [1/x^m-1]]}{[<x>^n]/|x^m]];[1/x^m-n]]}{[<x>/|x^m]];[1/x^m-1]]}{c [a^|n]/b^<n>]];c ([a/b])^n]}{[a^|n]/b^<n>]];([a/b])^n]}{<a>(|x+b);a x+a b}{<a>(x|+b);x a+b a}{<a>(|x-b);a x-a b}{<a>(x|-b);x a-b a}{<a>(b-|x);a b-a x}{<a>(b-x|);b a-x a}{[x|+b/<a>];[x/a]+[b/a]}{[x|-b/<a>];[x/a]-[b/a]}{[b-x|/<a>];[b/a]-[x/a]}{x+<a>=b|;x=b-a}{b|=x+<a>;b-a=x}{x-<a>=b|;x=b+a}{|b=x-<a>;a+b=x}{b|=x-<a>;b+a=x}{<a> x=b|;x=[b/a]}{b|=<a> x;[b/a]=x}{[x/<a>]=|b;x=a b}{[x/<a>]=b|;x=b a}{|b=[x/<a>];a b=x}{b|=[x/<a>];b a=x}{a |x^2]+b <x>+c=0;x=[-b~`b^2]-4 a c]/2 a]}{0=a |x^2]+b <x>+c;x=[-b~`b^2]-4 a c]/2 a]}{a |x^2]-b <x>+c=0;x=[b~`b^2]-4 a c]/2 a]}{0=a |x^2]-b <x>+c;x=[b~`b^2]-4 a c]/2 a]}{-a |x^2]+b <x>+c=0;x=[b~`b^2]+4 a c]/2 a]}{0=-a |x^2]+b <x>+c;x=[b~`b^2]+4 a c]/2 a]}{-a |x^2]-b <x>+c=0;x=[-b~`b^2]+4 a c]/2 a]}{0=-a |x^2]-b <x>+c;x=[-b~`b^2]+4 a c]/2 a]}{|x^2]+b <x>+c=0;x=[-b~`b^2]-4 c]/2]}{0=|x^2]+b <x>+c;x=[-b~`b^2]-4 c]/2]}{|x^2]-b <x>+c=0;x=[b~`b^2]-4 c]/2]}{0=|x^2]-b <x>+c;x=[b~`b^2]-4 c]/2]}{a |x^2]+<x>+c=0;x=[-1~`1-4 a c]/2 a]}{0=a |x^2]+<x>+c;x=[-1~`1-4 a c]/2 a]}{a |x^2]-<x>+c=0;x=[1~`1-4 a c]/2 a]}{0=a |x^2]-<x>+c;x=[1~`1-4 a c]/2 a]}{-a |x^2]+<x>+c=0;x=[1~`1+4 a c]/2 a]}{0=-a |x^2]+<x>+c;x=[1~`1+4 a c]/2 a]}{-a |x^2]-<x>+c=0;x=[-1~`1+4 a c]/2 a]}{0=-a |x^2]-<x>+c;x=[-1~`1+4 a c]/2 a]}{|x^2]+<x>+c=0;x=[-1~`1-4 c]/2]}{0=|x^2]+<x>+c;x=[-1~`1-4 c]/2]}{|x^2]-<x>+c=0;x=[1~`1-4 c]/2]}{0=|x^2]-<x>+c;x=[1~`1-4 c]/2]}}";
	
	/** ObjectArray of ScriptedRule. */
	private static ObjectArray rulesArray_;
	
	/**
	 * Handles needed initialization.
	 */
	public static void init() {
		TreeReader tr = new TreeReader(SCRIPT_SOURCE);
		// Sizing the array by the top-level element count means the loop below fills every slot
		// from 0 to size-1 exactly once.
		int size = tr.getElementCount();
		rulesArray_ = ObjectArray.getPlatformInstance(size);
		for (int i = 0; i < size; i++) {
			// Each call advances the outer reader to the next top-level element, so the i'th group
			// read lands at index i.
			TreeReader trr = tr.getNextElementAsTree();
			String cond = trr.getNextElementAsString();
			String assign = trr.getNextElementAsString();
			// Both strings are taken out before the sub-reader is destroyed, and the rule is built
			// only from those strings.
			trr.destroy();
			ScriptedRule sr = new ScriptedRule(cond, assign);
			rulesArray_.setElement(i, sr);
		}
		tr.destroy();
	}
	
	/**
	 * Returns the number of rules available.
	 */
	static int ruleCount() {
		// Before init has run, rulesArray_ is still null and this call throws
		// NullPointerException.
		return rulesArray_.size();
	}
	
	/**
	 * Returns the i'th rule. 
	 */
	static ScriptedRule getRule(int i) {
		// The index must lie in 0 to ruleCount()-1; the cast holds because init stores only
		// ScriptedRule objects.
		return (ScriptedRule) rulesArray_.getElement(i);
	}
}
