/*
 * Represents the units of expressions as products of named units raised to integer powers, and
 * checks and converts between them. init builds four static tables from the string initializers:
 * rejected unit names, reducers that rewrite a derived unit into more basic ones, converters that
 * map a unit to a base unit with a factor, and temperature names. Parse trees become Scales
 * through createFromNumericalExpression and createFromScaleExpression, which combine child results
 * with multiply, divide, power, sum and function rules and return null for inconsistent or
 * unsupported units. Two scales match when their quotient reduces to all-zero powers, and
 * doConversion uses that test, the converter table or the temperature rules to rescale a Value,
 * optionally writing the factors it applied. Most static helpers destroy the Scales passed to
 * them, so callers clone anything they still need.
 */
package com.lanvetix.q.model;

import com.lanvetix.q.QObject;
import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.mathtext.Parser;
import com.lanvetix.q.mathtext.StringExpander;
import com.lanvetix.q.util.Dictionary;
import com.lanvetix.q.util.ObjectArray;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;
import com.lanvetix.q.util.TreeReader;

/**
 * A Scale keeps unit names in dictionary_ and, at the same index in recordArray_, a ScaleRecord
 * with an integer power; powers may be negative, and zero-power entries can remain after units
 * cancel.
 */
public class Scale extends QObject
{
	
	private static final String
		OPENBRACE		=	"{",
		CLOSEBRACE	=	"}",
		SEMICOLON	=	";";
	
	// returned by getExponentFromTree when the exponent is not usable
	private static final int
		BAD_EXPONENT	=	999;
	
	/**
	 * Each initializer is a brace-delimited, semicolon-separated list whose angle-bracket tokens
	 * are expanded by StringExpander.expand in init before parsing. Reducer entries are
	 * name=expression; converter entries are nested lists of name, base name, factor and an
	 * optional integer power, as in the litre entries whose power 3 ties them to cubic metres.
	 */
	private static final String
		BAD_UNITS_INITIALIZER				=	OPENBRACE + "sec" + SEMICOLON + "hr" + SEMICOLON + "deg" + SEMICOLON + "ohm" + SEMICOLON + "<degree>k" + SEMICOLON + "k<degree>" + CLOSEBRACE,
		REDUCER_INITIALIZER					=	OPENBRACE + "rad=1" + SEMICOLON + "sr=1" + SEMICOLON + "C<degree>=<degree>C" + SEMICOLON + "F<degree>=<degree>F" + SEMICOLON + "N=[kg m/s^2]]" + SEMICOLON + "J=N m" + SEMICOLON + "W=[J/s]" + SEMICOLON + "Hz=[1/s]" + SEMICOLON + "Pa=[N/m^2]]" + SEMICOLON + "A=[C/s]" + SEMICOLON + "V=[J/C]" + SEMICOLON + "<ohm>=[V/A]" + SEMICOLON + "F=[C/V]" + SEMICOLON + "H=[V s/A]" + SEMICOLON + "T=[N s/C m]" + SEMICOLON + "Bq=[1/s]" + SEMICOLON + "Gy=[J/kg]" + SEMICOLON + "Wb=T m^2]" + SEMICOLON + "S=[A/V]" + SEMICOLON + "lm=cd" + SEMICOLON + "lx=[cd/m^2]]" + SEMICOLON + "Sv=[J/kg]" + SEMICOLON + "kat=[mol/s]" + CLOSEBRACE,
		CONVERTER_INITIALIZER				=	OPENBRACE +
														OPENBRACE + "<angstrom>;m;1E-10" + CLOSEBRACE + "{nm;m;1E-9" + CLOSEBRACE + "{<mu>;m;1E-6" + CLOSEBRACE + "{mm;m;1E-3" + CLOSEBRACE + "{cm;m;1E-2" + CLOSEBRACE + "{km;m;1E3" + CLOSEBRACE + "{in;m;.02540" + CLOSEBRACE + "{ft;m;0.3048" + CLOSEBRACE + "{mi;m;1609.3" + CLOSEBRACE + "{AU;m;149E9" + CLOSEBRACE + "{ly;m;9.461E15" + CLOSEBRACE + "{g;kg;1E-3" + CLOSEBRACE + "{mg;kg;1E-6" + CLOSEBRACE + "{lb;N;4.448" + CLOSEBRACE + "{tn;N;8896" + CLOSEBRACE + "{min;s;60" + CLOSEBRACE + "{h;s;3600" + CLOSEBRACE + "{d;s;8.64E4" + CLOSEBRACE + "{y;s;3.156E7" + CLOSEBRACE + "{eV;J;1.602E-19" + CLOSEBRACE + "{atm;Pa;1E5" + CLOSEBRACE + "{Cal;J;4184." + CLOSEBRACE + "{cal;J;4.184" + CLOSEBRACE + "{<degree>;rad;0.01745" + CLOSEBRACE +
														"{L;m;1E-3;3" + CLOSEBRACE + "{cL;m;1E-5;3" + CLOSEBRACE +  "{mL;m;1E-6;3" + CLOSEBRACE +
														"{<degree>K;K;1" + CLOSEBRACE + "{<degree>C;K;1" + CLOSEBRACE + "{<degree>F;K;0.55555" + CLOSEBRACE
														 + CLOSEBRACE,
		TEMPERATURES_INITIALIZER				=	OPENBRACE + "K" + SEMICOLON + "<degree>C" + SEMICOLON + "C<degree>" + SEMICOLON + "<degree>F" + SEMICOLON + "F<degree>" + CLOSEBRACE;
		
	/**
	 * Filled by init; every static operation that looks up units reads these, so init must run
	 * first.
	 */
	private static Dictionary
		badUnitsDictionary_,
		reducerDictionary_,
		converterDictionary_,
		temperaturesDictionary_;
	
	/**
	 * Parallel to reducerDictionary_ and converterDictionary_: the index a dictionary lookup
	 * returns selects the reducer Scale or ConverterRecord at the same index here.
	 */
	private static ObjectArray
		reducerArray_,
		converterArray_;
	
	/**
	 * dictionary_ finds a unit's index by name and recordArray_ holds its record at that index, so
	 * both must be updated together when an entry is added.
	 */
	private Dictionary dictionary_;
	private ObjectArray recordArray_;
	
	/**
	 * Builds the static tables; running it again replaces them with new objects.
	 */
	public static void init()
	{
		String bu = BAD_UNITS_INITIALIZER;
		bu = StringExpander.expand(bu);
		badUnitsDictionary_ = new Dictionary(bu);
		
		// The bad-units table is built first because createFromTextNode, used below for each
		// reducer, looks names up in it.
		String red = REDUCER_INITIALIZER;
		red = StringExpander.expand(red);
		TreeReader reader = new TreeReader(red);
		int size = reader.getElementCount();
		reducerDictionary_ = new Dictionary(size);
		reducerArray_ = ObjectArray.getPlatformInstance(size);
		for (int k = 0; k < size; k++) {
			// The unit name is the text of the left operand of the parsed entry's right child, and
			// its defining expression is the right operand.
			Node node = Parser.createTree(reader.getNextElementAsString());
			String name = node.getRightChild().getLeftChild().getText();
			Scale left = createFromTextNode(node.getRightChild().getLeftChild());
			Scale right = createFromScaleExpressionX(node.getRightChild().getRightChild());
			node.destroy();
			// Stores expression divided by name, so the N reducer is kg m s^-2 N^-1: multiplying a
			// scale holding N^p by this raised to p cancels N and adds the base units. For rad=1
			// the right side is dimensionless and the reducer is just rad^-1, which removes rad.
			// createDivide destroys both temporaries.
			Scale r = createDivide(right, left);
			reducerDictionary_.add(name);
			reducerArray_.setElement(k, r);
		}
		reader.destroy();
		
		String con = Scale.CONVERTER_INITIALIZER;
		con = StringExpander.expand(con);
		TreeReader converterReader = new TreeReader(con);
		int converterSize = converterReader.getElementCount();
		converterDictionary_ = new Dictionary(converterSize);
		converterArray_ = ObjectArray.getPlatformInstance(converterSize);
		for (int k = 0; k < converterSize; k++) {
			ConverterRecord record = new ConverterRecord();
			TreeReader treeReader = converterReader.getNextElementAsTree();
			record.name_ = treeReader.getNextElementAsString();
			record.baseName_ = treeReader.getNextElementAsString();
			String s = treeReader.getNextElementAsString();
			record.r_ = decodeConversionFactor(s);
			// A fourth field, read only when the next element's type is 1, replaces the default
			// power of 1; for mL it is 3, so one mL is 1E-6 m^3.
			record.power_ = 1;
			if (treeReader.getNextElementType() == 1) {
				String power = treeReader.getNextElementAsString();
				record.power_ = StringUtils.convertToUint(power);
			}
			treeReader.destroy();
			converterDictionary_.add(record.name_);
			converterArray_.setElement(k, record);
		}
		converterReader.destroy();
		
		// Names whose single-unit scales take the offset-based temperature path in doConversion.
		String temp = TEMPERATURES_INITIALIZER;
		temp = StringExpander.expand(temp);
		temperaturesDictionary_ = new Dictionary(temp);
	}
	
	/**
	 * Only "E" followed by an optional '-' is split out. Example: "1E-10" gives mantissa 1 with
	 * exponent -10, and "149E9" gives 149 with exponent 9. Strings without E are parsed whole.
	 */
	private static Value decodeConversionFactor(String details)
	{
		{
			int ePos = StringUtils.firstIndexOfChar(details, 'E');
			
			if (ePos < 0) {
				return Value.createFromString(details);
			} else {
				String mantissa = StringUtils.substr(details, 0, ePos);
				Value mantissaV = Value.createFromString(mantissa);
				int exponentChar = StringUtils.getChar(details, ePos + 1);
				boolean negate = false;
				if (exponentChar == '-') {
					// Stepping ePos past the '-' keeps the sign out of the exponent text; the sign
					// is reapplied through createNegative.
					ePos++;
					negate = true;
				}
				String exponent = StringUtils.substrToEnd(details, ePos + 1);
				Value exponentV = Value.createFromString(exponent);
				if (negate) {
					exponentV = Value.createNegative(exponentV);
				}
				return Value.createEE(mantissaV, exponentV);
			}
		}
	}
	
	/**
	 * Reports whether two expression trees have compatible units. A null text or the literal text
	 * "0" on either side counts as a match before any scale is built; otherwise both scales are
	 * built and passed to isMatchX, which consumes them.
	 */
	public static boolean isMatch(Node left, Node right)
	{
		{
			String s = left.getText();
			
			if (s == null) {
				return true;
			}
			if (StringUtils.compare(s, "0")) {
				return true;
			}
			
			s = right.getText();
			
			if (s == null) {
				return true;
			}
			if (StringUtils.compare(s, "0")) {
				return true;
			}
			Scale l = createFromNumericalExpression(left);
			Scale r = createFromNumericalExpression(right);
			return isMatchX(l, r);
		}
	}
	
	/**
	 * Divides l by r, reduces, and tests for all-zero powers; both arguments are consumed, and
	 * null on either side gives false. Example: J against N m gives J N^-1 m^-1, and reducing J
	 * through J=N m brings all three to power 0, so they match.
	 */
	private static boolean isMatchX(Scale l, Scale r)
	{
		{
			
			{
				Scale right = createDivide(l, r);
				right = reduce(right);
				if (right == null) {
					return false;
				}
				boolean result = right.isDimensionless();
				right.destroy();
				return result;
			}
		}
	}
	
	/**
	 * Compares entry by entry without reducing or consuming either scale: equal dictionary sizes,
	 * and every name in l present in r with the same power. Zero-power entries count toward the
	 * size, so m and m s^0 differ.
	 */
	static boolean isSame(Scale l, Scale r)
	{
		{
			if (l.dictionary_.size() != r.dictionary_.size()) {
				return false;
			}
			for (int k = 0; k < l.dictionary_.size(); k++) {
				ScaleRecord record = (ScaleRecord)l.recordArray_.getElement(k);
				int position = r.dictionary_.lookup(record.name_);
				if (position < 0) {
					return false;
				}
				ScaleRecord pr = (ScaleRecord)r.recordArray_.getElement(position);
				if (record.power_ != pr.power_) {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Repeatedly multiplies in the reducer of any unit that has one, raised to that unit's power,
	 * until no reducible unit has a non-zero power; originalZ is consumed and the reduced scale
	 * returned.
	 */
	private static Scale reduce(Scale originalZ)
	{
		{
			if (originalZ == null) {
				return null;
			}
			boolean updated;
			int reducerPos;
			Scale z = originalZ;
			do {
				updated = false;
				// The scan restarts after each substitution because createMultiply returns a new
				// scale that may hold further reducible units, as N does after J is expanded.
				for (int k = 0; k < z.dictionary_.size(); k++) {
					ScaleRecord record = (ScaleRecord)z.recordArray_.getElement(k);
					// Zero-power entries are skipped so a unit already cancelled is not expanded
					// again.
					if (record.power_ == 0) {
						continue;
					}
					reducerPos = reducerDictionary_.lookup(record.name_);
					if (reducerPos >= 0) {
						// The clone's powers are multiplied by the unit's power, so J^2 is
						// multiplied by (N m J^-1)^2, leaving J^0.
						Scale reducer = createClone((Scale)reducerArray_.getElement(reducerPos));
						for (int j = 0; j < reducer.dictionary_.size(); j++) {
							((ScaleRecord)reducer.recordArray_.getElement(j)).power_ *= record.power_;
						}
						z = createMultiply(z, reducer);
						updated = true;
						break;
					}
				}
			} while (updated);
			return z;
		}
	}
	
	/**
	 * Rewrites each non-zero entry in terms of its converter base, multiplying the power by the
	 * converter power, so cm^2 becomes m^2 and L becomes m^3; units without a converter are kept
	 * as they are. z is not consumed.
	 */
	private static Scale createNormalized(Scale z)
	{
		{
			Scale dup = new Scale(z.dictionary_.size());
			for (int k = 0; k < z.dictionary_.size(); k++) {
				ScaleRecord record = (ScaleRecord)z.recordArray_.getElement(k);
				if (record.power_ == 0) {
					continue;
				}
				ScaleRecord r2 = new ScaleRecord();
				int i = converterDictionary_.lookup(record.name_);
				if (i >= 0) {
					ConverterRecord converterRecord = (ConverterRecord)converterArray_.getElement(i);
					r2.name_ = converterRecord.baseName_;
					r2.power_ = record.power_ * converterRecord.power_;
				} else {
					r2.name_ = record.name_;
					r2.power_ = record.power_;
				}
				// The index is taken before add, which is the position the dictionary gives the
				// new name, keeping record and name in step.
				dup.recordArray_.setElement(dup.dictionary_.size(), r2);
				dup.dictionary_.add(r2.name_);
			}
			return dup;
		}
	}
	
	/**
	 * Walks a numerical expression tree and returns the scale of its result, or null when any part
	 * has inconsistent or unsupported units; a null from a child passes up through the combining
	 * helpers. Wrapper node types continue the loop on a child instead of recursing.
	 */
	public static Scale createFromNumericalExpression(Node originalNode)
	{
		{
			Node node = originalNode;
			for (;;) {
				Scale returnValue;
				
				switch (node.getType()) {
					// Node types 5 and 6 give an empty scale, which counts as dimensionless.
					case 5:
					case 6:
						return new Scale(0);
					// Types 3, 7 and 21 take a clone of the scale defined for the named variable.
					case 3:
					case 7:
					case 21:
						return createFromVariableNode(node);
					// Types 13 to 15 require both operands to share a dimension; createSum keeps
					// the left scale.
					case 13:
					case 14:
					case 15:
						returnValue = createSum(createFromNumericalExpression(node.getLeftChild()), createFromNumericalExpression(node.getRightChild()));
						break;
					case 9:
						node = node.getLeftChild();
						continue;
					case 17:
						returnValue = createMultiply(createFromNumericalExpression(node.getLeftChild()), createFromNumericalExpression(node.getRightChild()));
						break;
					case 8:
					case 16:
						node = node.getRightChild();
						continue;
					case 18:
						returnValue = createDivide(createFromNumericalExpression(node.getLeftChild()), createFromNumericalExpression(node.getRightChild()));
						break;
					// Type 26 follows the right child when there is one, otherwise the left.
					case 26:
						node = (node.getRightChild() != null) ? node.getRightChild() : node.getLeftChild();
						continue;
					case 19:
						returnValue = createSqrt(createFromNumericalExpression(node.getRightChild()));
						break;
					case 22:
						returnValue = createFromNumericalExpression(node.getLeftChild());
						break;
					case 23:
						returnValue = createFunction(node, createFromNumericalExpression(node.getRightChild()));
						break;
					case 20:
						// The exponent subtree is passed as a node rather than a scale so a
						// literal exponent can scale the unit powers.
						returnValue = createPowerFromNumericalNode(createFromNumericalExpression(node.getLeftChild()), node.getRightChild());
						break;
					// The right child is read as a unit expression, and the result is that unit
					// when the left scale converts to it.
					case 25:
						returnValue = createFromCVU(createFromNumericalExpression(node.getLeftChild()), createFromScaleExpression(node.getRightChild()));
						break;
					default:
						return null;
				}
				return returnValue;
			}
		}
	}
	
	/**
	 * Builds a unit expression's scale and rejects it when two non-zero units share a converter
	 * base, so km m gives null, while m m has already merged into m^2 and passes.
	 */
	public static Scale createFromScaleExpression(Node originalNode)
	{
		Scale z = createFromScaleExpressionX(originalNode);
		if (z == null) {
			return null;
		}
		Scale result = z;
		
		{
			Dictionary dupCheck = new Dictionary(z.dictionary_.size());
			for (int k = 0; k < z.dictionary_.size(); k++) {
				ScaleRecord record = (ScaleRecord)z.recordArray_.getElement(k);
				if (record.power_ == 0) {
					continue;
				}
				String name = z.dictionary_.getElement(k);
				int i = converterDictionary_.lookup(name);
				if (i >= 0) {
					ConverterRecord converterRecord = (ConverterRecord)converterArray_.getElement(i);
					name = converterRecord.baseName_;
				}
				if (dupCheck.lookup(name) >= 0) {
					result.destroy();
					result = null;
					break;
				}
				dupCheck.add(name);
			}
			dupCheck.destroy();
			return result;
		}
	}
	
	/**
	 * Accepts only text nodes, products, quotients, powers, the digit 1 and the listed wrapper
	 * types; any other node gives null.
	 */
	private static Scale createFromScaleExpressionX(Node originalNode)
	{
		{
			Node node = originalNode;
			if (node == null) {
				return null;
			}
			for (;;) {
				switch (node.getType()) {
					case 4:
					case 7:
						return createFromTextNode(node);
					case 17:
						return createMultiply(createFromScaleExpressionX(node.getLeftChild()), createFromScaleExpressionX(node.getRightChild()));
					case 18:
						return createDivide(createFromScaleExpressionX(node.getLeftChild()), createFromScaleExpressionX(node.getRightChild()));
					case 20:
						return createPowerFromScaleNode(createFromScaleExpressionX(node.getLeftChild()), node.getRightChild());
					case 9:
						node = node.getLeftChild();
						continue;
					// A bare digit is accepted only when it is 1, giving the dimensionless
					// numerator of forms like [1/s].
					case 5:
						int digit = getDigitFromNode(node);
						if (digit == 1) {
							return new Scale(0);
						} else {
							return null;
						}
					// Type 1 moves to its right child, and a type 0 child there gives an empty
					// scale.
					case 1:
						node = node.getRightChild();
						if (node.getType() == 0) {
							return new Scale(0);
						} else {
							continue;
						}
					case 8:
						node = node.getRightChild();
						continue;
					default:
						return null;
				}
			}
		}
	}
	
	/**
	 * Returns left when left divided by right reduces to dimensionless, otherwise null; right is
	 * consumed on every path and left on failure. Only the reducer table is consulted, so m and
	 * cm, related only by a converter factor, do not match here.
	 */
	private static Scale createSum(Scale left, Scale right)
	{
		{
			Scale z;
			
			{
				if ((left == null) || (right == null)) {
					if (left != null) {
						left.destroy();
					}
					if (right != null) {
						right.destroy();
					}
					return null;
				} else {
					// A clone is divided so that left survives createDivide, which destroys its
					// inputs.
					z = createClone(left);
				}
				z = createDivide(z, right);
				z = reduce(z);
				if (!z.isDimensionless()) {
					left.destroy();
					left = null;
				}
				z.destroy();
				return left;
			}
		}
	}
	
	/**
	 * Copies left's entries, then adds each of right's powers to the entry with the same name or
	 * to a new one, so m s^-1 times s gives m s^0. Both inputs are destroyed; if either is null
	 * the other is destroyed and null is returned.
	 */
	private static Scale createMultiply(Scale left, Scale right)
	{
		{
			if ((left == null) || (right == null)) {
				if (left != null) {
					left.destroy();
				}
				if (right != null) {
					right.destroy();
				}
				return null;
			} else {
				// Capacity is the sum of both sizes, the most entries the result can hold.
				Scale z = new Scale(left.dictionary_.size() + right.dictionary_.size());
				for (int k = 0; k < left.dictionary_.size(); k++) {
					ScaleRecord record = (ScaleRecord)left.recordArray_.getElement(k);
					z.dictionary_.add(record.name_);
					ScaleRecord zr1 = new ScaleRecord();
					zr1.name_ = record.name_;
					zr1.power_ = record.power_;
					z.recordArray_.setElement(k, zr1);
				}
				ScaleRecord zr;
				for (int k = 0; k < right.dictionary_.size(); k++) {
					ScaleRecord record = (ScaleRecord)right.recordArray_.getElement(k);
					int position = z.dictionary_.lookup(record.name_);
					if (position < 0) {
						position = z.dictionary_.size();
						z.dictionary_.add(record.name_);
						zr = new ScaleRecord();
						zr.name_ = record.name_;
						z.recordArray_.setElement(position, zr);
					} else {
						zr = (ScaleRecord)z.recordArray_.getElement(position);
					}
					zr.power_ += record.power_;
				}
				left.destroy();
				right.destroy();
				return z;
			}
		}
	}
	
	/**
	 * Works like createMultiply except right's powers are subtracted, so m divided by s gives m
	 * s^-1 and m divided by m gives m^0.
	 */
	private static Scale createDivide(Scale left, Scale right)
	{
		{
			if ((left == null) || (right == null)) {
				if (left != null) {
					left.destroy();
				}
				if (right != null) {
					right.destroy();
				}
				return null;
			} else {
				Scale z = new Scale(left.dictionary_.size() + right.dictionary_.size());
				for (int k = 0; k < left.dictionary_.size(); k++) {
					ScaleRecord record = (ScaleRecord)left.recordArray_.getElement(k);
					z.dictionary_.add(record.name_);
					ScaleRecord zr1 = new ScaleRecord();
					zr1.name_ = record.name_;
					zr1.power_ = record.power_;
					z.recordArray_.setElement(k, zr1);
				}
				ScaleRecord zr;
				for (int k = 0; k < right.dictionary_.size(); k++) {
					ScaleRecord record = (ScaleRecord)right.recordArray_.getElement(k);
					int position = z.dictionary_.lookup(record.name_);
					if (position < 0) {
						position = z.dictionary_.size();
						z.dictionary_.add(record.name_);
						zr = new ScaleRecord();
						zr.name_ = record.name_;
						z.recordArray_.setElement(position, zr);
					} else {
						zr = (ScaleRecord)z.recordArray_.getElement(position);
					}
					zr.power_ -= record.power_;
				}
				left.destroy();
				right.destroy();
				return z;
			}
		}
	}
	
	/**
	 * After reduction every power must be even, so m^2 gives m while m alone gives null.
	 */
	private static Scale createSqrt(Scale z)
	{
		// 12 encodes the exponent 1/2
		return createPowerFromExponent(z, 12);
	}
	
	/**
	 * Checks a function argument's units by the number Trig.functionLookup returns for the node
	 * text, consuming z. Numbers 0 to 2 accept a dimensionless argument or a single degree unit,
	 * record which on node.isDegrees_, and return a dimensionless scale; numbers 3 to 5 turn a
	 * dimensionless argument into the degree scale; other numbers return a dimensionless argument.
	 * Every other case gives null.
	 */
	private static Scale createFunction(Node node, Scale z)
	{
		{
			if (z == null) {
				return null;
			}
			// Reducing first removes rad through its rad=1 reducer, so an argument in rad counts
			// as dimensionless.
			z = reduce(z);
			int functionNumber = Trig.functionLookup(node.getText());
			switch (functionNumber) {
				case 0:
				case 1:
				case 2:
					if (z.isDimensionless()) {
						node.isDegrees_ = false;
						return z;
					}
					if (isDegreeScale(z)) {
						node.isDegrees_ = true;
						z.destroy();
						return new Scale(0);
					}
					break;
				case 3:
				case 4:
				case 5:
					if (z.isDimensionless()) {
						z.destroy();
						return createDegreeScale();
					}
					break;
				default:
					if (z.isDimensionless()) {
						return z;
					}
			}
			z.destroy();
			return null;
		}
	}
	
	/**
	 * One entry with the single-character name 0xB0 and power 1, the form isDegreeScale tests for.
	 */
	private static Scale createDegreeScale()
	{
		{
			Scale z = new Scale(1);
			ScaleRecord record = new ScaleRecord();
			z.recordArray_.setElement(0, record);
			record.power_ = 1;
			record.name_ = StringUtils.charToString((char)0xB0);
			z.dictionary_.add(record.name_);
			return z;
		}
	}
	
	/**
	 * True only when exactly one entry has a non-zero power, that power is 1 and its name is the
	 * one character 0xB0; zero-power entries are ignored and z is not consumed.
	 */
	static boolean isDegreeScale(Scale z)
	{
		{
			ScaleRecord main = null;
			for (int k = 0; k < z.dictionary_.size(); k++) {
				ScaleRecord record = (ScaleRecord)z.recordArray_.getElement(k);
				if (record.power_ == 0) {
					continue;
				}
				if (main != null) {
					return false;
				}
				main = record;
			}
			if (main == null) {
				return false;
			}
			if (main.power_ != 1) {
				return false;
			}
			if (main.name_.length() != 1) {
				return false;
			}
			if (StringUtils.getChar(main.name_, 0) != 0xB0) {
				return false;
			}
			return true;
		}
	}
	
	/**
	 * In a unit expression the exponent must be a literal that getExponentFromTree can encode;
	 * otherwise z is destroyed and null returned.
	 */
	private static Scale createPowerFromScaleNode(Scale z, Node node)
	{
		{
			int i;
			
			{
				if (z == null) {
					return null;
				}
				i = getExponentFromTree(node);
				if (i == BAD_EXPONENT) {
					z.destroy();
					return null;
				}
				return createPowerFromExponent(z, i);
			}
		}
	}
	
	/**
	 * A literal exponent scales the unit powers. Any other exponent is accepted only when both
	 * base and exponent are dimensionless after reduction, and the result is then dimensionless.
	 */
	private static Scale createPowerFromNumericalNode(Scale z, Node node)
	{
		{
			int i;
			
			{
				if (z == null) {
					return null;
				}
				i = getExponentFromTree(node);
				if (i != BAD_EXPONENT) {
					return createPowerFromExponent(z, i);
				}
			}
			
			{
				// The base is reduced first so that units with dimensionless reducers, such as
				// rad, cancel before the test.
				z = reduce(z);
				if (!z.isDimensionless()) {
					z.destroy();
					return null;
				}
			}
			
			{
				Scale exponentScale = createFromNumericalExpression(node);
				if (exponentScale == null) {
					return null;
				}
				exponentScale = reduce(exponentScale);
				if (!exponentScale.isDimensionless()) {
					z.destroy();
					exponentScale.destroy();
					return null;
				}
				z.destroy();
				exponentScale.destroy();
				return new Scale(0);
			}
		}
	}
	
	/**
	 * Reducing before raising expands derived units so fractional powers can divide evenly: J/kg
	 * reduces to m^2 s^-2 plus zero-power leftovers, and the code 12 then gives m s^-1.
	 */
	private static Scale createPowerFromExponent(Scale z, int exponent)
	{
		{
			if (z == null) {
				return null;
			}
			if (exponent == BAD_EXPONENT) {
				z.destroy();
				return null;
			}
			z = reduce(z);
			return createPowerFromExponentX(z, exponent);
		}
	}
	
	/**
	 * Example: 23 splits into numerator 2 and denominator 3, while -3 stays -3 over 1. Every power
	 * times the numerator must be divisible by the denominator; all entries are checked before the
	 * copy is built, so a failure returns null with z destroyed and no partial result.
	 */
	private static Scale createPowerFromExponentX(Scale z, int exponent)
	{
		{
			int numerator, denominator;
			
			{
				// exponents of 10 or more encode a fraction: tens digit over units digit
				if ((exponent < 10) && (exponent > -10)) {
					numerator = exponent;
					denominator = 1;
				} else {
					numerator = exponent / 10;
					denominator = exponent - 10 * numerator;
					// Taking the absolute value keeps the denominator positive for negative codes,
					// as -12 gives -1 over 2.
					if (denominator < 0) {
						denominator = -denominator;
					}
				}
				for (int k = 0; k < z.dictionary_.size(); k++) {
					ScaleRecord record = (ScaleRecord)z.recordArray_.getElement(k);
					int v = record.power_;
					v = v * numerator;
					if ((v % denominator) != 0) {
						z.destroy();
						return null;
					}
				}
				Scale dup = new Scale(z.dictionary_.size());
				for (int k = 0; k < z.dictionary_.size(); k++) {
					ScaleRecord record = (ScaleRecord)z.recordArray_.getElement(k);
					dup.dictionary_.add(record.name_);
					ScaleRecord dupRecord = new ScaleRecord();
					dupRecord.name_ = record.name_;
					dupRecord.power_ = (record.power_ * numerator) / denominator;
					dup.recordArray_.setElement(k, dupRecord);
				}
				z.destroy();
				return dup;
			}
		}
	}
	
	/**
	 * Tests the pair by converting the exact value 1 from left to a clone of right; doConversion
	 * consumes left and the clone, and the result's validity decides whether right is returned or
	 * destroyed.
	 */
	private static Scale createFromCVU(Scale left, Scale right)
	{
		{
			if ((left == null) || (right == null)) {
				if (left != null) {
					left.destroy();
				}
				if (right != null) {
					right.destroy();
				}
				return null;
			}
			Value result;
			result = doConversion(Value.createExact(1.0), null, left, createClone(right));
			boolean valid = result.isValid();
			result.destroy();
			if (valid) {
				return right;
			} else {
				right.destroy();
				return null;
			}
		}
	}
	
	/**
	 * The bad-unit check uses the lower-cased text, so it rejects listed names in any case, while
	 * an accepted name keeps its original case.
	 */
	private static Scale createFromTextNode(Node node)
	{
		{
			String text = node.getText();
			String lc = StringUtils.getLowerCase(text);
			if (badUnitsDictionary_.lookup(lc) >= 0) {
				return null;
			} else {
				Scale z = new Scale(1);
				ScaleRecord record = new ScaleRecord();
				record.name_ = text;
				record.power_ = 1;
				z.dictionary_.add(record.name_);
				z.recordArray_.setElement(0, record);
				return z;
			}
		}
	}
	
	/**
	 * The defining scale is cloned so the caller can consume it without affecting the variable's
	 * own.
	 */
	private static Scale createFromVariableNode(Node node)
	{
		{
			VariableRecord record = VariableList.getCurrentVariableList().getRecord(node.getTrimString());
			if (record == null) {
				return null;
			}
			if (record.definition_ == null) {
				return null;
			} else {
				return createClone(record.definition_.getScale());
			}
		}
	}
	
	/**
	 * Encodes a literal exponent as an int: a digit gives itself, type 16 over a digit gives the
	 * negated digit, and type 18 over two digits gives tens and units, so 2/3 gives 23 and 1/2
	 * gives 12. Anything else gives BAD_EXPONENT.
	 */
	private static int getExponentFromTree(Node node)
	{
		{
			int exponent, digit, exponent2;
			
			switch (node.getType()) {
				case 5:
					exponent = getDigitFromNode(node);
					return (exponent >= 0) ? exponent : BAD_EXPONENT;
				case 16:
					if (node.getRightChild().getType() == 5) {
						digit = getDigitFromNode(node.getRightChild());
						return (digit >= 0) ? -digit : BAD_EXPONENT;
					}
					return BAD_EXPONENT;
				case 18:
					if ((node.getLeftChild().getType() != 5) || (node.getRightChild().getType() != 5)) {
						return BAD_EXPONENT;
					}
					digit = getDigitFromNode(node.getLeftChild());
					exponent2 = getDigitFromNode(node.getRightChild());
					// A zero in either place is rejected, which keeps the decoded denominator
					// non-zero for createPowerFromExponentX.
					if ((digit <= 0) || (exponent2 <= 0)) {
						return BAD_EXPONENT;
					}
					return digit * 10 + exponent2;
				default:
					return BAD_EXPONENT;
			}
		}
	}
	
	/**
	 * Returns 0 to 9 for single-character digit text and -1 for longer or non-digit text.
	 */
	private static int getDigitFromNode(Node node)
	{
		{
			String text = node.getText();
			if (text.length() > 1) {
				return -1;
			}
			int i = StringUtils.getChar(text, 0);
			if ((i >= '0') && (i <= '9')) {
				return i - '0';
			} else {
				return -1;
			}
		}
	}
	
	/**
	 * Creates new ScaleRecords so the copy can be destroyed on its own; the name strings are
	 * shared.
	 */
	private static Scale createClone(Scale z)
	{
		{
			if (z == null) {
				return null;
			}
			int size = z.dictionary_.size();
			Scale dup = new Scale(z.dictionary_.size());
			for (int k = 0; k < size; k++) {
				ScaleRecord record = (ScaleRecord)z.recordArray_.getElement(k);
				ScaleRecord dupRecord = new ScaleRecord();
				dupRecord.name_ = record.name_;
				dupRecord.power_ = record.power_;
				dup.dictionary_.add(dupRecord.name_);
				dup.recordArray_.setElement(k, dupRecord);
			}
			return dup;
		}
	}
	
	/**
	 * The argument only sizes the empty dictionary and record array; the scale starts with no
	 * entries, so new Scale(0) is the dimensionless scale.
	 */
	private Scale(int dimensioned)
	{
		dictionary_ = new Dictionary(dimensioned);
		recordArray_ = ObjectArray.getPlatformInstance(dimensioned);
	}
	
	/**
	 * Records are destroyed along with the array, so a ScaleRecord must belong to one Scale only;
	 * doConversion's temporary arrays borrow records and are released with a plain destroy.
	 */
	public void destroy()
	{
		if (dictionary_ != null) {
			dictionary_.destroy();
			recordArray_.destroyArrayAndAllElements();
		}
		super.destroy();
	}
	
	/**
	 * An empty scale, or one whose entries all have power 0, counts as dimensionless.
	 */
	boolean isDimensionless()
	{
		{
			for (int k = 0; k < dictionary_.size(); k++) {
				ScaleRecord record = (ScaleRecord)recordArray_.getElement(k);
				if (record.power_ != 0) {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Returns value rescaled from unit from to unit to, or an error Value when their dimensions
	 * cannot be lined up. from and to are destroyed on every path, and value is destroyed when an
	 * error is returned. When writer is non-null, the factors applied are appended to it.
	 */
	static Value doConversion(Value value, StringWriter writer, Scale from, Scale to)
	{
		{
			{
				// Dimensions that agree after reduction need no factor, so J to N m returns value
				// unchanged.
				Scale left = createClone(from);
				Scale right = createClone(to);
				if (isMatchX(left, right)) {
					from.destroy();
					to.destroy();
					return value;
				}
			}
			if (isSimpleTemperatureConversion(from, to)) {
				return doSimpleTemperatureConversion(value, writer, from, to);
			}
			// The normalized copies express both sides in converter base units; if they agree the
			// originals are used, otherwise one side is replaced by the other's normalized form
			// when that makes the dimensions match.
			Scale z1 = createNormalized(from);
			Scale z2 = createNormalized(to);
			if (isSame(z1, z2)) {
				z1.destroy();
				z2.destroy();
			} else {
				Scale left = createClone(from);
				Scale right = createClone(z2);
				if (isMatchX(left, right)) {
					from.destroy();
					from = z2;
					z1.destroy();
				} else {
					left = createClone(z1);
					right = createClone(to);
					if (isMatchX(left, right)) {
						to.destroy();
						to = z1;
						z2.destroy();
					} else {
						from.destroy();
						to.destroy();
						z1.destroy();
						z2.destroy();
						value.destroy();
						return Value.createError();
					}
				}
			}
			// Non-zero entries of each side are indexed by converter base name while keeping the
			// original records, so km and m both file under m.
			int fromSize = from.dictionary_.size();
			Dictionary fromDictionary = new Dictionary(fromSize);
			ObjectArray fromArray = ObjectArray.getPlatformInstance(fromSize);
			for (int k = 0; k < fromSize; k++) {
				ScaleRecord record = (ScaleRecord)from.recordArray_.getElement(k);
				if (record.power_ == 0) {
					continue;
				}
				ScaleRecord fromRecord = record;
				String fromName = fromRecord.name_;
				ScaleRecord toRecord = null;
				int i = converterDictionary_.lookup(fromRecord.name_);
				if (i >= 0) {
					ConverterRecord converterRecord = (ConverterRecord)converterArray_.getElement(i);
					fromName = converterRecord.baseName_;
				}
				fromArray.setElement(fromDictionary.size(), fromRecord);
				fromDictionary.add(fromName);
			}
			int toSize = to.dictionary_.size();
			Dictionary toDictionary = new Dictionary(toSize);
			ObjectArray toArray = ObjectArray.getPlatformInstance(toSize);
			for (int k = 0; k < toSize; k++) {
				ScaleRecord record = (ScaleRecord)to.recordArray_.getElement(k);
				if (record.power_ == 0) {
					continue;
				}
				ScaleRecord toRecord = record;
				String toName = toRecord.name_;
				int i = converterDictionary_.lookup(toRecord.name_);
				if (i >= 0) {
					ConverterRecord converterRecord = (ConverterRecord)converterArray_.getElement(i);
					toName = converterRecord.baseName_;
				}
				toArray.setElement(toDictionary.size(), toRecord);
				toDictionary.add(toName);
			}
			{
				// Each from entry is paired with the to entry of the same base; when the names
				// differ, value is multiplied by fromFactor^fromPower / toFactor^toPower. Example:
				// L to cm^3 gives (1E-3)^1 / (1E-2)^3 = 1000, and km to m gives 1000.
				for (int k = 0; k < fromDictionary.size(); k++) {
					int position = toDictionary.lookup(fromDictionary.getElement(k));
					ScaleRecord fz = (ScaleRecord)fromArray.getElement(k);
					ScaleRecord tz = (ScaleRecord)toArray.getElement(position);
					
					String fromName = fz.name_;
					int fromPower = fz.power_;
					String toName = tz.name_;
					int toPower = tz.power_;
					if (!StringUtils.compare(fromName, toName)) {
						Value fromMutiplier;
						Value toMutiplier;
						int fromLimit;
						int toLimit;
						int k1 = converterDictionary_.lookup(fromName);
						if (k1 >= 0) {
							ConverterRecord converterRecord = (ConverterRecord)converterArray_.getElement(k1);
							fromMutiplier = converterRecord.r_;
							fromLimit = converterRecord.power_;
						} else {
							// A unit without a converter uses factor 1 and power 1.
							fromMutiplier = Value.createExact(1.0);
							fromLimit = 1;
						}
						k1 = converterDictionary_.lookup(toName);
						if (k1 >= 0) {
							ConverterRecord converterRecord = (ConverterRecord)converterArray_.getElement(k1);
							toMutiplier = converterRecord.r_;
							toLimit = converterRecord.power_;
						} else {
							toMutiplier = Value.createExact(1.0);
							toLimit = 1;
						}
						value = Value.createMultiply(value, Value.createDivide(Value.createPower(fromMutiplier, Value.createExact(fromPower)), Value.createPower(toMutiplier, Value.createExact(toPower))));
						if (writer != null) {
							// Equal converter powers cancel; otherwise the other name gets the
							// converter power appended, so L against cm is written with cm^3].
							if (fromLimit == toLimit) {
								fromLimit = 1;
								toLimit = 1;
							}
							if (fromLimit > 1) {
								toName = toName + "^" + fromLimit + "]";
							}
							if (toLimit > 1) {
								fromName = fromName + "^" + toLimit + "]";
							}
							// limit is the common power taken out of the written factor: km^2 to
							// m^2 gives limit 2, a written factor of 1000 over [m/km] and a
							// trailing ^2]. A negative from power swaps the two names in the
							// written unit.
							int limit;
							if (fromPower > 0) {
								limit = fromPower / toLimit;
							} else {
								limit = -(toPower / fromLimit);
								String s = fromName;
								fromName = toName;
								toName = s;
							}
							Value v = Value.createDivide(Value.createPower(fromMutiplier, Value.createExact(fromPower / limit)), Value.createPower(toMutiplier, Value.createExact(toPower / limit)));
							writer.append("(" + v.getString() + " [" + toName + "/" + fromName + "])");
							v.destroy();
							if (limit > 1) {
								writer.append("^" + limit + "]");
							}
						}
					}
				}
			}
			// These arrays only borrow records still owned by from and to, so they are released
			// with destroy and the records go with from and to.
			fromArray.destroy();
			toArray.destroy();
			fromDictionary.destroy();
			toDictionary.destroy();
			from.destroy();
			to.destroy();
			return value;
		}
	}
	
	/**
	 * Returns the only non-zero entry, or null when there is none or more than one.
	 */
	private static ScaleRecord getSimpleScaleRecord(Scale z)
	{
		{
			ScaleRecord result = null;
			for (int k = 0; k < z.dictionary_.size(); k++) {
				ScaleRecord record = (ScaleRecord)z.recordArray_.getElement(k);
				if (record.power_ != 0) {
					if (result != null) {
						return null;
					}
					result = record;
				}
			}
			return result;
		}
	}
	
	/**
	 * True when each side is a single non-zero unit listed in the temperature table.
	 */
	private static boolean isSimpleTemperatureConversion(Scale from, Scale to)
	{
		{
			ScaleRecord fz = getSimpleScaleRecord(from);
			if (fz == null) {
				return false;
			}
			String fromName = fz.name_;
			int fromLast = temperaturesDictionary_.lookup(fromName);
			if (fromLast < 0) {
				return false;
			}
			fz = getSimpleScaleRecord(to);
			if (fz == null) {
				return false;
			}
			String toName = fz.name_;
			fromLast = temperaturesDictionary_.lookup(toName);
			if (fromLast < 0) {
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Works from the last character of each unit name: a source ending in F is first scaled by
	 * 5/9, a target ending in F by 9/5, and then an offset chosen by the pair is added. Example:
	 * 100 from C to F becomes 180 and then 212; 373 from K to C becomes 100. from and to are
	 * destroyed.
	 */
	private static Value doSimpleTemperatureConversion(Value value, StringWriter writer, Scale from, Scale to)
	{
		{
			{
				ScaleRecord fz = getSimpleScaleRecord(from);
				String fromName = fz.name_;
				int fromLast = StringUtils.getChar(fromName, fromName.length() - 1);
				fz = getSimpleScaleRecord(to);
				String toName = fz.name_;
				int toLast = StringUtils.getChar(toName, toName.length() - 1);
				if (fromLast == 'F') {
					value = Value.createMultiply(value, Value.createExact(0.55555555556));
					if (writer != null) {
						writer.append("([5/9] [" + toName + "/" + fromName + "])");
					}
				}
				if (toLast == 'F') {
					value = Value.createMultiply(value, Value.createExact(1.8));
					if (writer != null) {
						writer.append("([9/5] [" + toName + "/" + fromName + "])");
					}
				}
				double d = 0.0;
				if ((fromLast == 'C') && (toLast == 'K')) {
					d = 273;
				}
				if ((fromLast == 'K') && (toLast == 'C')) {
					d = -273;
				}
				if ((fromLast == 'C') && (toLast == 'F')) {
					d = 32;
				}
				if ((fromLast == 'F') && (toLast == 'C')) {
					d = -17.77777778;
				}
				if ((fromLast == 'K') && (toLast == 'F')) {
					d = -459.4;
				}
				if ((fromLast == 'F') && (toLast == 'K')) {
					d = 255.22222222;
				}
				Value v = Value.createExact(d);
				// A '+' is written only before positive offsets; a zero offset is still written.
				if (writer != null) {
					if (d > 0) {
						writer.appendChar('+');
					}
					writer.append(v.getString());
				}
				Value result = Value.createAdd(value, v);
				from.destroy();
				to.destroy();
				return result;
			}
		}
	}
	
	/**
	 * Writes positive powers first, then '/' and the negative powers, all inside brackets when any
	 * power is negative; zero powers are left out and powers above 1 are written as ^n]. Example:
	 * kg m^2 s^-2 gives [kg m^2]/s^2]].
	 */
	String getString()
	{
		{
			boolean negatives = false;
			StringWriter writer;
			
			{
				for (int k = 0; k < dictionary_.size(); k++) {
					ScaleRecord record = (ScaleRecord)recordArray_.getElement(k);
					if (record.power_ < 0) {
						negatives = true;
						break;
					}
				}
			}
			
			{
				writer = StringWriter.getPlatformInstance();
				if (negatives) {
					writer.appendChar('[');
				}
				boolean firstPrinted = true;
				for (int k = 0; k < dictionary_.size(); k++) {
					ScaleRecord record = (ScaleRecord)recordArray_.getElement(k);
					if (record.power_ > 0) {
						if (!firstPrinted) {
							writer.appendSpace();
						}
						writer.append(record.name_);
						if (record.power_ > 1) {
							writer.appendChar('^');
							writer.append(StringUtils.convertToString(record.power_));
							writer.appendChar(']');
						}
						firstPrinted = false;
					}
				}
			}
			
			if (negatives) {
				boolean firstPrinted = true;
				writer.appendChar('/');
				for (int k = 0; k < dictionary_.size(); k++) {
					ScaleRecord record = (ScaleRecord)recordArray_.getElement(k);
					if (record.power_ < 0) {
						if (!firstPrinted) {
							writer.appendSpace();
						}
						writer.append(record.name_);
						if (record.power_ < -1) {
							writer.appendChar('^');
							writer.append(StringUtils.convertToString(-record.power_));
							writer.appendChar(']');
						}
						firstPrinted = false;
					}
				}
				writer.appendChar(']');
			}
			String result = writer.getString();
			writer.destroy();
			return result;
		}
	}
	
}
