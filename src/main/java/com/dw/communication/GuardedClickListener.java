/*
 * Kind is stored, but case 0 and the default branch do the same thing, so every kind gives one
 * behavior; the clicked view is never read, and requestPending is checked before isAlive().
 */
package com.dw.communication;

import android.view.View;

// Runs the action only while the dialog is alive and no request is pending.
public final class GuardedClickListener implements View.OnClickListener {
  public final PeopleSearchDialog owner; public final Runnable action;
  public final int kind;
  public GuardedClickListener(PeopleSearchDialog owner, Runnable action, int kind) {
    this.kind = kind; this.owner = owner; this.action = action;
  }
  @Override
  public void onClick(View v) {
    switch (kind) {
    case 0: {
      PeopleSearchDialog s = owner; Runnable act = action;
      if (s.requestPending || !s.isAlive()) return;
      act.run();
      return;
    }
    default: {
      PeopleSearchDialog s = owner; Runnable act = action;
      if (s.requestPending || !s.isAlive()) return;
      act.run();
    } } }
}
