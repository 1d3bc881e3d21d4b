/*
 * Generates an on-device chat reply or summary and hands it back to a callback. Mode 0 does the
 * work. It loads the local model if it is ready, builds a system and a user prompt for the
 * requested kind and generates with one retry. It then either sends the text for translation or
 * posts a mode-1 instance of this task to the UI thread. In mode 1 the kind field carries the
 * generated text instead of a kind, and an empty value means nothing usable was produced.
 */
package com.dw.communication;

import android.app.Activity;
import android.util.Log;

import app.remote.BackendClient;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class ChatAssistTask implements Runnable {
  public final int mode;
  public final SummaryLookupRunner host;
  public final String kind;
  public final TaskHelper callback;

  public ChatAssistTask(SummaryLookupRunner host, String kind, TaskHelper callback, int mode) {
    this.mode = mode;
    this.host = host;
    this.kind = kind;
    this.callback = callback;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
         {
            String result = "";
            Activity ctx = host.activity;
            ArrayList<TokenInfo> snap = host.items;
            LabeledValue targetLang = host.label;
            String displayName = targetLang.label;
            Conversation2 header = host.draft;
            // Any failure during loading or generation is swallowed. The result then stays
            // whatever was set so far, usually empty, which leads to the failure message.
            try {
              if (JatayuLlamaEngine.available()) {
                File dir = CommunicatorUtils.modelsDirectory(ctx.getFilesDir());
                if (CommunicatorUtils.isModelReady(dir, JsonUtils.modelPack) &&
                    AppPrefs.loadModel(
                        CommunicatorUtils.modelFile(dir, JsonUtils.modelPack).getAbsolutePath())) {
                  // Any kind other than "summary" gets the reply prompt; both prompts name the
                  // target language so the output stays in it.
                  String system = !"summary".equals(kind)
                      ? "You write a short chat reply in " +
                      ChatUtils.normalizeLanguageName(displayName) +
                      ". Answer directly. Do not mention being a model. Do not switch language."
                      : "Summarise the unread or recent messages in a few short sentences in " +
                          ChatUtils.normalizeLanguageName(displayName) +
                          ". Do not add a greeting or a sign-off.";
                  StringBuilder user = new StringBuilder();
                  if ("summary".equals(kind)) {
                    user.append(CommunicatorUtils.buildSummaryPrompt(
                        header == null ? "" : header.title,
                        CommunicatorUtils.extractNames(snap),
                        header == null ? 0 : header.unreadCount));
                  } else {
                    // Replies see the conversation as a transcript, with enabled items marked as
                    // the user's own. The transcript ends with an open "Me:" so the model
                    // continues as the user.
                    for (TokenInfo m : snap)
                      if (m != null) {
                        String t = m.label;
                        user.append(m.enabled ? "Me: " : "Them: ").append(t).append('\n');
                      }
                    user.append("Me:");
                  }
                  // Summaries and drafts get a budget of 384, all other kinds 256.
                  int budget = "summary".equals(kind) || "draft".equals(kind) ? 384 : 256;
                  GenerationResult generated =
                      host.lookup(budget, system, user.toString(), kind);
                  // One retry when the first generation is not usable.
                  GenerationResult retry = null;
                  if (!generated.usable) {
                    retry = host.lookup(budget, system, user.toString(), kind);
                  }
                  // When a retry ran, its result replaces the first one.
                  if (!generated.usable && ((retry != null && retry.usable) || retry != null)) {
                    generated = retry;
                  }
                  boolean usable = generated.usable;
                  Pattern thinkPattern = ThinkTagStripper.thinkBlockPattern;
                  result = usable ? generated.text : "";
                  Log.i("JatayuChatHost",
                      "generate kind=" + kind + " attempts=" + (retry == null ? 1 : 2) +
                          " usable=" + usable + " think=" + generated.thinking + " truncated=" +
                          generated.truncated + " ms=" + host.lookupDurationMs + " ttft=" +
                          host.cacheTimestamp + " tokens=" + host.cacheVersion);
                  // Only non-empty output is saved.
                  if (!result.isEmpty()) host.saveSummaryEntry(kind, result);
                }
              }
            } catch (Throwable ignored) {}
            // Translation is requested only for non-empty text when the target language has it
            // enabled; its completion goes through the BackendClient built with the host, callback
            // and text.
            if (!result.isEmpty() && targetLang.enabled) {
              BackendClient c = new BackendClient(ctx, 6);
              ChatUtils.requestTranslation(new ActivityCallbacks(ctx, c), result, displayName,
                  targetLang.key,
                  new BackendClient(13, host, callback, result, false));
            } else {
              // The result is passed as the new task's kind, so mode 1 receives it on the UI
              // thread.
              ctx.runOnUiThread(new ChatAssistTask(host, result, callback, 1));
            }
            break;
          }
      default:
        // Empty text means generation produced nothing usable; otherwise the text is delivered
        // together with the target language's label.
        if (kind.isEmpty()) {
          callback.onMessage("Jatayu AI couldn't draft that just now. Try again.");
        } else {
          callback.onEvent(kind, host.label.label, "");
        }
        break;
    }
  }
}
