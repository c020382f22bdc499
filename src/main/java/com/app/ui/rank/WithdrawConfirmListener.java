/*
 * Handles the choice made in the one-entry withdraw list. Only a 确定 press while the chosen entry
 * is 退赛 opens the final warning dialog, whose answer WithdrawExecuteListener handles.
 */
package com.app.ui.rank;

import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.app.core.util.StringUtils;
import com.app.draw.visitor.LayoutVisitor;

final class WithdrawConfirmListener implements LayoutVisitor{
	private final TournamentScreen screen;
	private final CommandButton confirmButton;
	WithdrawConfirmListener( TournamentScreen c, CommandButton cb ){
		screen = c;
		confirmButton = cb;
	}
	@Override
	public final void visit( TextWidget widget, Widget parent ) {
		PopupUtil.setPanelVisible( true );
		// The button given at construction, which TournamentScreen passes as its 取消 button, ends
		// handling here.
		if( widget == confirmButton ){
			return;
		}
		// A missing parent gives an empty label, which matches no entry; spaces are removed before
		// comparing with 退赛.
		String label = parent == null ? "" : parent.name;
		label = StringUtils.removeChars( label, " " );
		if( label == null ){
			return;
		}
		if( widget.name.equals( "确定" ) ){
			if( label.equals( "退赛" ) ){
				PopupUtil.showConfirm( "提示", "比赛正在进行中，退出将视为被淘汰，您确定退赛？",
						new TextWidget("确定"),
						new TextWidget("取消"),
						new WithdrawExecuteListener(this) );
			}
		}
	}
	/**
	 * Gives WithdrawExecuteListener the screen it must quit.
	 */
	static TournamentScreen getScreen( WithdrawConfirmListener listener ){
		return listener.screen;
	}
}
