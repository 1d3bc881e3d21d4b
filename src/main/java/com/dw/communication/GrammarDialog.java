/*
 * Builds and shows a settings dialog in code for on-device grammar checking: a language spinner, a
 * review switch, status text, a progress bar and an action button. Listener objects wired in the
 * constructor react to user input. startCheck() replaces any running LanguageDetector and hands it
 * a progress listener tagged with a fresh generation number. updateState() renders one
 * DownloadState, with download progress, into every control. close() runs once and bumps that
 * generation, so a check started earlier no longer carries the current number.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Collections;
import java.util.Locale;

public final class GrammarDialog implements AutoCloseable {
  public final Activity activity;
  public final Runnable onChanged;
  public final AlertDialog dialog;
  public final Spinner languageSpinner;
  public final Switch reviewSwitch;
  public final TextView statusText;
  public final ProgressBar progressBar;
  public final Button actionButton;
  /**
   * Each startCheck closes the previous detector before replacing it, and close() closes the
   * current one.
   */
  public LanguageDetector checker;
  public String language="en";
  public DownloadState state=DownloadState.CHECKING;
  /**
   * True only while updateState sets the switch from code, so it marks changes that did not come
   * from the user.
   */
  public boolean updatingSwitch;
  public boolean closed;
  /**
   * When true, the spinner is locked during CHECKING and DOWNLOADING, and the action button is
   * disabled while DOWNLOADING.
   */
  public boolean downloadOnly;

  // Generation of the current check; bumped by each new check and by close().
  public int requestId;

  public GrammarDialog(Activity activity,Runnable onChanged){
    this.activity=activity;
    this.onChanged=onChanged;
    LinearLayout root=new LinearLayout(activity);
    root.setOrientation(LinearLayout.VERTICAL);
    // 20 dp in pixels; at density 2.0 this gives 40 px on the sides and 20 px at the top and
    // bottom.
    int padding=Math.round(20f*activity.getResources().getDisplayMetrics().density);
    root.setPadding(padding,padding/2,padding,padding/2);
    languageSpinner=new Spinner(activity);
    ArrayAdapter<String> adapter=new ArrayAdapter<>(activity,android.R.layout.simple_spinner_item,LanguageCodes.LANGUAGE_NAMES);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    languageSpinner.setAdapter(adapter);
    languageSpinner.setContentDescription("Grammar language");
    root.addView(languageSpinner);
    reviewSwitch=new Switch(activity);
    reviewSwitch.setText("Review before sending");
    reviewSwitch.setContentDescription("Review grammar before sending");
    reviewSwitch.setPadding(0,padding/2,0,padding/2);
    root.addView(reviewSwitch);
    statusText=new TextView(activity);
    statusText.setTextSize(14);
    statusText.setPadding(0,padding/2,0,padding/2);
    root.addView(statusText);
    progressBar=new ProgressBar(activity,null,android.R.attr.progressBarStyleHorizontal);
    root.addView(progressBar);
    actionButton=new Button(activity);
    root.addView(actionButton);
    TextView privacy=new TextView(activity);
    privacy.setText("On-device only. Model storage is managed by Android.");
    privacy.setTextSize(12);
    privacy.setPadding(0,padding/2,0,0);
    root.addView(privacy);
    dialog=new AlertDialog.Builder(activity).setTitle("On-device grammar")
    .setView(root).setNegativeButton("Close",(d,w)->close()).create();
    // Both the Close button and any dismissal route to close(); the closed guard turns the second
    // call, which dismiss() itself triggers, into a no-op.
    dialog.setOnDismissListener(d->close());
    reviewSwitch.setOnCheckedChangeListener(new CheckedChangeHandler2(this,activity,onChanged,1));
    languageSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this,5));
    actionButton.setOnClickListener(new ViewClickHandler(this,activity,14));
    dialog.show();
  }

  // Replaces any running check with a new one for the selected language.
  public void startCheck(boolean download){
    if(checker!=null)checker.close();
    checker=new LanguageDetector(activity);
    // Pre-increment gives the first check generation 1; a later check or close() moves requestId
    // past it.
    int generation=++requestId;
    var callback=new ClosableProgressListener(this,generation);
    // For a download, the listener is wrapped together with this checker and the language at
    // request time.
    if(download) checker.detect(language,new BoundTaskCallback(checker,callback,language));
    else checker.detect(language,callback);
  }

  // Refreshes the switch, progress, status text and action button for the given state.
  public void updateState(DownloadState nextState,long downloaded,long total){
    state=nextState;
    updatingSwitch=true;
    String lang=language;
    // The switch mirrors whether the language is in the saved set; a missing set counts as empty,
    // so the switch is off.
    boolean enabled=activity.getSharedPreferences("dw_nano_grammar",Context.MODE_PRIVATE)
    .getStringSet("enabled_languages",Collections.emptySet()).contains(lang);
    reviewSwitch.setChecked(enabled);
    // The switch can be turned on only when the model is READY, but a switch that is already on
    // stays enabled, so it can be turned off in any state.
    reviewSwitch.setEnabled(nextState==DownloadState.READY||reviewSwitch.isChecked());
    updatingSwitch=false;
    boolean busy=nextState==DownloadState.CHECKING||nextState==DownloadState.DOWNLOADING;
    languageSpinner.setEnabled(!downloadOnly||!busy);
    progressBar.setVisibility(busy?View.VISIBLE:View.GONE);
    // Without a known total, the bar spins; for example, 5 MB of 20 MB sets 25, capped at 100.
    progressBar.setIndeterminate(total<=0);
    if(total>0)progressBar.setProgress((int)Math.min(100.0,downloaded*100.0/total));
    statusText.setText(switch(nextState){
      case READY->"Ready on this phone";
      case DOWNLOADABLE->"Optional download available";
      case DOWNLOADING->total>0?String.format(Locale.ROOT,"Downloading %.1f / %.1f MB",
      downloaded/1048576.0,total/1048576.0):"Android is preparing the download";
      case UNAVAILABLE->"Not supported on this phone for this language";
      case ERROR->"Cannot check right now. Normal messaging is unchanged.";
      // Covers CHECKING and any state not listed above.
      default->"Checking this phone";
    });
    // In READY or UNAVAILABLE the button is hidden; in DOWNLOADABLE it offers the download, and in
    // the other states it offers a new check.
    actionButton.setVisibility(nextState==DownloadState.READY||
    nextState==DownloadState.UNAVAILABLE?View.GONE:View.VISIBLE);
    actionButton.setText(nextState==DownloadState.DOWNLOADABLE?
    "Download and enable":"Check again");
    actionButton.setEnabled(nextState!=DownloadState.CHECKING&&
    (!downloadOnly||nextState!=DownloadState.DOWNLOADING));
  }

  // Runs once: invalidates the current check, stops it and dismisses the dialog.
  @Override public void close(){
    if(closed)return;
    closed=true;
    requestId++;
    if(checker!=null)checker.close();
    if(dialog.isShowing())dialog.dismiss();
  }
}
