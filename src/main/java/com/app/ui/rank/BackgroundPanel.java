/*
 * A scroll container that paints a background image centred on the panel, or a filled rounded
 * rectangle with an outline when no image is set.
 */
package com.app.ui.rank;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BackgroundPanel extends ScrollContainer{
	private int bgColor = 0x5cafdb;
	BackgroundPanel( TournamentScreen c ){
	}
	/**
	 * Besides storing the image, makes the panel's preferred size match the image; a null image
	 * keeps the current size.
	 */
	public final void setBackgroundImage( Image image ){
		super.setBackgroundImage( image );
		if( image != null ){
			prefWidth = image.getWidth();
			prefHeight = image.getHeight();
		}
	}
	@Override
	protected final void paintBackground( Painter painter ){
		if( backgroundImage != null ){
			painter.drawImage( backgroundImage, prefWidth >>1, prefHeight >> 1, Graphics.VCENTER | Graphics.HCENTER );
		}else{
			painter.saveState();
			painter.setColor( 0xffeead );
			// Width and height minus one keep the outline's right and bottom edges inside the
			// panel; both shapes use corner arcs of 8.
			painter.fillRoundRect( 0, 0, prefWidth - 1, prefHeight - 1, 8, 8 );
			painter.setColor( bgColor );
			painter.drawRoundRect( 0, 0, prefWidth - 1, prefHeight - 1, 8, 8 );
			painter.restoreState();
		}
	}
}
