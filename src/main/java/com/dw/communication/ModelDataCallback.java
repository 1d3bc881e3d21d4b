/*
 * Callback for one conversation that either auto-sends the first received attachment id or
 * forwards image bytes to the activity.
 */
package com.dw.communication;

import java.util.ArrayList;

public final class ModelDataCallback implements ByteFrameReceiver {
  public final int mode;
  public final MainActivity activity;
  public final Conversation2 model;

  public ModelDataCallback(MainActivity activity, Conversation2 model, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.model = model;
  }

  public void onModelListReceived(ArrayList<String> attachmentIds) {
    MainActivity a = activity;
    // The pending entry is cleared first, so it does not linger when the method returns early.
    a.pendingIds.remove(model.id);
    if (a.isFinishing() || a.isDestroyed() || attachmentIds.isEmpty() ||
        !JsonUtils.isAutoAttachAllowed(a, model.id)) {
      return;
    }
    // Only the first id is used, and only if it is valid after normalization and a remote session
    // exists.
    String id = JsonUtils.normalizeAttachmentId(attachmentIds.get(0));
    if (!JsonUtils.isValidAttachmentId(id) || a.remoteSession == null) return;
    a.isOpening = true;
    a.sendTextMessage(model, id, "Auto", "", "", false, false, "[]", a.computeConversationKey(), "",
        "", new MultiConsumer(a, 0));
  }

  @Override
  public void receive(byte[] imageBytes) {
    switch (mode) {
      case 3:
        boolean w = MainActivity.previewsPaused;
         {
          activity.handleImageBytes(model, imageBytes);
          break;
        }
      default:
        boolean w2 = MainActivity.previewsPaused;
        activity.handleImageBytes(model, imageBytes);
        break;
    }
  }
}
