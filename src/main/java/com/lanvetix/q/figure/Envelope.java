/*
 * Selection box around one shape or around all selected shapes, with grab handles laid out by an
 * envelope style, and the mouse logic that turns press, drag and release into a new position, size
 * or angle. The constructor fits the box to a single shape, or to the axis-aligned bounds of every
 * selected shape. paint1 and paint2 draw the box, its handles and, for large general boxes, a
 * rotation knob. doMouseDown snapshots the box and picks a drag mode by hit-testing, doMouseDrag
 * rebuilds the box from that snapshot for each pointer position, and doMouseUp drops the snapshot.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class Envelope extends Location 
{
	/**
	 * Handle layouts; a single-shape envelope takes its value from the shape's getEnvelopeStyle,
	 * and a composite one is always RECTANGLE or GENERAL.
	 */
	static final int STYLE_RIGID     = 0;
	static final int STYLE_LINE      = 1;	
	static final int STYLE_CURVE     = 2;
	static final int STYLE_SQUARE    = 3;
	static final int STYLE_RECTANGLE = 4;	
	static final int STYLE_GENERAL   = 5;	

	/**
	 * Drag modes chosen in doMouseDown; each handle mode names the handle by its sign pair in the
	 * envelope's unit frame, e.g. NORTH_WEST is (-1, -1).
	 */
	private static final int MODE_INACTIVE              = 0;
	private static final int MODE_BODY                  = 1;	
	private static final int MODE_LINE_WEST             = 2;
	private static final int MODE_LINE_EAST             = 3;	
	private static final int MODE_CURVE_SOUTH_WEST      = 4;
	private static final int MODE_CURVE_SOUTH_EAST      = 5;	
	private static final int MODE_CURVE_NORTH_          = 6;		
	private static final int MODE_SQUARE_NORTH_WEST     = 7;
	private static final int MODE_SQUARE_NORTH_EAST     = 8;
	private static final int MODE_SQUARE_SOUTH_EAST     = 9;
	private static final int MODE_SQUARE_SOUTH_WEST     = 10;
	private static final int MODE_RECTANGLE_NORTH_WEST  = 11;
	private static final int MODE_RECTANGLE_NORTH_EAST  = 12;
	private static final int MODE_RECTANGLE_SOUTH_EAST  = 13;
	private static final int MODE_RECTANGLE_SOUTH_WEST  = 14;
	private static final int MODE_RECTANGLE_NORTH       = 15;
	private static final int MODE_RECTANGLE_SOUTH       = 16;
	private static final int MODE_RECTANGLE_EAST        = 17;
	private static final int MODE_RECTANGLE_WEST        = 18;
	private static final int MODE_ROTATE                = 19;

	/**
	 * Handle sizes in the same units as the box; test() and drawHandle() use the same sizes, so
	 * what is drawn is what gets hit.
	 */
	private static final int SQUARE_HANDLE_SIZE         = 5;

	private static final int RECT_HANDLE_WIDTH          = 3;
	private static final int RECT_HANDLE_HEIGHT         = 7;	

	/**
	 * ROTATION_SIZE is the knob diameter; ROTATION_CUTOFF is the smallest width and height for
	 * which the knob is shown and can be hit.
	 */
	private static final int ROTATION_SIZE              = 8;
	private static final int ROTATION_CUTOFF            = 24;

	
	/**
	 * Current drag gesture; it stays MODE_INACTIVE between doMouseUp and the next doMouseDown.
	 */
	private int      mode_;
	private int      style_;

	private int      selectedShapeIndex_;	/* -1 indicates a composite envelope */

	/**
	 * Pointer position and a copy of the box taken at mouse-down; every drag step is computed from
	 * these rather than from the current box, so repeated drag events do not compound.
	 */
	private int      dragX0_;
	private int      dragY0_;
	private Location location0_;


	/**
	 * Any negative index builds a composite envelope from the shapes whose isSelected_ flag is
	 * set.
	 */
	public Envelope(Figure figure, int selectedShapeIndex)
	{
		if (selectedShapeIndex >= 0) {  // single shape
			Shape that      = figure.shape(selectedShapeIndex);

			setLocation(that.getCenterX(), that.getCenterY(), that.getWidth(), that.getHeight(), that.getAngle());
			style_          = that.getEnvelopeStyle();
		}
		else {  // composite envelope
			// If no shape is selected these stay zero, giving a zero-sized box at the origin.
			float  xMin = 0, xMax = 0;
			float  yMin = 0, yMax = 0;
			boolean first = true;

			style_          = STYLE_GENERAL;

			for (int i = 0; i < figure.shapeCount(); i++) {
				Shape that = figure.shape(i);

				if (that.isSelected_) {
					// One selected shape with RECTANGLE style is enough to make the whole
					// composite RECTANGLE; otherwise it stays GENERAL and can show the rotation
					// knob.
					if (that.getEnvelopeStyle() == STYLE_RECTANGLE)
						style_ = STYLE_RECTANGLE;

					// Visits the four corners (±1, ±1) of each shape, so rotated shapes contribute
					// their true corner points to the bounds.
					for (int signX = -1; signX <= 1; signX += 2) {
						for (int signY = -1; signY <= 1; signY += 2) {
							float  x = that.getX(signX, signY);
							float  y = that.getY(signX, signY);

							if (first) {
								xMin  = x;   xMax  = x;   yMin  = y;   yMax  = y;
								first = false;
							} else {
								xMin  = FigureMath.min(xMin, x);
								yMin  = FigureMath.min(yMin, y);
								xMax  = FigureMath.max(xMax, x);
								yMax  = FigureMath.max(yMax, y);
							}
						}
					}
				}
			}

			// The composite box is axis-aligned (angle 0), centred on the bounds, e.g. corners
			// spanning x 10..50 and y 20..40 give centre (30, 30) and size 40 by 20.
			setLocation((xMin + xMax)/2, (yMin + yMax)/2, xMax - xMin, yMax - yMin, 0);
		}

		selectedShapeIndex_ = selectedShapeIndex;
	}


	public void destroy()
	{
		if (location0_ != null) location0_.destroy();

		super.destroy();
	}


	void paint1(Graphics dc, int top)
	{
		// The body is filled before the handles so the handles are painted over it.
		fill(dc, 6, top);

		switch (style_) {
		case STYLE_RIGID:
			break;
			
		case STYLE_LINE:
			drawHandle(dc, top, -1,  0, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE,     0);
			drawHandle(dc, top,  1,  0, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE,     0);
			break;

		case STYLE_CURVE:
			drawHandle(dc, top, -1,  1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE,     0);
			drawHandle(dc, top,  1,  1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE,     0);
			drawHandle(dc, top,  0, -1, RECT_HANDLE_WIDTH,  RECT_HANDLE_HEIGHT, getAngle());
			break;

	    // Square handles are thin bars turned ±45 degrees from the box angle, lying along the
	    // diagonals.
	    case STYLE_SQUARE:
		{
			drawHandle(dc, top, -1, -1, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle()-45);
			drawHandle(dc, top,  1, -1, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle()+45);
			drawHandle(dc, top,  1,  1, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle()-45);
			drawHandle(dc, top, -1,  1, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle()+45);
			break;
		}

	    case STYLE_RECTANGLE:
	    case STYLE_GENERAL:
		{
			drawHandle(dc, top, -1, -1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE, getAngle());
			drawHandle(dc, top,  1, -1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE, getAngle());
			drawHandle(dc, top,  1,  1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE, getAngle());
			drawHandle(dc, top, -1,  1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE, getAngle());

			drawHandle(dc, top,  1,  0, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle()+90);
			drawHandle(dc, top, -1,  0, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle()+90);
			drawHandle(dc, top,  0,  1, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle());
			drawHandle(dc, top,  0, -1, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle());
			break;
		}
		} /* end switch */
	}


	/**
	 * Second paint pass, drawn after paint1, that adds only the rotation knob.
	 */
	void paint2(Graphics dc, int top)
	{
		switch (style_) {
	    case STYLE_RECTANGLE:
	    case STYLE_GENERAL:
		{
			if (showRotation()) {
				// u and v place the knob near the (+1, -1) corner. For a 40 by 30 box, u = 1 -
				// 16/40 = 0.6 and v = -1 + 16/30, so the knob moves inward as ROTATION_SIZE grows
				// relative to the box. The same formula in doMouseDown keeps the drawn knob and
				// its hit area together.
				float  u = 1 - 2*ROTATION_SIZE/getWidth();
				float  v = -1 + 2*ROTATION_SIZE/getHeight();

				dc.fillFigureCircle(0, getX(u, v) - ROTATION_SIZE/2, top + getY(u, v) - ROTATION_SIZE/2, ROTATION_SIZE, ROTATION_SIZE);
				dc.drawFigureArc(2, getX(u, v) - ROTATION_SIZE/2, top + getY(u, v) - ROTATION_SIZE/2, ROTATION_SIZE, ROTATION_SIZE, 0, 360);
			}
		}
		} /* end switch */
	}


	/**
	 * RECTANGLE style gets all eight handles but never the knob.
	 */
	private boolean showRotation()
	{
		return ((style_ == STYLE_GENERAL) && (getWidth() >= ROTATION_CUTOFF) && (getHeight() >= ROTATION_CUTOFF));
	}


	/**
	 * Builds a temporary Location at the envelope point (signX, signY), fills it, then destroys
	 * it.
	 */
	private void drawHandle(Graphics dc, int top, int signX, int signY, float width, float height, float angle)
	{
		Location that = new Location();

		that.setLocation(getX(signX, signY), getY(signX, signY), width, height, angle);
		that.fill(dc, 2, top);

		that.destroy();
	}


	/**
	 * Must run before doMouseDrag, because it sets the drag origin and the location0_ snapshot
	 * that every drag case reads.
	 */
	boolean doMouseDown(int x, int y)
	{
		dragX0_         = x;
		dragY0_         = y;
		location0_      = new Location(getCenterX(), getCenterY(), getWidth(), getHeight(), getAngle());
		// Tests run in order and each hit overwrites mode_, so a handle beats the body and, for
		// GENERAL, the rotation knob beats any handle.
		mode_           = contains(x, y) ? MODE_BODY : MODE_INACTIVE;

		switch (style_) {
		case STYLE_RIGID:
			break;

		case STYLE_LINE:
			test(MODE_LINE_WEST,            -1,  0, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE,        0);
			test(MODE_LINE_EAST,             1,  0, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE,        0);
			break;

		case STYLE_CURVE:
			test(MODE_CURVE_SOUTH_WEST,     -1,  1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE, getAngle());
			test(MODE_CURVE_SOUTH_EAST,      1,  1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE, getAngle());
			test(MODE_CURVE_NORTH_,          0, -1, RECT_HANDLE_WIDTH,  RECT_HANDLE_HEIGHT, getAngle());
			break;

	    case STYLE_SQUARE:
		{
			test(MODE_SQUARE_NORTH_WEST,    -1, -1, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle()-45);
			test(MODE_SQUARE_NORTH_EAST,     1, -1, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle()+45);
			test(MODE_SQUARE_SOUTH_EAST,     1,  1, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle()-45);
			test(MODE_SQUARE_SOUTH_WEST,    -1,  1, RECT_HANDLE_WIDTH, RECT_HANDLE_HEIGHT, getAngle()+45);
			break;
		}

	    case STYLE_RECTANGLE:
	    case STYLE_GENERAL:
		{
			test(MODE_RECTANGLE_NORTH_WEST, -1, -1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE, getAngle());
			test(MODE_RECTANGLE_NORTH_EAST,  1, -1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE, getAngle());
			test(MODE_RECTANGLE_SOUTH_EAST,  1,  1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE, getAngle());
			test(MODE_RECTANGLE_SOUTH_WEST, -1,  1, SQUARE_HANDLE_SIZE, SQUARE_HANDLE_SIZE, getAngle());	

			test(MODE_RECTANGLE_EAST,        1,  0, RECT_HANDLE_WIDTH,  RECT_HANDLE_HEIGHT, getAngle()+90);
			test(MODE_RECTANGLE_WEST,       -1,  0, RECT_HANDLE_WIDTH,  RECT_HANDLE_HEIGHT, getAngle()+90);
			test(MODE_RECTANGLE_SOUTH,       0,  1, RECT_HANDLE_WIDTH,  RECT_HANDLE_HEIGHT, getAngle());
			test(MODE_RECTANGLE_NORTH,       0, -1, RECT_HANDLE_WIDTH,  RECT_HANDLE_HEIGHT, getAngle());

			if (showRotation()) {
				float  u = 1 - 2*ROTATION_SIZE/getWidth();
				float  v = -1 + 2*ROTATION_SIZE/getHeight();

				// The hit is a circle of radius ROTATION_SIZE/2 around the knob centre, matching
				// the drawn circle.
				if (FigureMath.getDistance(x - getX(u, v), y - getY(u, v)) <= ROTATION_SIZE/2) mode_ = MODE_ROTATE; 
			}
		}
		} /* end switch */

		return mode_ != MODE_INACTIVE;
	}


	/**
	 * Returns 1 for inactive, body or rotate and 6 for any resize handle. When no drag is active
	 * it runs a full mouse-down and mouse-up to find the mode, then puts the saved mode back.
	 */
	int getCursor(int x, int y)
	{
		int  mode      = mode_;
		int  saveMode  = mode_;

		if (saveMode == MODE_INACTIVE) {
			doMouseDown(x, y);

			mode       = mode_;			
			doMouseUp();
			mode_      = saveMode;
        }

		switch (mode) {
        case MODE_INACTIVE:
	    case MODE_BODY:
	    case MODE_ROTATE:
			return 1;

		default:
			return 6;
		}
	}


	/**
	 * Reads dragX0_ and dragY0_, so it is only meaningful after doMouseDown has stored them.
	 */
	private void test(int mode, int signX, int signY, int width, int height, float angle)
	{
		Location that = new Location(getX(signX, signY), getY(signX, signY), width, height, angle);

		if (that.contains(dragX0_, dragY0_)) mode_ = mode;

		that.destroy();
	}


	void doMouseDrag(int x, int y)
	{
		switch (mode_) {
        case MODE_INACTIVE:
			break;

		case MODE_BODY:
			setLocation(location0_.getCenterX() + x - dragX0_, location0_.getCenterY() + y - dragY0_, location0_.getWidth(), location0_.getHeight(), location0_.getAngle());
			break;

		case MODE_LINE_WEST:
			setLocationLine(x, y, location0_.getX(1, 0), location0_.getY(1, 0));
			break;

		case MODE_LINE_EAST:
			setLocationLine(location0_.getX(-1, 0), location0_.getY(-1, 0), x, y);
			break;

		case MODE_CURVE_SOUTH_WEST:
			// The opposite corner stays fixed while the dragged corner follows the pointer.
			setLocationCurveA(x, y, location0_.getX(1, 1), getY(1, 1));
			break;

		case MODE_CURVE_SOUTH_EAST:
			setLocationCurveA(location0_.getX(-1, 1), getY(-1, 1), x, y);
			break;

		case MODE_CURVE_NORTH_:
			setLocationCurveB(x, y);
			break;

		case MODE_SQUARE_NORTH_WEST:
			setLocationSquare(x, y, -1, -1);
			break;

		case MODE_SQUARE_NORTH_EAST:
			setLocationSquare(x, y,  1, -1);
			break;

		case MODE_SQUARE_SOUTH_EAST:
			setLocationSquare(x, y,  1,  1);
			break;

		case MODE_SQUARE_SOUTH_WEST:
			setLocationSquare(x, y, -1,  1);
			break;

		case MODE_RECTANGLE_NORTH_WEST:
			setLocationRectangle(x, y, -1, -1);
			break;

		case MODE_RECTANGLE_NORTH_EAST:
			setLocationRectangle(x, y,  1, -1);
			break;

		case MODE_RECTANGLE_SOUTH_EAST:
			setLocationRectangle(x, y,  1,  1);
			break;

		case MODE_RECTANGLE_SOUTH_WEST:
			setLocationRectangle(x, y, -1,  1);
			break;

		case MODE_RECTANGLE_NORTH:
			setLocationRectangle(x, y,  0, -1);
			break;

		case MODE_RECTANGLE_SOUTH:
			setLocationRectangle(x, y,  0,  1);
			break;

		case MODE_RECTANGLE_EAST:
			setLocationRectangle(x, y,  1,  0);
			break;

		case MODE_RECTANGLE_WEST:
			setLocationRectangle(x, y, -1,  0);
			break;

		case MODE_ROTATE:
			setLocationRotation(x, y);
			break;
		} /* end switch */
	}


	/**
	 * Frees the snapshot; later drag events do nothing until the next doMouseDown, since mode_
	 * becomes MODE_INACTIVE.
	 */
	void doMouseUp()
	{
		if (location0_ != null) {
			location0_.destroy();
			location0_ = null;
		}

		mode_   = MODE_INACTIVE;
	}


	/**
	 * The two endpoints become the box's west and east ends: width is their distance, the angle
	 * follows their direction, and the height is kept from the snapshot.
	 */
	private void setLocationLine(float x0, float y0, float x1, float y1)
	{
		float  deltaX = x1 - x0;
		float  deltaY = y1 - y0;
		float  width = FigureMath.getDistance(deltaX, deltaY);

		// Coincident endpoints would give no direction, so the box is left unchanged.
		if (width == 0) return;

		setLocation((x0+x1)/2, (y0+y1)/2, width, location0_.getHeight(), FigureMath.getAngle(deltaX, deltaY));
	}


	private void setLocationCurveA(float x0, float y0, float x1, float y1)
	{
		float  deltaX      = x1 - x0;
		float  deltaY      = y1 - y0;
		float  width       = FigureMath.getDistance(deltaX, deltaY);

		if (width == 0) return;

		// Height is capped at half the chord length. For chord (0,0) to (100,0) with an original
		// height of 30, the height stays 30, ratio is 0.3 and the centre becomes (50, -15), offset
		// perpendicular to the chord by half the height.
		float  height      = FigureMath.min(location0_.getHeight(), width/2);
		float  ratio       = height/width;

		setLocation((x0+x1+ratio*deltaY)/2, (y0+y1-ratio*deltaX)/2, width, height, FigureMath.getAngle(deltaX, deltaY));
	}


	/**
	 * Keeps the (0, 1) edge midpoint of the snapshot fixed and sets the height from how far the
	 * pointer has moved along the line from that point to the old centre.
	 */
	private void setLocationCurveB(int x, int y)
	{
		float  x0          = location0_.getX(0, 1);
		float  y0 	       = location0_.getY(0, 1);
		float  deltaX      = x - x0;
		float  deltaY      = y - y0;
		float  matrixX     = location0_.getCenterX() - x0;
		float  matrixY     = location0_.getCenterY() - y0;
		// Dot product of the pointer offset with the anchor-to-centre vector; 2*cross/height turns
		// it into a new height, clamped to plus or minus half the width.
		float  cross       = deltaX*matrixX + deltaY*matrixY;
		float  height      = FigureMath.max(FigureMath.min(2*cross/location0_.getHeight(), location0_.getWidth()/2), -location0_.getWidth()/2);

		// A height of exactly zero becomes -1, because the test height > 0 fails.
		if      ((height < 1) && (height > -1)) height = height > 0 ? 1 : -1;  /* keep the height away from zero */
		float  invAspect   = height/location0_.getHeight();

		float  angle       = location0_.getAngle();	

		// A negative height is stored as a positive one with the box turned 180 degrees, so the
		// curve flips to the other side of its anchor.
		if (height < 0) { height = -height;  angle += 180; } /* avoid negative height */

		setLocation(x0 + invAspect*matrixX, y0 + invAspect*matrixY, location0_.getWidth(), height, angle);
	}


	private void setLocationSquare(int x, int y, int signX, int signY)
	{
		// The sum of the pointer offsets along the handle's diagonal, truncated to an integer.
		// With centre (100, 100) and the north-east handle (1, -1) dragged to (130, 80), this is
		// 30 + 20 = 50, giving a 50 by 50 box at angle 0.
		float  dimension = (int) (signX*(x - location0_.getCenterX()) + signY*(y - location0_.getCenterY()));

		if (dimension < SQUARE_HANDLE_SIZE) return; /* avoid degeneracy */

		setLocation(location0_.getCenterX(), location0_.getCenterY(), dimension, dimension, 0);
	}


	/**
	 * The edge opposite the dragged handle stays fixed; a zero sign leaves that axis unchanged.
	 */
	private void setLocationRectangle(int x, int y, int signX, int signY)
	{
		float  width = location0_.getWidth();
		float  u     = 0;
		float  v     = 0;

		if (signX != 0) {
			// With U from getU in the snapshot's frame, the new width is the old width times
			// signX*(U+signX)/2. For a 100-wide box, the east handle dragged to U = 0.5 gives 75,
			// and any result under 1 cancels the step.
			width *= signX*(location0_.getU(x, y) + signX)/2; if (width < 1) return; /* avoid degeneracy */
			// The centre moves toward the fixed side; in the example above u = -0.25, which is the
			// snapshot point halfway between its centre and the fixed west edge at u = -1.
			u = signX*(width/location0_.getWidth() - 1);
		}

		float  height = location0_.getHeight();

		if (signY != 0) {
			height *= signY*(location0_.getV(x, y) + signY)/2; if (height < 1) return; /* avoid degeneracy */
			v = signY*(height/location0_.getHeight() - 1);
		}

		setLocation(location0_.getX(u, v),
				    location0_.getY(u, v), width, height, location0_.getAngle());
	}


	/**
	 * Scales and rotates the box about its unchanged centre. The scale is the pointer's distance
	 * from the centre now over that distance at mouse-down, e.g. 30 over 20 turns a width of 40
	 * into 60. The angle changes by how far the pointer has swept around the centre.
	 */
	private void setLocationRotation(int x, int y)
	{
		float  radiusA  = FigureMath.getDistance(dragX0_ - location0_.getCenterX(), dragY0_ - location0_.getCenterY());
		float  radiusB  = FigureMath.getDistance(       x - location0_.getCenterX(),        y - location0_.getCenterY());
		float  ratio    = radiusB/radiusA;

		// Shrinking below half the original size is ignored.
		if (ratio < 0.5F) return; /* avoid degeneracy */

		float  angleA  = FigureMath.getAngle(dragX0_ - location0_.getCenterX(), dragY0_ - location0_.getCenterY());
		float  angleB  = FigureMath.getAngle(       x - location0_.getCenterX(),        y - location0_.getCenterY());

		setLocation(location0_.getCenterX(), location0_.getCenterY(), ratio*location0_.getWidth(), ratio*location0_.getHeight(), angleB - angleA + location0_.getAngle());
	}

                                
	/**
	 * Returns the index the envelope was built with, -1 or any negative value for a composite
	 * envelope.
	 */
	int getSelectedShapeIndex()
	{
		return selectedShapeIndex_;
	}

}   // end com.lanvetix.q.figure.Envelope
