/*
 * A scheduled one-shot task that makes the tournament screen leave the contest and then finishes
 * itself.
 */
package com.app.ui.rank;

import com.b.a.j.scheduler.Task;

final class RefreshTimerTask extends Task{
	private final TournamentScreen contest;
	RefreshTimerTask( TournamentScreen c ){
		contest = c;
	}
	@Override
	public final boolean execute(){
		TournamentScreen.leaveOf( contest );
		finish();
		return true;
	}
}
