/*
 * Handles switch toggles for three screens, picking the behaviour by kind and casting the three
 * stored objects to the types that case needs. Kind 1 turns a grammar language on or off, kind 0
 * asks to change a space's viewer consent, and any other kind sets whether translations may
 * download over mobile data. The consent and mobile-data cases share a one-element boolean array
 * with code that flips the switch itself, so a change made by code returns early instead of being
 * taken as user input.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.Switch;

public final class CheckedChangeHandler2 implements CompoundButton.OnCheckedChangeListener
{
	public final int kind;
	/**
	 * Their meaning depends on kind: for kind 1 they are the dialog, activity and callback; for
	 * kind 0 the view, lock array and switch; otherwise the activity, lock array and store.
	 */
	public final Object first, second, third;

	public CheckedChangeHandler2(Object first, Object second, Object third, int kind)
	{
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int n = this.kind;
		boolean b = isChecked;
		Object perm = this.third;
		Object this0 = this.second;
		Object owner = this.first;
		switch (n)
		{
			case 1:
				{
					GrammarDialog dialog = (GrammarDialog) owner;
					Activity activity = (Activity) this0;
					Runnable onChanged = (Runnable) perm;
					// While the dialog's updatingSwitch flag is set the toggle is ignored.
					if (!dialog.updatingSwitch)
					{
						// Only enabled when the model is ready and available on this device.
						boolean available = dialog.state == DownloadState.READY && LanguageDetector.isDeviceCapable(activity);
						LanguageDetector.setLanguageEnabled(activity, dialog.language, b && available);
						// Redraws the dialog in its current state with zero progress values, then
						// runs the caller's callback.
						dialog.updateState(dialog.state, 0L, 0L);
						onChanged.run();
					}
					return;
				}
			default:
				{
					OnboardingActivity owner2 = (OnboardingActivity) owner;
					boolean[] lock = (boolean[]) this0;
					SecureStore phone = (SecureStore) perm;
					if (!lock[0])
					{
						// Turning off applies at once; turning on puts the switch back off and
						// waits for the user's answer in a dialog.
						if (!b)
						{
							owner2.allowMobileData = false;
							owner2.settingsStore.setTranslationMobileData(false);
						}
						else
						{
							// The lock is held while the switch is reset, so the nested call this
							// setChecked triggers returns without acting.
							lock[0] = true;
							((Switch) phone.owner).setChecked(false);
							lock[0] = false;
							// Wi-Fi only just closes the dialog; the positive button passes the
							// activity, lock and store to a DialogClickHandler4 of kind 18.
							new AlertDialog.Builder(owner2).setTitle(
									owner2.localize("Use mobile data for translation downloads?")).setMessage(
									owner2.localize(
											"Caution: translation language files may use tens or hundreds of MB. Your mobile provider may charge for this data.")).setNegativeButton(
									owner2.localize("Wi-Fi only"), null).setPositiveButton(
									owner2.localize("Allow mobile data"), new DialogClickHandler4(owner2, lock, phone,
											18)).show();
						}
					}
					return;
				}
			case 0:
				SpaceView owner3 = (SpaceView) owner;
				boolean[] lock2 = (boolean[]) this0;
				Switch toggle = (Switch) perm;
				// Acts only when not locked, the view reports itself active and no load is
				// running.
				if (!lock2[0] && owner3.ensureActive() && !owner3.loading)
				{
					FormSettings space = owner3.formState;
					if (space == null)
					{
						return;
					}
					else
					{
						boolean prev = space.viewerConsent;
						// The switch is set back to the stored consent under the lock; the
						// requested value goes only to the load call.
						lock2[0] = true;
						toggle.setChecked(prev);
						lock2[0] = false;
						owner3.load(new ConsentRequest(owner3, b), new ConsentRequest(owner3, b), true);
						return;
					}
				}
				return;
		}
	}
}
