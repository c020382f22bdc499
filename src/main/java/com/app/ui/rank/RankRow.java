/*
 * A one-line table row of up to three text cells, each a third of the container width. It
 * alternates its fill colour by group id and is highlighted when its parent's focus index equals
 * that group id. Texts are cut to the column width when set and drawn left-aligned at the start of
 * each column.
 */
package com.app.ui.rank;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.b.a.j.widget.Widget;
import com.app.core.util.StringUtils;

final class RankRow extends Widget{
	private int columnWidth = 0;
	public final boolean isInteractive() {
		return true;
	}
	public RankRow( TournamentScreen c, int containerWidth ){
		prefWidth = containerWidth;
		// A 240-pixel container gives 80-pixel columns starting at x 0, 80 and 160.
		columnWidth = prefWidth / 3;
		drawsBackground = true;
		prefHeight = getRenderer().getFontHeight();
		setCustomSize( prefWidth, prefHeight );
	}
	public final void setTexts( String[] inputs ){
		if( inputs == null ){
			return;
		}
		for( int i = 0; i < inputs.length; i++ ){
			// Ellipsizes in place, so the caller's array itself is changed and then kept as the
			// row's items.
			inputs[i] = StringUtils.ellipsize( inputs[i], getRenderer().getFont(), columnWidth );
		}
		items = inputs;
	}
	protected final void paintBackground( Painter painter ){
		painter.saveState();
		// Even and odd group ids use two different fills, so neighbouring rows differ when their
		// ids run in sequence.
		if( ( groupId % 2 ) == 0 ){
			painter.setColor( 0x56e5ea );
		}else{
			painter.setColor( 0x129cb9 );
		}
		painter.fillRect( 0, 0, prefWidth, prefHeight );
		painter.restoreState();
	}
	protected final void paintContent(Painter painter, ScrollContainer parent ) {
		if( items == null || items.length <= 0 ){
			return;
		}
		if( parent.focusIndex == groupId ){
			painter.saveState();
			painter.setColor( 0xffd700 );
			painter.fillRect( 0, 0, width, height );
			painter.restoreState();
		}
		StringBuffer sb = null;
		int fontHeight = getRenderer().getFontHeight();
		painter.saveState();
		painter.setColor( foregroundColor );
		for( int i = 0; i < items.length; i++ ){
			if( items[i] == null ){
				continue;
			}
			String label = items[i].toString();
			if( label != null ){
				// prefHeight was set to the font height, so this vertical offset is 0 unless
				// prefHeight is changed after construction.
				painter.drawString( label, i * columnWidth, ( prefHeight - fontHeight ) / 2, 0 );
			}
		}
		painter.restoreState();
	}
}
