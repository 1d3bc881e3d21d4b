/*
 * Holds one of two record shapes, selected by variant. Variant 0 is built from an assignment and a
 * form response. It requires the viewer's own current submission to that scheduled form, made
 * after the occurrence opened, and captures its ids, version and answers. complete() repeats the
 * identity checks against a fresh assignment, then builds the completeOccurrence request. Variant
 * 1 reuses the same fields to store a kind, a version and its names, for toString.
 */
package com.dw.communication;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

import kinds.MessageKind;
import versions.ModelVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OccurrenceCompletion {
  // Rechecks that the assignment is unchanged, then builds the completeOccurrence request.
  public JSONObject complete(String endpoint,RecurringAssignment assignment,RequestIdTracker client)
  throws NoSuchAlgorithmException,JSONException{
    // Every captured value must still match: for example, if the occurrence version moved from 3
    // to 4, or it is no longer open for the assignee, the completion is refused.
    WorkValidation.require("This assignment changed. Refresh Work.",
    assignment.isOpenForAssignee()&&occurrenceId.equals(
    assignment.occurrence.getString("id"))&&formId.equals(assignment.formId)&&
    assigneeId.equals(assignment.occurrence.getString("assignee_id"))&&
    version==assignment.occurrence.getInt("version"));
    JSONObject occurrence=assignment.occurrence;
    // Once the check passes, the current id and version equal the captured ones; responseId is the
    // normalized submission id.
    return client.withRequestId("completeOccurrence",WorkValidation.withConversationField(
    endpoint,"occurrenceId",occurrence.getString("id")).put("version",
    occurrence.getInt("version")).put("responseId",(String)responseId));
  }

  // 0 for an occurrence completion, 1 for a kind and version record.
  public final int variant;
  public final Object occurrenceId;
  public final Object formId;
  public final String assigneeId;
  public final int version;
  public final Serializable responseId;
  public final Serializable submittedAt;
  public final Object payload;

  // Validates the viewer's own submission for this occurrence and captures it.
  public OccurrenceCompletion(RecurringAssignment assignment,JSONObject form)
  throws JSONException{
    variant=0;
    WorkValidation.require("Only the assignee can complete this occurrence.",
    assignment.isOpenForAssignee());
    JSONObject occurrence=assignment.occurrence;
    occurrenceId=occurrence.getString("id");
    formId=assignment.formId;
    assigneeId=occurrence.getString("assignee_id");
    version=occurrence.getInt("version");
    JSONObject key=form.getJSONObject("form");
    // The form id is read from "formId", falling back to "objectId", and must normalize to the
    // assignment's form id.
    WorkValidation.require("Wrong scheduled form.",((String)formId).equals(
    WorkValidation.toVpsFormId(key.optString("formId",key.optString("objectId")))));
    JSONObject submission=form.optJSONObject("viewerSubmission");
    // The submission must be present and marked both mine and current.
    WorkValidation.require("Submit your own response to this form first.",
    submission!=null&&WorkValidation.getRequiredBoolean("mine",submission)&&
    WorkValidation.getRequiredBoolean("current",submission));
    WorkValidation.require("Wrong submitted form.",((String)formId).equals(
    WorkValidation.toVpsFormId(submission.getString("formId"))));
    responseId=WorkValidation.normalizeUuid(submission.getString("objectId"));
    submittedAt=submission.getString("submittedAt");
    // A submission timestamped exactly at opened_at passes; only an earlier one is rejected.
    WorkValidation.require("Submit a response after this assignment opened.",
    !WorkValidation.parseWorkDate((String)submittedAt).isBefore(
    WorkValidation.parseWorkDate(occurrence.getString("opened_at"))));
    // The answers are rebuilt from their JSON text, so the payload holds its own array rather than
    // the form's.
    payload=new JSONObject().put("respondentName",
    submission.optString("respondentName")).put("submittedAt",submittedAt).put(
    "answers",new JSONArray(submission.getJSONArray("answers").toString()));
  }

  /**
   * The fields are repurposed: formId holds the kind, occurrenceId the version, responseId the
   * server ids, submittedAt the names, payload the labels, assigneeId the id and version the
   * order.
   */
  public OccurrenceCompletion(MessageKind kind,ModelVersion version,String[] serverIds,String[] names,String[] labels,String id,int order){
    variant=1;
    formId=kind; occurrenceId=version; responseId=serverIds;
    submittedAt=names; payload=labels; assigneeId=id; this.version=order;
  }

  @Override public String toString(){
    return switch(variant){
      case 1->formId+" version="+occurrenceId;
      default->super.toString();
    };
  }
}
