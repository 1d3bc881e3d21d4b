/*
 * Routes a dialog button press to one of nine actions picked by the kind given at construction.
 * The target holds whatever object that action needs, so one listener class serves many dialogs.
 * Each branch casts target to the type its kind expects, so pairing a kind with the wrong target
 * fails with a ClassCastException at click time. Kind 3 uses the pressed index to pick a runnable
 * from a list; every other kind ignores the index.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 7 each have their own case, and any other value
     * runs the onboarding completion.
     */
    public final int kind;
    public final Object target;

    public ConfirmClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                CompanySettingsActivity companySettingsActivity = (CompanySettingsActivity) this.target;
                int i2 = CompanySettingsActivity.STABILITY;
                companySettingsActivity.saveCompanyIcon("", "");
                return;
            case 1:
                DocumentRecoveryActivity documentRecoveryActivity = (DocumentRecoveryActivity) this.target;
                int i3 = DocumentRecoveryActivity.DEFAULT_MODE;
                // Kind 1 hands the activity a RecoveryTask built with mode 5 and lets the activity
                // run it.
                documentRecoveryActivity.runTask(new RecoveryTask(documentRecoveryActivity, 5));
                return;
            case 2:
                JatayuSettingsActivity jatayuSettingsActivity = (JatayuSettingsActivity) this.target;
                int i4 = JatayuSettingsActivity.DEFAULT_VALUE;
                // commit writes the removal synchronously, so the stored chats are already gone
                // when the toast tells the user.
                jatayuSettingsActivity.getApplicationContext().getSharedPreferences("eagle_jatayu_local", 0).edit().remove("chats_v1").commit();
                Toast.makeText(jatayuSettingsActivity, "Jatayu data on this phone was forgotten.", 0).show();
                return;
            case 3:
                // Here target is a list of runnables indexed by the dialog's which argument. For
                // example, pressing the second list item (which = 1) runs the runnable at index 1.
                // A button's negative which value, or an index past the end, throws.
                ArrayList arrayList = (ArrayList) this.target;
                boolean paused = MainActivity.previewsPaused;
                ((Runnable) arrayList.get(i)).run();
                return;
            case 4:
                ActivityTask2 activityTask2 = (ActivityTask2) this.target;
                boolean paused2 = MainActivity.previewsPaused;
                activityTask2.run();
                return;
            case 5:
                AlertDialog alertDialog = (AlertDialog) this.target;
                boolean paused3 = MainActivity.previewsPaused;
                alertDialog.dismiss();
                return;
            case 6:
                ((Dialog) this.target).dismiss();
                return;
            case 7:
                ((Runnable) this.target).run();
                return;
            default:
                // Any kind outside 0 to 7 lands here. It marks setup complete, reports RESULT_OK
                // (-1) to the caller and closes the onboarding screen, in that order.
                OnboardingActivity onboardingActivity = (OnboardingActivity) this.target;
                int i5 = OnboardingActivity.surfaceColor;
                onboardingActivity.completeSetup(true);
                onboardingActivity.setResult(-1);
                onboardingActivity.finish();
                return;
        }
    }
}
