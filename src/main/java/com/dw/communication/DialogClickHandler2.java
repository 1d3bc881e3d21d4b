/*
 * Dialog button handler that serves eight modes chosen at construction: removing or changing group
 * members, applying a form template, removing a voice, exporting a form, deleting an offline
 * model, deleting a quick reply and saving a translation correction. The generic constructor takes
 * the mode and three untyped arguments. The typed constructors fix modes 5, 6 and 7. onClick casts
 * first, second and third to the types its mode expects and uses which as the chosen list index
 * where a mode needs one.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import chat.ChatKey;
import org.json.JSONObject;
import util.StringFormatter;

/**
 * first, second and third carry per-mode arguments whose real types are set only by the casts in
 * onClick.
 */
public final class DialogClickHandler2 implements DialogInterface.OnClickListener{public final int mode;public final MainActivity activity;public final Object first;public final Object third;public final Object second;
/**
 * The caller must pass arguments of the types the chosen mode casts to; a mismatch throws
 * ClassCastException when the button is clicked.
 */
public DialogClickHandler2(MainActivity activity,Object first,Object second,Object third,int mode){this.mode=mode;this.activity=activity;this.first=first;this.second=second;this.third=third;}

/**
 * Mode 5: first is the quick reply, second the conversation key it was opened for, third the
 * composer field.
 */
public DialogClickHandler2(MainActivity activity,String second,TextPair first,EditText third){mode=5; this.activity=activity; this.second=second; this.first=first; this.third=third;}

/**
 * Mode 7, handled by the default branch: first is the correction field, second the target language
 * key, third the message being corrected.
 */
public DialogClickHandler2(MainActivity activity,EditText first,ChatMessage third,String second){mode=7;this.activity=activity;this.first=first;this.third=third;this.second=second;}

/**
 * Mode 6: third lists action ids in the same order as the dialog items, so which indexes straight
 * into it.
 */
public DialogClickHandler2(MainActivity activity,ArrayList third,Conversation2 first,String second){mode=6;this.activity=activity;this.third=third;this.first=first;this.second=second;}

@Override public final void onClick(DialogInterface dialog,int which){
 // Mode 0 is the confirmed "remove" from mode 6: first is the chat, second the action id, third
 // the group id.
 switch(mode){case 0:{ boolean snapshot=MainActivity.previewsPaused; activity.updateGroupInBackground((Conversation2)first,(String)second,(String)third,"","Member removed.",true); return; }
 // Mode 1 builds the template task before checking the draft. The draft counts as dirty if its
 // help or error text is non-blank, its value is non-empty, or any question text or option is
 // non-blank.
 case 1:{ boolean snapshot=MainActivity.previewsPaused; AlertDialog dialog2=(AlertDialog)first; ActivityTask2 apply=new ActivityTask2(activity,dialog2,(String[])second,which,(FormState)third,2); FormState draft=(FormState)third; boolean dirty=!draft.helpText.trim().isEmpty()||!draft.errorText.trim().isEmpty()||!draft.value.isEmpty(); for(QuestionDraft question:(ArrayList<QuestionDraft>)draft.fields){dirty|=!question.text.trim().isEmpty(); for(String option:question.options) dirty|=!option.trim().isEmpty();}
   // Confirmation is asked only for a dirty draft, and its positive button hands the same task to
   // ConfirmClickListener; a clean draft is replaced at once.
   if(dirty) new AlertDialog.Builder(activity).setTitle(activity.localize("Replace draft?")).setMessage(activity.localize("Your current questions and settings will be replaced.")).setNegativeButton(activity.localize("Keep editing"),null).setPositiveButton(activity.localize("Use template"),new ConfirmClickListener(apply,4)).show(); else apply.run(); return; }
  // Mode 2 removes a downloaded voice after the "Remove this voice?" confirmation (ClickListener
  // kind 4), then runs after[0] to refresh the voice list.
  case 2:{ final BackupTask manager=(BackupTask)first; final VoiceItem item=(VoiceItem)second; final Runnable[] after=(Runnable[])third; manager.removeVoice(item.voiceEntry); after[0].run(); return; }
  // Mode 3 exports as HTML when which is 0 and as PDF otherwise, and stops if requested is no
  // longer the current key. The bytes are held in activity.imageBytes2 while the document picker
  // runs with request code 4114 for PDF or 4113 for HTML. The file name strips unsafe characters
  // and joins words with dashes: "Q3 Survey!" becomes "Q3-Survey.pdf", and a name left empty
  // becomes "Team-Form". On failure the held data is cleared again.
  case 3:{ boolean snapshot=MainActivity.previewsPaused; final JSONObject payload=(JSONObject)first;final JSONObject result=(JSONObject)second;final ChatKey requested=(ChatKey)third;String format=which==0?"html":"pdf";if(!MainActivity.isCurrentKey(requested))return;try{activity.clearSensitiveData();activity.credentialStore=requested;final boolean pdf="pdf".equalsIgnoreCase(format);activity.imageBytes2=pdf?activity.buildFormPdf(payload,result):MainActivity.buildFormHtml(payload,result).getBytes(StandardCharsets.UTF_8);String baseName=payload.optString("title","Team Form").replaceAll("[^A-Za-z0-9 _.-]+","").trim().replaceAll("\\s+","-");if(baseName.isEmpty())baseName="Team-Form";Intent create=new Intent(Intent.ACTION_CREATE_DOCUMENT);create.addCategory(Intent.CATEGORY_OPENABLE);create.setType(pdf?"application/pdf":"text/html");create.putExtra(Intent.EXTRA_TITLE,baseName+(pdf?".pdf":".html"));activity.startActivityForResult(create,pdf?4114:4113);}catch(Exception error){activity.clearSensitiveData();Toast.makeText(activity,"Could not prepare export: "+error.getMessage(),Toast.LENGTH_LONG).show();} return; }
  // Mode 4 deletes an offline translation model; second is its status label and third its download
  // button.
  case 4:{ final ModelSpec modelInfo=(ModelSpec)first; final String id=modelInfo.id; final TextView status=(TextView)second; final Button button=(Button)third;
    // The router releases the model before any files are touched. Deletion is skipped while a
    // download is running, and removed is true only if the model directory is really gone
    // afterwards. Only then is the health entry evicted and the button re-enabled; otherwise the
    // label reports that the model is in use.
    activity.translationManager.offlineRouter.releaseModel(modelInfo); boolean removed=false; ModelManager modelStore=activity.chatCache; if(!modelStore.downloading.get()){ modelStore.deleteRecursively(modelStore.modelDir(modelInfo)); modelStore.deleteRecursively(new File(modelStore.modelsDir,id+".download")); removed=!modelStore.modelDir(modelInfo).exists(); } if(removed){activity.translationManager.bestStore.evict(EngineHealthStore.translationKey(modelInfo));} status.setText(removed?activity.localize("Not downloaded")+"  \u00b7  "+modelInfo.sizeLabel():activity.localize("Model is in use. Try again later.")); status.setTextColor(removed?activity.mutedColor:activity.warningColor); activity.updateDownloadState((TextView)activity.contactsById.get(id),activity.chatCache.isInstalled(modelInfo),false,false); if(removed){button.setText(activity.localize("Download")); button.setEnabled(true);} return; }
   // Mode 5 deletes one saved quick reply, then reopens the quick replies dialog for the same
   // field whether or not anything was deleted.
   case 5:{ boolean snapshot=MainActivity.previewsPaused; final String capturedKey=(String)second; final TextPair reply=(TextPair)first; final EditText inputField=(EditText)third; // Ignore delayed destructive callbacks from a conversation that is no longer open.
 // The read, filter and save run under the store's lock so that no other code locking it can write
 // the replies array between them; entries are matched on "id" against reply.first.
 if(capturedKey.equals(activity.computeConversationKey())){ LocalChatStore controller=activity.getToolbarController(); String replyId=reply.first; synchronized(controller){ controller.saveAccountArray(capturedKey,"replies",LocalChatStore.withoutChat("id",replyId,controller.getAccountArray(capturedKey,"replies"))); } } activity.showQuickRepliesDialog(inputField); return; }
   // Mode 6 runs the chosen member action. "remove" first asks for confirmation and chains a mode
   // 0 handler, while other actions apply at once, with "promote" reporting "Admin added." and any
   // other "Admin rights removed.".
   case 6:{ boolean snapshot=MainActivity.previewsPaused; final Conversation2 chat=(Conversation2)first; final String groupId=(String)second; final ArrayList<String> actions=(ArrayList<String>)third; String actionId=actions.get(which); if("remove".equals(actionId)) new AlertDialog.Builder(activity).setTitle(activity.localize("Remove member?")).setMessage(activity.localize("They will no longer see or use this group.")).setNegativeButton(activity.localize("Cancel"),null).setPositiveButton(activity.localize("Remove"),new DialogClickHandler2(activity,chat,actionId,groupId,0)).show(); else activity.updateGroupInBackground(chat,actionId,groupId,"","promote".equals(actionId)?"Admin added.":"Admin rights removed.",true); return; }
   // The default branch handles mode 7, with capturedKey used as the target language. A null
   // source or correction becomes an empty string before trimming.
   default:{ boolean snapshot=MainActivity.previewsPaused; final EditText input=(EditText)first; final ChatMessage row=(ChatMessage)third; final String capturedKey=(String)second; String corrected=StringFormatter.textOf(input); TranslationEngine manager=activity.translationManager; String source=row.body; String senderLabel=MainActivity.getSenderLabel(row); String trimmedSource=source==null?"":source.trim(); String trimmedCorrection=corrected==null?"":corrected.trim();
    // Saves only when the source text is non-blank and the correction passes isConfidentMatch.
    if(!trimmedSource.isEmpty()&&TranslationEngine.isConfidentMatch(trimmedSource,trimmedCorrection,capturedKey)){ String sourceKey=TranslationEngine.detectSourceLanguage(trimmedSource,senderLabel); String cacheKey=manager.buildLookupKey(trimmedSource,sourceKey,capturedKey);
     // Keep at most 500 saved corrections, dropping the oldest first.
     synchronized(manager.personalCorrections){ manager.personalCorrections.put(cacheKey,trimmedCorrection); while(manager.personalCorrections.size()>500){ String oldest=(String)manager.personalCorrections.keySet().iterator().next(); manager.personalCorrections.remove(oldest);} manager.saveEntries(); }
     // The correction is already stored locally; it is also sent on translateExecutor only with a
     // signed-in session and a configured catalog source.
     Session session=manager.currentSettings; if(session!=null&&session.signedIn&&manager.catalogSource.isConfigured()) manager.translateExecutor.execute(new ActivityTask(manager,trimmedSource,sourceKey,capturedKey,trimmedCorrection,session,21));
     // The message keeps the untrimmed correction while the store holds the trimmed one; targetUrl
     // "automatic" marks it, and the cached conversations and the open chat are refreshed.
     row.targetLang=capturedKey;row.translation=corrected;row.targetUrl="automatic";activity.chatStore.updateConversationCache(activity.groups);Conversation2 current=activity.currentChat;if(current!=null)activity.showConversation(current,false);Toast.makeText(activity,"Correction saved.",Toast.LENGTH_SHORT).show();}else Toast.makeText(activity,"Keep numbers, identifiers, negatives, and urgent meaning unchanged.",Toast.LENGTH_LONG).show(); return; } }
}}
