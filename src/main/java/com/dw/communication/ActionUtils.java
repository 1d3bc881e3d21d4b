package com.dw.communication;

import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Validates audit action payloads and builds audit action requests. */
public abstract class ActionUtils {
	public static final List<String> openStatuses=Arrays.asList(
			"open","acknowledged","ready","verified","reopened");

	public static JSONObject actionsRequest(int offset,String formId,String actionId)
			throws JSONException{
		if(offset<0||offset>5000)throw new IllegalArgumentException(
				"Invalid actions page.");
		JSONObject request=new JSONObject()
				.put("formId",auditFormId(formId)).put("offset",offset);
		if(actionId!=null)request.put("actionId",requireUuid(actionId));
		return request;
	}

	public static JSONObject assignmentPayload(FormState2 form,String assigneeId,
			String reviewerId,Instant due,Instant now)throws JSONException{
		if(!form.archived||!form.active)throw new IllegalArgumentException(
				"Only the form author or group administrator may assign actions.");
		GroupMember assignee=form.findEntry(assigneeId);
		GroupMember reviewer=form.findEntry(reviewerId);
		if(assignee==null)throw new IllegalArgumentException(
				"Choose an active group member.");
		String assigned=assignee.id;
		if(reviewer!=null){
			String independent=reviewer.id;
			if(reviewer.isAllowedFor(form.summary)&&!assigned.equals(independent)){
				if(due==null||!due.isAfter(now)||due.isAfter(now.plus(Duration.ofDays(366))))
					throw new IllegalArgumentException(
							"Choose a future due date within 366 days.");
				return new JSONObject().put("assigneeId",assigned)
						.put("reviewerId",independent).put("dueAt",due.toString());
			}
		}
		throw new IllegalArgumentException(
				"Choose a different author or administrator to verify completion.");
	}

	public static JSONObject updateActionRequest(String formId,JSONObject action,
			String userId,boolean administrator,String status,String note,
			RequestIdTracker ids)throws NoSuchAlgorithmException,JSONException{
		validateAction(formId,action);
		if(!allowedTransitions(userId,action,administrator).contains(status))
			throw new IllegalArgumentException(
					"This action changed or you cannot make that update. Refresh the action.");
		int version=readIntInRange(action,"version",1,100000);
		JSONObject request=new JSONObject()
				.put("formId",auditFormId(formId))
				.put("actionId",requireUuid(action.getString("id")))
				.put("version",version).put("status",status)
				.put("note",cleanText(note,4000,!"acknowledged".equals(status),
						"Add evidence or a review note, up to 4000 characters."));
		return ids.withRequestId("updateAction",request);
	}

	public static String auditFormId(String formId){
		if(formId==null||!formId.startsWith("vps:"))throw new IllegalArgumentException(
				"Audit actions require a VPS form.");
		return "vps:"+requireUuid(formId.substring(4));
	}

	public static int readIntInRange(JSONObject object,String name,int min,int max)
			throws JSONException{
		Object value=object.get(name);
		if((!(value instanceof Integer)&&!(value instanceof Long))
				||((Number)value).longValue()<min||((Number)value).longValue()>max)
			throw new IllegalArgumentException("Invalid actions response.");
		return ((Number)value).intValue();
	}

	public static boolean readBoolean(String name,JSONObject object)
			throws JSONException{
		Object value=object.get(name);
		if(!(value instanceof Boolean))throw new IllegalArgumentException(
				"Invalid actions response.");
		return (Boolean)value;
	}

	public static String requireUuid(String value){
		if(value==null||value.length()!=36)throw new IllegalArgumentException(
				"Invalid action identifier.");
		try{
			String uuid=UUID.fromString(value).toString();
			if(uuid.equalsIgnoreCase(value))return uuid;
		}catch(IllegalArgumentException ignored){
		}
		throw new IllegalArgumentException("Invalid action identifier.");
	}

	public static String cleanText(String value,int max,boolean required,
			String error){
		value=value==null?"":value;
		int start=0;
		int end=value.length();
		while(start<end){
			int ch=value.codePointAt(start);
			if(!Character.isWhitespace(ch)&&!Character.isSpaceChar(ch)&&ch!=0x85)break;
			start+=Character.charCount(ch);
		}
		while(end>start){
			int ch=value.codePointBefore(end);
			if(!Character.isWhitespace(ch)&&!Character.isSpaceChar(ch)&&ch!=0x85)break;
			end-=Character.charCount(ch);
		}
		value=value.substring(start,end);
		if(value.indexOf('\u0000')>=0||value.codePointCount(0,value.length())>max
				||required&&value.isEmpty())throw new IllegalArgumentException(error);
		return value;
	}

	public static JSONObject validateAction(String formId,JSONObject source)
			throws JSONException{
		requireUuid(source.getString("id"));
		if(!requireUuid(source.getString("form_id")).equals(auditFormId(formId)
				.substring(4)))throw new IllegalArgumentException(
				"This action belongs to another form.");
		for(String field:new String[]{"creator_id","assignee_id","reviewer_id"})
			requireUuid(source.getString(field));
		if(source.getString("assignee_id").equalsIgnoreCase(source.getString(
				"reviewer_id")))throw new IllegalArgumentException(
				"Invalid independent reviewer.");
		if(!source.isNull("response_id")&&!source.optString("response_id").isEmpty())
			requireUuid(source.getString("response_id"));
		String status=source.getString("status");
		if(!openStatuses.contains(status))throw new IllegalArgumentException(
				"Invalid action status.");
		readIntInRange(source,"version",1,Integer.MAX_VALUE);
		cleanText(source.getString("title"),240,true,"Invalid action title.");
		cleanText(source.getString("finding"),4000,false,"Invalid action finding.");
		cleanText(source.getString("question_id"),80,false,"Invalid source question.");
		cleanText(source.getString("assignee_name"),240,false,
				"Invalid participant.");
		cleanText(source.getString("reviewer_name"),240,false,
				"Invalid participant.");
		parseInstant(source.getString("due_at"));
		return new JSONObject(source.toString());
	}

	public static Instant parseInstant(String value){
		try{
			return OffsetDateTime.parse(value).toInstant();
		}catch(RuntimeException ignored){
			throw new IllegalArgumentException("Invalid action date.");
		}
	}

	public static List<String> allowedTransitions(String
	 userId,JSONObject action,boolean administrator){
		if(userId==null||userId.isEmpty())return Collections.emptyList();
		ArrayList<String> values=new ArrayList<>();
		String status=action.optString("status");
		boolean assignee=userId.equals(action.optString("assignee_id"));
		if(assignee&&Arrays.asList("open","reopened").contains(status))
			values.add("acknowledged");
		if(assignee&&Arrays.asList("open","acknowledged","reopened")
				.contains(status))values.add("ready");
		if(!assignee&&administrator&&userId.equals(action.optString("reviewer_id"))){
			if("ready".equals(status))values.add("verified");
			if(Arrays.asList("ready","verified").contains(status))
				values.add("reopened");
		}
		return values;
	}

	public static boolean canUpdate(JSONObject action,FormState2 form){
		return action!=null&&form.archived&&form.active
				&&openStatuses.contains(action.optString("status"))
				&&!"verified".equals(action.optString("status"));
	}

	public static JSONObject findQuestion(String questionId,JSONObject version){
		JSONArray questions=version.optJSONArray("questions");
		if(questions!=null)for(int i=0;i<questions.length();i++){
			JSONObject question=questions.optJSONObject(i);
			if(question!=null&&questionId.equals(question.optString("id")))return question;
		}
		return null;
	}
}
