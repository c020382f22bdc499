package com.app.ui.rank;

import com.b.a.j.scheduler.Task;

final class LeaveTimerTask extends Task{
	private final TournamentScreen contest;
	LeaveTimerTask( TournamentScreen c ){
		contest = c;
	}
	@Override
	public final boolean execute(){
		TournamentScreen.leaveOf( contest );
		finish();
		return true;
	}
}
