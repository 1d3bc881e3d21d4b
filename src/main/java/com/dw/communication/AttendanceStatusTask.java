/*
 * Runnable that reports one record's server status to an AttendanceActivity. Mode 0 marks the
 * record "Sent" and any other mode marks it "Not accepted".
 */
package com.dw.communication;

public final class AttendanceStatusTask implements Runnable
{
	public final int mode;
	public final AttendanceActivity task;
	public final long id;

	public AttendanceStatusTask( AttendanceActivity task, long id, int mode ) {
		this.mode = mode;
		this.task = task;
		this.id = id;
	}

	@Override
	public final void run() {
		switch( mode ) {
		case 0:
			task.markRecordServer( id, "Sent" );
			break;
		default:
			task.markRecordServer( id, "Not accepted" );
		}
	}
}
