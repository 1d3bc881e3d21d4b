/*
 * Drives Google Play update checks and the prompts shown on the currently attached activity.
 * requestUpdateCheck starts two lookups: a release lookup on ReleaseExecutors with an 8 second
 * timeout, and an UpdateManager info request guarded by an 8 second handler timeout. The listeners
 * for these requests receive the session, request and timeout counters captured when the request
 * starts. clearState and cancelPendingTask advance those counters, so requests already in flight
 * hold older values. showPendingDialog reads the shared stage, request and shown flags, then
 * either starts a flexible or immediate flow or shows a restart, release or "Check Google Play"
 * dialog. attachActivity must be called before any dialog can appear, and detachActivity undoes
 * it.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.bridge.TaskRunner;
import app.mapping.ModeMapper;
import app.async.MainThreadExecutor;
import app.webview.PackTask;
import playupdate.UpdateInfo;
import playupdate.UpdateManager;
import playupdate.UpdateOptions;

public final class InAppUpdateController
{
	public static final UpdateOptions FLEXIBLE_OPTIONS;
	public static final UpdateOptions IMMEDIATE_OPTIONS;

	public final Application application;
	public final Handler mainHandler = new Handler( Looper.getMainLooper() );
	public final BooleanSupplier canShowSupplier;
	public final DialogActionRunnable resumeAction;
	public final DialogActionRunnable beforeFlowAction;
	public final DialogActionRunnable failureAction;
	public final BooleanSupplier suppressSupplier;
	public final UpdateCompleteListener focusListener = new UpdateCompleteListener( this );
	public final WindowFocusListener focusChangeListener;
	public final PromptHistory checkState = new PromptHistory();
	// The Play session flags kept across a recreated activity, and the started flag of the download.
	public final StateFlags playSession = new StateFlags();
	public final StateFlags downloadFlags = new StateFlags();
	public final ReleaseState dialogState = new ReleaseState();
	public UpdateManager updateManager;
	public Activity activity;
	public AlertDialog activeDialog;
	public UpdateInfo pendingRequest;
	public ScheduledRequest pendingTask;
	public DelayedActionRunnable timeoutTask;
	/**
	 * promptStage takes the values produced by stageForStatus and starts at 1; resetState keeps
	 * stages 4 to 7 and returns any other stage to 1.
	 */
	public int promptStage = 1;
	public int stateUpdateCount;
	public long lastSequence;
	/**
	 * sessionCounter is incremented both when a release lookup starts and whenever the pending
	 * lookup is cancelled.
	 */
	public long sessionCounter;
	public long requestGeneration;
	public long timeoutGeneration;
	public boolean activityAttached;
	public boolean windowFocusFlag;
	public boolean starting;
	public boolean checkInProgress;
	public boolean pendingCheckFlag;
	public boolean flowActive;
	public boolean firstCheck = true;
	public boolean listenerRegistered;
	/**
	 * dialogType 1 means no dialog is showing; the values 3 and 4 are the types passed to
	 * showDialog.
	 */
	public int dialogType = 1;
	public boolean deferredPrompt;

	// Inlined options builder validation: both required properties are always set here.
	static {
		// Each flag byte evaluates to 3, so the throw is not reached; the flexible options use
		// update type 0 and the immediate options use type 1.
		byte flexibleFlags = (byte) ((byte) ((byte) (0 | 1) | 2) | 2);
		if( flexibleFlags != 3 ) {
			StringBuilder missing = new StringBuilder();
			if( (flexibleFlags & 1) == 0 ) missing.append( " appUpdateType" );
			if( (flexibleFlags & 2) == 0 ) missing.append( " allowAssetPackDeletion" );
			throw new IllegalStateException( "Missing required properties:".concat( missing.toString() ) );
		}
		FLEXIBLE_OPTIONS = new UpdateOptions( 0 );
		byte immediateFlags = (byte) ((byte) ((byte) (0 | 1) | 2) | 2);
		if( immediateFlags != 3 ) {
			StringBuilder missing = new StringBuilder();
			if( (immediateFlags & 1) == 0 ) missing.append( " appUpdateType" );
			if( (immediateFlags & 2) == 0 ) missing.append( " allowAssetPackDeletion" );
			throw new IllegalStateException( "Missing required properties:".concat( missing.toString() ) );
		}
		IMMEDIATE_OPTIONS = new UpdateOptions( 1 );
	}

	public InAppUpdateController(
			Application application,
			BooleanSupplier canShowSupplier,
			DialogActionRunnable resumeAction,
			DialogActionRunnable beforeFlowAction,
			DialogActionRunnable failureAction,
			BooleanSupplier suppressSupplier
	) {
		this.application = application;
		this.canShowSupplier = canShowSupplier;
		this.resumeAction = resumeAction;
		this.beforeFlowAction = beforeFlowAction;
		this.failureAction = failureAction;
		this.suppressSupplier = suppressSupplier;
		this.focusChangeListener = new WindowFocusListener( this, canShowSupplier, 1 );
	}

	// Maps an install status and the update availability to a prompt stage.
	public static int stageForStatus( int status, int availability ) {
		// For example, status 11 gives stage 6 and status 3 gives stage 7. Any status outside 1 to
		// 6 and 11 falls back to availability: 2 gives stage 2, 1 gives stage 3, and anything else
		// gives stage 1.
		if( status != 11 ) {
			switch( status ) {
			case 1:
				return 4;
			case 2:
				return 5;
			case 3:
				return 7;
			case 4:
				return 8;
			case 5:
				return 9;
			case 6:
				return 10;
			default:
				if( availability == 2 ) return 2;
				return availability == 1 ? 3 : 1;
			}
		}
		return 6;
	}

	public final void attachActivity( Activity activity ) {
		// Switching to a different activity first detaches the old one, so the focus listener is
		// registered on only one window at a time. Attaching the same activity again just sets
		// both flags.
		if( this.activity != activity ) {
			if( this.activity != null ) detachActivity( this.activity );
			this.activity = activity;
			activity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener( focusChangeListener );
		}
		windowFocusFlag = true;
		activityAttached = true;
	}

	/**
	 * After this runs, any PostResultConsumer created earlier holds a sequence lower than
	 * sessionCounter.
	 */
	public final void cancelPendingTask() {
		sessionCounter++;
		ScheduledRequest task = pendingTask;
		if( task != null ) {
			task.cancel.set( true );
			task.cancelPending();
		}
		pendingTask = null;
	}

	public final void resetState() {
		checkInProgress = false;
		firstCheck = false;
		pendingRequest = null;
		if( promptStage != 4
				&& promptStage != 5
				&& promptStage != 6
				&& promptStage != 7 ) promptStage = 1;
		// A forced check requested while a check was already running is kept by turning it into a
		// deferred prompt.
		deferredPrompt |= pendingCheckFlag;
		pendingCheckFlag = false;
		showPendingDialog();
	}

	public final void detachActivity( Activity activity ) {
		// Calls for an activity other than the attached one are ignored.
		if( this.activity != activity ) return;
		windowFocusFlag = false;
		dismissDialog( true );
		ViewTreeObserver viewTreeObserver = activity.getWindow().getDecorView().getViewTreeObserver();
		// ViewTreeObserver throws IllegalStateException when it is used after it has stopped being
		// alive, so the listener is only removed from a live observer.
		if( viewTreeObserver.isAlive() ) viewTreeObserver.removeOnWindowFocusChangeListener( focusChangeListener );
		this.activity = null;
		activityAttached = false;
	}

	public final void dismissDialog( boolean interrupted ) {
		if( activeDialog == null ) return;
		// An interrupted dismissal clears the shown flag for the dialog's type so the same dialog
		// can be offered again. A type 3 dialog also clears the prompted flag and sets
		// deferredPrompt.
		if( interrupted ) {
			int type = dialogType;
			if( type == 4 ) checkState.restartShown = false;
			if( type == 3 ) checkState.updateShown = false;
			if( dialogType == 3 ) {
				dialogState.prompted = false;
				deferredPrompt = true;
			}
		}
		Dialog dialog = activeDialog;
		activeDialog = null;
		dialogType = 1;
		dialog.dismiss();
	}

	public final void clearState() {
		// Both generation counters move past the values captured by requests already in flight.
		requestGeneration++;
		timeoutGeneration++;
		checkInProgress = false;
		if( timeoutTask != null ) mainHandler.removeCallbacks( timeoutTask );
		timeoutTask = null;
		cancelPendingTask();
		dialogState.checking = false;
		dialogState.prompted = false;
		dialogState.release = null;
		checkState.updateShown = false;
		checkState.restartShown = false;
		checkState.resumeShown = false;
		pendingRequest = null;
		firstCheck = true;
		deferredPrompt = false;
	}

	public final void showPendingDialog() {
		// Dialogs need an attached, focused and undestroyed activity. No dialog or update flow may
		// already be showing, and the first check must have finished.
		if( !canShowDialog() || firstCheck || !activity.hasWindowFocus() || activeDialog != null || flowActive || starting ) return;
		int stage = promptStage;
		boolean flexibleAllowed = pendingRequest != null && pendingRequest.intentFor( FLEXIBLE_OPTIONS ) != null;
		boolean resumeNeeded = pendingRequest != null && pendingRequest.availability == 3;
		boolean focused = windowFocusFlag;
		boolean hasWindowFocus = activity.hasWindowFocus();
		boolean suppressed = canShowSupplier.getAsBoolean();
		int dialogKind;
		// dialogKind is 5 for a resume not yet shown, 4 for stage 6 with no restart shown yet, and
		// 2 or 3 for stage 2 with no update shown yet. It is 2 only when the pending request
		// offers a flexible intent. Every other case gives 1.
		if( checkState.enabled && focused && hasWindowFocus && !suppressed && stage != 7 && stage != 8 ) {
			if( resumeNeeded ) dialogKind = !checkState.resumeShown ? 5 : 1;
			else if( stage == 6 ) dialogKind = !checkState.restartShown ? 4 : 1;
			else if( stage == 2 && !checkState.updateShown ) dialogKind = flexibleAllowed ? 2 : 3;
			else dialogKind = 1;
		}
		else dialogKind = 1;
		// dialogKind is translated through ModeMapper and PromptSwitch. Only the resulting cases
		// 1, 2 and 3 act here, and all other values continue to the release and check prompts
		// below.
		switch( PromptSwitch.map[ModeMapper.ordinal( dialogKind )] ) {
		case 1:
			startUpdateFlow( FLEXIBLE_OPTIONS, dialogKind );
			return;
		case 2:
			startUpdateFlow( IMMEDIATE_OPTIONS, dialogKind );
			return;
		case 3:
			if( !canShowDialog() ) return;
			showDialog( new AlertDialog.Builder( activity )
					.setTitle( "Update ready" )
					.setMessage( "Google Play has downloaded an update. Restart Eagle Communicator to install it?" )
					.setPositiveButton( "Restart", new PlayStoreClickListener( this, 1 ) )
					.setNegativeButton( "Later", new PlayStoreClickListener( this, 0 ) )
					.create(), 4 );
			return;
		default:
			break;
		}
		int currentStage = promptStage;
		// Stages 4, 5 and 7 never reach the later prompts, and stage 6 reaches them only when a
		// prompt was deferred.
		if( currentStage == 4 || currentStage == 5 || currentStage == 7 || (currentStage == 6 && !deferredPrompt) ) return;
		if( !checkState.updateShown || deferredPrompt ) {
			boolean deferred = deferredPrompt;
			// When suppressSupplier reports true, the later prompts are skipped for stages 1, 3
			// and 9, for a deferred prompt, and for dialogKind 3.
			if( currentStage != 10
					&& currentStage != 4
					&& currentStage != 5
					&& currentStage != 6
					&& currentStage != 7
					&& currentStage != 8
					&& (currentStage == 1 || currentStage == 3 || currentStage == 9 || deferred || dialogKind == 3)
					&& suppressSupplier.getAsBoolean() ) return;
		}
		int releaseStage = promptStage;
		boolean releaseFocused = windowFocusFlag;
		boolean releaseWindowFocus = activity.hasWindowFocus();
		boolean releaseSuppressed = canShowSupplier.getAsBoolean();
		ReleaseInfo versionName = null;
		// The release prompt needs a stored release, a release dialog not yet prompted, window
		// focus, and a ReleaseSwitch slot from 1 to 4 for the current stage.
		if( !dialogState.prompted && releaseFocused && releaseWindowFocus && !releaseSuppressed ) {
			int slot = ReleaseSwitch.map[ModeMapper.ordinal( releaseStage )];
			if( slot == 1 || slot == 2 || slot == 3 || slot == 4 ) versionName = dialogState.release;
		}
		if( versionName != null ) {
			deferredPrompt = false;
			if( !canShowDialog() || !activity.hasWindowFocus() ) return;
			showDialog( new AlertDialog.Builder( activity )
					.setTitle( "New Eagle release" )
					.setMessage( "Eagle " + versionName.version
							+ " is available on Google Play. Google Play will confirm availability for your device and account." )
					.setPositiveButton( "Open Google Play", new PlayStoreClickListener( this, 6 ) )
					.setNegativeButton( "Later", new PlayStoreClickListener( this, 5 ) )
					.create(), 3 );
			return;
		}
		// The check dialog appears only when a prompt was deferred or the update flow could not
		// use a flexible intent (dialogKind 3).
		if( deferredPrompt || dialogKind == 3 ) {
			deferredPrompt = false;
			showCheckDialog();
		}
	}

	public final void requestUpdateCheck( boolean force ) {
		// force is ORed in, so one forced request stays recorded until resetState consumes it,
		// even if later calls pass false.
		pendingCheckFlag = force | pendingCheckFlag;
		if( checkInProgress ) return;
		// A release lookup starts only when none is running and no release dialog has been
		// prompted; setting checking first keeps a later call from starting a second lookup.
		if( !dialogState.checking && !dialogState.prompted ) {
			dialogState.checking = true;
			// The callback keeps this sequence number, and any later cancelPendingTask raises
			// sessionCounter above it.
			long sequence = ++sessionCounter;
			int sdk = Build.VERSION.SDK_INT;
			String[] abis = Build.SUPPORTED_ABIS;
			PostResultConsumer callback = new PostResultConsumer( this, sequence );
			ScheduledThreadPoolExecutor scheduler = ReleaseExecutors.scheduler;
			UpdateChecker query = new UpdateChecker( new DirectConnectionOpener( 7 ), sdk, abis, new SystemClockSupplier() );
			ScheduledRequest lookup = new ScheduledRequest( query, callback );
			lookup.timeout = ReleaseExecutors.scheduler.schedule( new TaskRunner( lookup, 15 ), 8000, TimeUnit.MILLISECONDS );
			try {
				lookup.pending = ReleaseExecutors.worker.submit( new ScheduledTask( query, lookup, false, 11 ) );
			}
			catch( RuntimeException e ) {
				// If the worker rejects the task, the lookup is completed with null right away.
				lookup.complete( null );
			}
			// This covers a cancellation that arrived while the lookup was being set up.
			if( lookup.cancel.get() ) lookup.cancelPending();
			pendingTask = lookup;
		}
		try {
			// The UpdateManager is created once, and the completion listener is added to it once,
			// under the manager's lock.
			if( updateManager == null ) updateManager = com.google.android.gms.internal.mlkit_genai_proofreading.gf.a( application );
			if( !listenerRegistered ) {
				UpdateManager manager = updateManager;
				UpdateCompleteListener listener = focusListener;
				synchronized( manager ) {
					manager.listeners.add( listener );
				}
				listenerRegistered = true;
			}
		}
		catch( RuntimeException e ) {
			resetState();
			return;
		}
		checkInProgress = true;
		long lastSequence = this.lastSequence;
		long requestGeneration = this.requestGeneration;
		long timeoutGeneration = ++this.timeoutGeneration;
		DelayedActionRunnable timeout = timeoutTask = new DelayedActionRunnable( this, timeoutGeneration, 1 );
		mainHandler.postDelayed( timeout, 8000L );
		try {
			PackTask task = updateManager.requestInfo();
			UpdateResultListener successListener = new UpdateResultListener(
					this,
					timeoutGeneration,
					requestGeneration,
					lastSequence
			);
			task.addSuccessListener( MainThreadExecutor.INSTANCE, successListener );
			task.addFailureListener( MainThreadExecutor.INSTANCE, new ModelDownloadListener( this, timeoutGeneration, requestGeneration ) );
		}
		catch( RuntimeException e ) {
			// A failed request increments timeoutGeneration past the value given to the posted
			// timeout, removes that timeout, and resets the check state.
			this.timeoutGeneration += 1;
			checkInProgress = false;
			if( timeoutTask != null ) mainHandler.removeCallbacks( timeoutTask );
			timeoutTask = null;
			resetState();
		}
	}

	public final void showDialog( AlertDialog dialog, int type ) {
		// Recording the dialog as shown and prompted, then cancelling the release lookup, happens
		// before show() so a late lookup result belongs to an older sequence.
		checkState.markShown( type );
		dialogState.prompted = true;
		cancelPendingTask();
		activeDialog = dialog;
		dialogType = type;
		dialog.setOnCancelListener( new androidx.fragment.app.b_2( this, 3 ) );
		dialog.setOnDismissListener( new DismissHandler( this, dialog, 3 ) );
		dialog.show();
	}

	public final void showCheckDialog() {
		// When the dialog cannot appear now, deferredPrompt makes a later showPendingDialog try it
		// again.
		if( !canShowDialog() || !activity.hasWindowFocus() ) {
			deferredPrompt = true;
			return;
		}
		showDialog( new AlertDialog.Builder( activity )
				.setTitle( "Check Google Play" )
				.setMessage( "Google Play checks updates for the signed-in Play account and device. Testers must join with an invited Google account. If access is closed, ask your administrator to add that account; do not uninstall Eagle." )
				.setPositiveButton( "Open Google Play", new PlayStoreClickListener( this, 4 ) )
				.setNegativeButton( "Later", new PlayStoreClickListener( this, 3 ) )
				.setNeutralButton( "Join testing", new PlayStoreClickListener( this, 2 ) )
				.create(), 3 );
	}

	public final void startUpdateFlow( UpdateOptions options, int outcome ) {
		if( !canShowDialog() ) return;
		UpdateInfo request = pendingRequest;
		if( request == null ) return;
		// pendingRequest is cleared before the flow starts, so each update request drives at most
		// one flow.
		pendingRequest = null;
		checkState.markShown( outcome );
		dialogState.prompted = true;
		cancelPendingTask();
		// flowActive makes showPendingDialog return early until it is cleared again.
		flowActive = true;
		beforeFlowAction.run();
		try {
			PackTask task = updateManager.startFlow( request, activity, options );
			DownloadCallback successCallback = new DownloadCallback( this, 0 );
			task.addSuccessListener( MainThreadExecutor.INSTANCE, successCallback );
			task.addFailureListener( MainThreadExecutor.INSTANCE, new DownloadCallback( this, 2 ) );
		}
		catch( RuntimeException e ) {
			// If the flow cannot start, the failure action runs, flowActive is cleared, and the
			// "Check Google Play" dialog is offered instead.
			failureAction.run();
			flowActive = false;
			showCheckDialog();
		}
	}

	public final boolean canShowDialog() {
		// All six conditions must hold; a true result from canShowSupplier alone blocks every
		// dialog.
		return activity != null
				&& activityAttached
				&& windowFocusFlag
				&& !activity.isFinishing()
				&& !activity.isDestroyed()
				&& !canShowSupplier.getAsBoolean();
	}

}
