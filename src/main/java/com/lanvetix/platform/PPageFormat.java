package com.lanvetix.platform;

import com.lanvetix.q.print.PageFormat;

/**
 * This class describes the position and size of a physical
 * page on which to print the current score.
 */
public class PPageFormat extends PageFormat {
	/**
	 * The physical position of the page.
	 */
	public int pageTop_;

	/**
	 * The physical position of the page.
	 */
	public int pageLeft_;

	/**
	 * The physical dimensions of the page.
	 */
	public int pageWidth_;

	/**
	 * The physical dimensions of the page.
	 */
	public int pageHeight_;

	/**
	 * The location of the printing area.
	 */
	public int bodyTop_;

	/**
	 * The location of the printing area.
	 */
	public int bodyLeft_;

	/**
	 * The size of the printing area.
	 */
	public int bodyWidth_;

	/**
	 * The size of the printing area.
	 */
	public int bodyHeight_;

    /**
     * @see com.lanvetix.q.print.PageFormat#getBodyTop()
     */
	public int getBodyTop() {
		// These getters return the public body fields unchanged, so any direct write to bodyTop_
		// and its siblings changes what they report. The page fields have no getters here.
		return bodyTop_;
	}

    /**
     * @see com.lanvetix.q.print.PageFormat#getBodyLeft()
     */
	public int getBodyLeft() {
		return bodyLeft_;
	}

    /**
     * @see com.lanvetix.q.print.PageFormat#getBodyWidth()
     */
	public int getBodyWidth() {
		return bodyWidth_;
	}
    
    /**
     * @see com.lanvetix.q.print.PageFormat#getBodyHeight()
     */
	public int getBodyHeight() {
		return bodyHeight_;
	}
}
