/*
 * Turns one figure into ODT drawing markup that sits inline in a text paragraph. The constructor
 * derives scale_ from a style font size and opens four elements in w_: a paragraph, an as-char
 * frame, a text box and an inner paragraph. addShape and addLabel each append one shape or label
 * frame into that inner paragraph, and getContent closes the four elements and returns the string.
 * Figure coordinates are thousandths of the frame's width and height, converted to inches with the
 * same scale_ everywhere. Maker.init must have run first, since every quoted attribute uses
 * mkrQQ_.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.figure.FigureMath;
import com.lanvetix.q.paint.StyleManager;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

/**
   Converts figures to extended ODT format.
   The scaling used throughout assumes that the width of the figure will
	become 3.5 inches, and the height 2.163 inches, if the scaling factor is 1.
*/
class FigureMaker extends Maker
{
	/**
	 * Inches per figure x unit at scale 1: a full-width coordinate of 1000 gives 1000 × 0.0035 =
	 * 3.5 in, matching WIDTH.
	 */
	private static final float X_CONVERSION_FACTOR = 0.0035f;
	/**
	 * Inches per figure y unit: 1000 × 0.00216 = 2.16 in, close to HEIGHT.
	 */
	private static final float Y_CONVERSION_FACTOR = 0.00216f;
	private static final float ANGLE_CONVERSION_FACTOR = 0.006283f;
		// 1 / 1000 of a circle in radians

	private static final float WIDTH = 3.5f;
	private static final float HEIGHT = 2.163f;
		// overall size in inches at 100% figure scale

	private StringWriter w_;

	/**
	 * Factor that multiplies every inch value written: the frame size, shape geometry and label
	 * positions alike.
	 */
	float scale_;

	FigureMaker()
	{
		// Font size for code 4 divided by 10: a size of 12 gives 1.2, so the frame becomes 4.2 in
		// by about 2.6 in.
		scale_ =
			(float) StyleManager.getInstance().getFontSize(4) / 10;

		// Both strings already carry their own quote marks, so they go straight after svg:width=
		// and svg:height= below.
		String width =
			new StringBuffer().append(mkrQQ_).append(StringUtils.convertToString(scale_ * WIDTH)).
				append("in").append(mkrQQ_).toString();
		String height =
			new StringBuffer().append(mkrQQ_).append(StringUtils.convertToString(scale_ * HEIGHT)).
				append("in").append(mkrQQ_).toString();
		// These elements stay open across all addShape and addLabel calls; the inner Standard
		// paragraph is where shapes and labels are anchored.
		w_ = StringWriter.getPlatformInstance();
		w_.append(
			new StringBuffer().append("<text:p text:style-name=").append(mkrQQ_).
				append("Standard").append(mkrQQ_).
				append("><draw:frame draw:style-name=").append(mkrQQ_).
				append("EquatorFigureFrame").append(mkrQQ_).
				append(" text:anchor-type=").append(mkrQQ_).
				append("as-char").append(mkrQQ_).
				append(" svg:width=").append(width).
				append(" svg:height=").append(height).
				append("><draw:text-box><text:p text:style-name=").append(mkrQQ_).
				append("Standard").append(mkrQQ_).
				append(">").toString());
	}

	/**
	 * Appends one element for shape code shape, centered at figure point (x, y), width by height
	 * figure units, rotated by angle thousandths of a circle. Codes 2, 4 and 5 become lines, 6, 8
	 * and 9 ellipses, 7 a rectangle, and 1, 3 and 10 to 13 custom shapes with their own enhanced
	 * geometry.
	 */
	void addShape(int shape, int x, int y, int width, int height, int angle)
	{
		// A zero width emits nothing, whatever the shape code.
		if (width == 0)
		{
			return;
		}

		// a flat arc is drawn as a line
		if (shape == 3 && height == 0)
		{
			shape = 2;
		}

		// After the arc conversion only shape 2 may be flat: any other zero-height shape,
		// including the arrow codes 4 and 5, emits nothing.
		if (shape != 2 && height == 0)
		{
			return;
		}

		// At scale 1, x = 500 gives 1.75 in and width = 200 gives 0.7 in, so a line built below
		// runs from -0.35in to 0.35in.
		float xReal = scale_ * X_CONVERSION_FACTOR * x;
		float yReal = scale_ * Y_CONVERSION_FACTOR * y;
		float widthReal = scale_ * X_CONVERSION_FACTOR * width;
		float heightReal = scale_ * Y_CONVERSION_FACTOR * height;
		// An angle of 250 gives about 1.571 radians; angleString carries the negated value, so
		// rotate receives -1.571.
		float angleReal = ANGLE_CONVERSION_FACTOR * angle;

		String widthRealString = new StringBuffer().append(StringUtils.convertToString(widthReal)).append("in").toString();
		String heightRealString = new StringBuffer().append(StringUtils.convertToString(heightReal)).append("in").toString();

		String widthHalfRealString = new StringBuffer().append(StringUtils.convertToString(widthReal / 2)).append("in").toString();
		String heightHalfRealString = new StringBuffer().append(StringUtils.convertToString(heightReal / 2)).append("in").toString();

		String widthHalfRealNegString = new StringBuffer().append("-").append(widthHalfRealString).toString();
		String heightHalfRealNegString = new StringBuffer().append("-").append(heightHalfRealString).toString();

		String xString = new StringBuffer().append(StringUtils.convertToString(xReal)).append("in").toString();
		String yString = new StringBuffer().append(StringUtils.convertToString(yReal)).append("in").toString();
		String angleString = StringUtils.convertToString(-angleReal);

		String zeroString = "0";

		w_.append("<draw:");

		switch (shape)
		{
			case 1:
			case 3:
			case 10:
			case 11:
			case 12:
			case 13:
			{
				w_.append("custom-shape");
				break;
			}
			case 2:
			case 4:
			case 5:
			{
				w_.append("line");
				break;
			}
			case 6:
			case 8:
			case 9:
			{
				w_.append("ellipse");
				break;
			}
			case 7:
			{
				w_.append("rect");
				break;
			}
		}

		// The style name gets a suffix from the next switch: Custom for custom shapes, Arrow for
		// 4, DoubleArrow for 5, Fill for ellipse code 8 and Draw for 2, 6, 7 and 9; its closing
		// quote is written after the switch.
		w_.append(new StringBuffer().append(" text:anchor-type=")
			.append(mkrQQ_).append("paragraph").append(mkrQQ_)
			.append(" draw:style-name=").append(mkrQQ_).append("EquatorFigure").toString());

		switch (shape)
		{
			case 1:
			case 3:
			case 10:
			case 11:
			case 12:
			case 13:
			{
				w_.append("Custom");
				break;
			}
			case 4:
			{
				w_.append("Arrow");
				break;
			}
			case 5:
			{
				w_.append("DoubleArrow");
				break;
			}
			case 8:
			{
				w_.append("Fill");
				break;
			}
			default:
			{
				w_.append("Draw");
				break;
			}
		}

		w_.append(mkrQQ_);

		// Geometry is centered on the origin: lines lie along y = 0 from minus to plus half the
		// width and ignore height, so their direction comes only from angle, while boxed shapes
		// span width by height starting at minus half of each; the translate below therefore puts
		// the shape's center at (x, y).
		switch (shape)
		{
			case 2:
			case 4:
			case 5:
			{
				w_.append(new StringBuffer().append(" svg:x1=")
					.append(mkrQQ_).append(widthHalfRealNegString).append(mkrQQ_)
					.append(" svg:y1=")
					.append(mkrQQ_).append(zeroString).append(mkrQQ_)
					.append(" svg:x2=")
					.append(mkrQQ_).append(widthHalfRealString).append(mkrQQ_)
					.append(" svg:y2=")
					.append(mkrQQ_).append(zeroString).append(mkrQQ_)
					.toString());
				break;
			}
			case 1:
			case 3:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			{
				w_.append(new StringBuffer().append(" svg:x=")
					.append(mkrQQ_).append(widthHalfRealNegString).append(mkrQQ_)
					.append(" svg:y=")
					.append(mkrQQ_).append(heightHalfRealNegString).append(mkrQQ_)
					.append(" svg:width=")
					.append(mkrQQ_).append(widthRealString).append(mkrQQ_)
					.append(" svg:height=")
					.append(mkrQQ_).append(heightRealString).append(mkrQQ_)
					.toString());
				break;
			}
		}

		w_.append(new StringBuffer().append(" draw:transform=")
			.append(mkrQQ_).toString());

		// A zero angle omits rotate entirely; translate is always written and closes the quoted
		// transform value.
		if (angleReal != 0)
		{
			w_.append(new StringBuffer()
				.append("rotate (").append(angleString).append(") ").toString());
		}

		w_.append(new StringBuffer()
			.append("translate (").append(xString).append(" ").append(yString).append(")")
			.append(mkrQQ_).toString());

		switch (shape)
		{
			// Fixed 300 by 300 viewBox, so the drawing is stretched to the width by height box: an
			// ellipse centered at (150, 50) swept from 0 to 360, N ending that subpath, then moves
			// and lines for the remaining strokes.
			case 1:
			{
				// stick figure
				w_.append(new StringBuffer().append("><draw:enhanced-geometry")
					.append(" svg:viewBox=").append(mkrQQ_).append("0 0 300 300").append(mkrQQ_)
					.append(" draw:enhanced-path=").append(mkrQQ_)
					.append("U150 50 50 50 0 360")
					.append(" N M100 150 L200 150")
					.append(" M150 100 L150 200 L100 300")
					.append(" M150 200 L200 300").append(mkrQQ_)
					.append(" /></draw:custom-shape>").toString());
				break;
			}

			// Arc whose apex touches the top edge of the box and whose ends reach its bottom
			// corners. The viewBox is 2000 units wide and k = 2000·h/w high, so both axes use
			// 2000/w units per inch; a circle centered at (0, l) with radius m = l + k/2 passes
			// through the apex (0, −k/2) and, because 1000² = 4·l·(k/2), through (±1000, k/2).
			case 3:
			{
				// arc
				float k = 2000.0f * heightReal / widthReal;
				// Example: w = 2 in and h = 1 in give k = 1000, halfK = 500, l = 500 and m = 1000,
				// a viewBox of -1000 -500 2000 1000 and a circle of radius 1000 about (0, 500).
				float halfK = k / 2;
				float l = 250.0f * widthReal / heightReal;
				float m = l + halfK;
				// The arc sweeps symmetrically from 90 − pAngle to 90 + pAngle, pAngle coming from
				// FigureMath.getAngle of the center's distance l − halfK from the chord and the
				// half chord 1000.
				float pAngle = FigureMath.getAngle(l - halfK, 1000.0f);

				// The int casts truncate toward zero, so the path holds whole units only.
				String kString = StringUtils.convertToString((int) k);
				String halfKString = StringUtils.convertToString((int) halfK);
				String lString = StringUtils.convertToString((int) l);
				String mString = StringUtils.convertToString((int) m);
				String firstAngleString = StringUtils.convertToString(90 - (int) pAngle);
				String lastAngleString = StringUtils.convertToString(90 + (int) pAngle);

				w_.append(new StringBuffer().append("><draw:enhanced-geometry")
					.append(" svg:viewBox=").append(mkrQQ_).append("-1000 -").append(halfKString).append(" 2000 ").append(kString).
						append(mkrQQ_)
					.append(" draw:enhanced-path=").append(mkrQQ_)
					.append("U0 ").append(lString)
					.append(" ").append(mString)
					.append(" ").append(mString)
					.append(" ").append(firstAngleString)
					.append(" ").append(lastAngleString)
					.append(" N").append(mkrQQ_)
					.append(" /></draw:custom-shape>").toString());
				break;
			}

			case 10:
			{
				// two full-height bars with leads
				float widthSquared = 2.0f * widthReal;
				// Two bars with leads in a viewBox of 4000 units per inch on both axes,
				// widthSquared holding 2·widthReal: each lead runs at mid height from an outer
				// edge to its bar, each bar spans the full height, and the bars sit 1000·h units
				// either side of the horizontal center.
				float left = 1000.0f * (widthSquared - heightReal);
				float right = 1000.0f * (widthSquared + heightReal);
				// Example: w = 1 and h = 0.5 give a 4000 by 2000 viewBox, center 1000 and bars at
				// x = 1500 and 2500.
				float viewWidth = 2000.0f * widthSquared;
				float viewHeight = 4000.0f * heightReal;
				float center = 2000.0f * heightReal;
				String leftString = StringUtils.convertToString((int) left);
				String rightString = StringUtils.convertToString((int) right);
				String widthString = StringUtils.convertToString((int) viewWidth);
				String heightString = StringUtils.convertToString((int) viewHeight);
				String centerString = StringUtils.convertToString((int) center);

				w_.append(new StringBuffer().append("><draw:enhanced-geometry")
					.append(" svg:viewBox=").append(mkrQQ_).append("0 0 ").
						append(widthString).append(" ").append(heightString).append(mkrQQ_)
					.append(" draw:enhanced-path=").append(mkrQQ_)
					.append("M0 ").append(centerString)
					.append("L").append(leftString).append(" ").append(centerString)
					.append("L").append(leftString).append(" 0")
					.append("L").append(leftString).append(" ").append(heightString)
					.append("M").append(widthString).append(" ").append(centerString)
					.append("L").append(rightString).append(" ").append(centerString)
					.append("L").append(rightString).append(" 0")
					.append("L").append(rightString).append(" ").append(heightString).append(mkrQQ_)
					.append(" /></draw:custom-shape>").toString());
				break;
			}

			case 11:
			{
				// a long and a short bar with leads
				float heightForSquare = 0.7f * heightReal;
				// Same layout and scale as shape 10, but the bars sit 700·h units from the center
				// and the right one spans only topY = 800·h to bottomY = 3200·h; w = 1 and h = 0.5
				// put the bars at 1650 and 2350 and the short bar from 400 to 1600.
				float left = 1000.0f * (2.0f * widthReal - heightForSquare);
				float right = 1000.0f * (2.0f * widthReal + heightForSquare);
				float viewWidth = 4000.0f * widthReal;
				float viewHeight = (int) (1000.0f * (4.0f * heightReal));
				float topY = 800.0f * heightReal;
				float midY = 2000.0f * heightReal;
				float bottomY = (int) (1000.0f * (3.2f * heightReal));
				String leftString = StringUtils.convertToString((int) left);
				String rightString = StringUtils.convertToString((int) right);
				String widthString = StringUtils.convertToString((int) viewWidth);
				String heightString = StringUtils.convertToString((int) viewHeight);
				String topYString = StringUtils.convertToString((int) topY);
				String midYString = StringUtils.convertToString((int) midY);
				String bottomYString = StringUtils.convertToString((int) bottomY);

				w_.append(new StringBuffer().append("><draw:enhanced-geometry")
					.append(" svg:viewBox=").append(mkrQQ_).append("0 0 ").
						append(widthString).append(" ").append(heightString).append(mkrQQ_)
					.append(" draw:enhanced-path=").append(mkrQQ_)
					.append("M0 ").append(midYString)
					.append("L").append(leftString).append(" ").append(midYString)
					.append("L").append(leftString).append(" 0")
					.append("L").append(leftString).append(" ").append(heightString)
					.append("M").append(widthString).append(" ").append(midYString)
					.append("L").append(rightString).append(" ").append(midYString)
					.append("L").append(rightString).append(" ").append(topYString)
					.append("L").append(rightString).append(" ").append(bottomYString)
					.append(mkrQQ_)
					.append(" /></draw:custom-shape>").toString());
				break;
			}

			case 12:
			{
				// zigzag
				float amplitude = 0.29f * heightReal;
				// Zigzag at 1000 units per inch: mid-height leads from each edge reach a centered
				// pattern patternWidth wide, the FigureMath.min of 4.1·h and 0.7·w; amplitude only
				// sets how many leaps fit.
				float patternWidth = FigureMath.min(4.1f * heightReal, 0.7f * widthReal);
				// Rounds the quotient down to an even number and adds one, so the count is always
				// odd: 9.3 gives 9 and 10.2 gives 11.
				int leapCount = 2 * ((int) (patternWidth / amplitude) / 2) + 1;
				float lambda = patternWidth / leapCount;
				// initialX and the gap after finalX are equal, which centers the pattern.
				float initialX = (widthReal - patternWidth) * 1000.0f / 2;
				float finalX = widthReal * 1000.0f - initialX;
				float widthM = widthReal * 1000.0f;
				float lambdaM = lambda * 1000.0f;
				float halfHeightM = heightReal * 1000.0f / 2;
				float heightM = heightReal * 1000.0f;

				String initialXString = StringUtils.convertToString((int) initialX);
				String finalXString = StringUtils.convertToString((int) finalX);
				String widthMString = StringUtils.convertToString((int) widthM);
				String halfHeightMString = StringUtils.convertToString((int) halfHeightM);
				String heightMString = StringUtils.convertToString((int) heightM);

				w_.append(new StringBuffer().append("><draw:enhanced-geometry")
					.append(" svg:viewBox=").append(mkrQQ_).append("0 0 ").
						append(widthMString).append(" ").append(heightMString).append(mkrQQ_)
					.append(" draw:enhanced-path=").append(mkrQQ_)
					.append("M0 ").append(halfHeightMString)
					.append("L").append(initialXString).append(" ").append(halfHeightMString).toString());

				// Vertices fall mid-step in each lambda-wide step, alternating between the top
				// edge 0 and the bottom edge heightM and starting at the top; with an odd count
				// the first and last both touch the top, the last at finalX − lambdaM/2.
				float xM = initialX + lambdaM / 2;
				boolean upMoving = true;

				for (int i = 0; i < leapCount; i++)
				{
					String xMString = StringUtils.convertToString((int) xM);

					w_.append(new StringBuffer().append("L").append(xMString).append(" ").toString());

					if (upMoving)
					{
						w_.append("0");
					}
					else
					{
						w_.append(heightMString);
					}

					upMoving = !upMoving;

					xM += lambdaM;
				}

				// Lead back to mid height at finalX, then on to the right edge, closing the path
				// value and the custom shape.
				w_.append(new StringBuffer().append("L").append(finalXString).append(" ").append(halfHeightMString).toString());
				w_.append(new StringBuffer().append("L").append(widthMString).append(" ").append(halfHeightMString)
					.append(mkrQQ_).append(" /></draw:custom-shape>").toString());
				break;
			}

			case 13:
			{
				// spring
				float amplitude = 0.29f * heightReal;
				float patternWidth = FigureMath.min(4.1f * heightReal, 0.7f * widthReal);
				int leapCount = 2 * ((int) (patternWidth / amplitude) / 2) + 1;
				float lambda = patternWidth / leapCount;
				// Same layout as the zigzag but at 10000 units per inch, so the int truncation in
				// springSeg loses less; each straight zigzag step becomes one arc.
				float initialX = (widthReal - patternWidth) * 10000.0f / 2;
				float finalX = widthReal * 10000.0f - initialX;
				float widthM = widthReal * 10000.0f;
				float lambdaM = lambda * 10000.0f;
				float halfHeightM = heightReal * 10000.0f / 2;
				float heightM = heightReal * 10000.0f;

				String initialXString = StringUtils.convertToString((int) initialX);
				String finalXString = StringUtils.convertToString((int) finalX);
				String widthMString = StringUtils.convertToString((int) widthM);
				String halfHeightMString = StringUtils.convertToString((int) halfHeightM);
				String heightMString = StringUtils.convertToString((int) heightM);

				w_.append(new StringBuffer().append("><draw:enhanced-geometry")
					.append(" svg:viewBox=").append(mkrQQ_).append("0 0 ").
						append(widthMString).append(" ").append(heightMString).append(mkrQQ_)
					.append(" draw:enhanced-path=").append(mkrQQ_)
					.append("M0 ").append(halfHeightMString)
					.append("L").append(initialXString).append(" ").append(halfHeightMString).toString());

				// The previous point starts at the left lead's end, so the first arc begins where
				// that lead stops.
				float prevXM = initialX;
				float prevYM = halfHeightM;
				float xM = initialX + lambdaM / 2;
				boolean upMoving = true;

				for (int i = 0; i < leapCount; i++)
				{
					float yM;

					if (upMoving)
					{
						yM = 0;
					}
					else
					{
						yM = heightM;
					}

					upMoving = !upMoving;

					springSeg(prevXM, prevYM, xM, yM);

					prevXM = xM;
					prevYM = yM;
					xM += lambdaM;
				}

				// One more arc from the last vertex back to mid height at finalX, making leapCount
				// + 1 arcs in all.
				springSeg(prevXM, prevYM, finalX, halfHeightM);

				// Each arc ends with N, so the right lead first moves to finalX before drawing its
				// line.
				w_.append(new StringBuffer().append("M").append(finalXString).append(" ").append(halfHeightMString)
					.append("L").append(widthMString).append(" ").append(halfHeightMString)
					.append(mkrQQ_).append(" /></draw:custom-shape>").toString());
				break;
			}

			// Lines, ellipses and rectangles need no geometry and close themselves.
			default:
			{
				w_.append(" />");
				break;
			}
		}
	}

	/**
	 * Appends one U arc for the segment from (x1M, y1M) to (x2M, y2M), with radius 0.56 and center
	 * offset 0.31 of the segment length: a length of 1000 gives radius 560 and offset 310.
	 */
	private void springSeg(float x1M, float y1M, float x2M, float y2M)
	{
		float xD = x2M - x1M;
		float yD = y2M - y1M;

		float length = FigureMath.getDistance(xD, yD);
		float radius = length * 0.56f;
		float coilingHeight = length * 0.31f;

		// The arc spans baseAngle − 63 to baseAngle + 63, with baseAngle = 450 − alfa and alfa
		// from FigureMath.getAngle of the segment's direction.
		float alfa = FigureMath.getAngle(xD, yD);
		float baseAngle = 450.0f - alfa;
		float halfDeltaAngle = 63.0f;

		// The center is the midpoint moved coilingHeight along (−yD, xD)/length, a unit normal
		// when length is the Euclidean length; a segment running along +x moves it toward +y.
		float cXM = (x1M + x2M) / 2.0f - coilingHeight * yD / length;
		float cYM = (y1M + y2M) / 2.0f + coilingHeight * xD / length;

		String cXMString = StringUtils.convertToString((int) cXM);
		String cYMString = StringUtils.convertToString((int) cYM);
		String radiusMString = StringUtils.convertToString((int) radius);
		String baseAngleStringLeftArc = StringUtils.convertToString((int) (baseAngle - halfDeltaAngle));
		String baseAngleStringRightArc = StringUtils.convertToString((int) (baseAngle + halfDeltaAngle));

		// Written with no leading space and ended by N, which ends the subpath in the enhanced
		// path.
		w_.append(new StringBuffer()
			.append("U").append(cXMString).append(" ").append(cYMString).append(" ")
				.append(radiusMString).append(" ").append(radiusMString).append(" ")
				.append(baseAngleStringLeftArc).append(" ").append(baseAngleStringRightArc)
				.append("N").toString());
	}

	/**
	 * Appends one label frame whose top-left corner is the label center (labelX, labelY) minus
	 * half its width and height, in the same figure units as addShape; math labels become an
	 * embedded object frame, others a text box.
	 */
	void addLabel(Field label, int labelX, int labelY, int width, int height)
	{
		// Example at scale 1: labelX = 500 and width = 100 give (500 − 50) × 0.0035 = 1.575 in.
		float labelXReal = scale_ * X_CONVERSION_FACTOR * (labelX - width / 2.0f);
		float labelYReal = scale_ * Y_CONVERSION_FACTOR * (labelY - height / 2.0f);

		String labelXString = new StringBuffer().append(StringUtils.convertToString(labelXReal)).append("in").toString();
		String labelYString = new StringBuffer().append(StringUtils.convertToString(labelYReal)).append("in").toString();

		if (label.containsMath())
		{
			// Passes font code 4, the same code whose size sets scale_, and the frame links to the
			// returned name as a relative ./ path.
			String objectName = label.createMathObject(label.toMathContent(), 4);

			w_.append(new StringBuffer().append("<draw:frame draw:style-name=").append(mkrQQ_).append("EquatorFigureLabel").
				append(mkrQQ_).append(" draw:name=").append(mkrQQ_).append(objectName).append(mkrQQ_).append(" text:anchor-type=").
				append(mkrQQ_).append("paragraph").append(mkrQQ_).append(" svg:x=").append(mkrQQ_).append(labelXString).append(mkrQQ_).
				append(" svg:y=").append(mkrQQ_).append(labelYString).append(mkrQQ_).append(">").toString());

			w_.append(new StringBuffer().append("<draw:object xlink:href=").append(mkrQQ_).append("./").append(objectName).
				append(mkrQQ_).append(" xlink:type=").append(mkrQQ_).append("simple").append(mkrQQ_).
				append(" xlink:show=").append(mkrQQ_).append("embed").append(mkrQQ_).
				append(" xlink:actuate=").append(mkrQQ_).append("onLoad").append(mkrQQ_).append(" />").toString());

			w_.append("</draw:frame>");
		}
		else
		{
			// The text goes in exactly as toTextContent returns it, so it must already be valid
			// paragraph markup; fo:min-width keeps the box at least 0.2 in wide.
			String content = label.toTextContent();

			w_.append(new StringBuffer().append("<draw:frame draw:style-name=").append(mkrQQ_).append("EquatorFigureLabel").
				append(mkrQQ_).append(" text:anchor-type=").append(mkrQQ_).append("paragraph").append(mkrQQ_).
				append(" svg:x=").append(mkrQQ_).append(labelXString).append(mkrQQ_).append(" svg:y=").append(mkrQQ_).
				append(labelYString).append(mkrQQ_).append(" fo:min-width=").append(mkrQQ_).append("0.2in").append(mkrQQ_).
				append("><draw:text-box><text:p text:style-name=").append(mkrQQ_).append("EquatorFigureText").append(mkrQQ_).
				append(">").toString());

			w_.append(content);
			w_.append("</text:p></draw:text-box></draw:frame>");
		}
	}

	/**
	 * Closes, in reverse order, the inner paragraph, text box, frame and outer paragraph opened by
	 * the constructor; each call appends these tags again, so it belongs after the last addShape
	 * or addLabel.
	 */
	String getContent()
	{
		w_.append("</text:p></draw:text-box></draw:frame></text:p>");

		return w_.getString();
	}
}
