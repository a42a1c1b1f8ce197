/*
 * A figure shape that shows a fixed text as a rendered label and takes its size from that rendered
 * label, not from layout requests.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.mathtext.QLabel;
import com.lanvetix.q.paint.Graphics;

class Label extends Shape {

	private QLabel qlabel_;
	private String text_;

	Label(Figure parent, String text) {
		super(parent);
		if (parent == null)
			return;
		text_ = text;
		qlabel_ = new QLabel(parent.getStyle(),
				text,
				3);
		// The 42s are dropped by the override below, so only the centre is kept.
		setLocation(getCenterX(), getCenterY(), 42.0f, 42.0f, 42.0f);
	}

	boolean isLabel() {return true;}

	String getName() {return "text";}

	int getEnvelopeStyle() {return 0;}

	String getText() {return text_;}

	// size always comes from the rendered label; the angle is ignored
	void setLocation(float x, float y, float width, float height, float angle) {
		super.setLocation(x, y, qlabel_.getWidth(), qlabel_.getHeight(), 0);
	}

	void paint(Graphics gc, int tileBottom) {
		// Converts the centre to the label's top-left corner, rounded to the nearest pixel and
		// shifted by tileBottom.
		qlabel_.paint(gc,(int)(getCenterX()-getWidth()/2+0.5),
				         (int)(tileBottom+getCenterY()-getHeight()/2+0.5));
	}

	public void destroy() {
		if(qlabel_!=null) qlabel_.destroy();
		super.destroy();
	}
}
