/*
 * Turns a free-text description into a draft form and, when the text points to an approval, a
 * draft approval process, then checks both against fixed limits before returning them in a
 * SecureStore. draftForm picks a template by keywords and builds it with buildForm and
 * buildQuestion. It then runs validateForm and validateApprovalProcess, which report each broken
 * rule through CommunicatorUtils.requireValid or requireText. validateForm also normalizes a copy
 * with withTitleAndScoring, which gives every choice option an id, before passing it to
 * AppPrefs.validateForm. The three sets hold the accepted question types, scoring modes and
 * approver modes.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import util.StringFormatter;

public abstract class FormDraftBuilder {
    /**
     * Question types validateForm accepts; any other "type" fails with "Choose a supported
     * question type.". AppPrefs.isFileType decides which of these may carry no points.
     */
    public static final Set questionTypes = Collections.unmodifiableSet(
            new HashSet(Arrays.asList("shortText", "longText", "singleChoice", "multiChoice", "number", "date", "rating", "yesNo", "file", "photo", "signature")));
    /**
     * "none" is what buildForm writes. "quiz" is also the fallback when a form has no scoringMode
     * but a true "quiz" flag.
     */
    public static final Set scoringModes = Collections.unmodifiableSet(
            new HashSet(Arrays.asList("none", "quiz", "audit")));
    /**
     * Accepted stage "mode" values; stages drafted in this class always use "all".
     */
    public static final Set approverModes = Collections.unmodifiableSet(
            new HashSet(Arrays.asList("all", "any")));

    /**
     * Builds a form with the given title and description, scoringMode "none", kind "form" and the
     * question objects in argument order. Passing no questions gives an empty array, which
     * validateForm rejects. JSON errors are wrapped in IllegalStateException.
     */
    public static JSONObject buildForm(String paramString1, String paramString2, JSONObject... paramVarArgs) {
        try {
            JSONObject jSONObject1 = new JSONObject();
            jSONObject1.put("title", paramString1);
            jSONObject1.put("description", paramString2);
            jSONObject1.put("scoringMode", "none");
            paramString1 = "kind";
            String str1 = "form";
            jSONObject1.put(paramString1, str1);
            JSONArray jSONArray1 = new JSONArray();
            int lengthGuard = paramVarArgs.length;
            int b = 0;

            while (true){
                boolean flag = b < lengthGuard;
                if(!flag){
                    break;
                }
                JSONObject jSONObject2 = paramVarArgs[b];
                jSONArray1.put(jSONObject2);
                b++;
            }
            paramString1 = "questions";
            jSONObject1.put(paramString1, jSONArray1);
            return jSONObject1;
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * The description passes requireText with a limit of 1000, and a null description becomes the
     * empty string first. The returned SecureStore holds the description, the form and the
     * process, which is null when no approval keyword is found.
     */
    public static SecureStore draftForm(CompanyEditHandler paramCompanyChoice, String paramString1, String paramString2) {
        String description = CommunicatorUtils.requireText(1000, paramString1 == null ? "" : paramString1,
                "A short description of the form");
        Locale locale = Locale.ROOT;
        String lowered = description.toLowerCase(locale);
        JSONObject form;

        // Templates are tried in a fixed order, so a description that names both leave and an
        // expense gets the leave form. "pto" only counts as a whole word because of the \b
        // anchors.
        if (CommunicatorUtils.containsAny(lowered, "leave", "roster", "vacation", "time off", "sick", "absence")
                || lowered.matches("(?s).*\\bpto\\b.*")) {
            form = buildForm("Leave or roster request",
                    "Request time away or a roster change. Review and edit this draft before saving.",
                    buildQuestion("q1", "Request type", "singleChoice", true, "Leave", "Shift swap", "Roster correction"),
                    buildQuestion("q2", "From date", "date", true), buildQuestion("q3", "To date", "date", true),
                    buildQuestion("q4", "Requested shift", "shortText", false),
                    buildQuestion("q5", "Coverage or handover arrangement", "longText", false),
                    buildQuestion("q6", "Reason", "longText", true),
                    buildQuestion("q7", "Additional information", "longText", false));
        } else if (CommunicatorUtils.containsAny(lowered, "expense", "reimburse", "receipt")) {
            form = buildForm("Expense reimbursement request",
                    "Claim a business expense. Review and edit this draft before saving.",
                    buildQuestion("q1", "Expense date", "date", true),
                    buildQuestion("q2", "Business purpose", "shortText", true),
                    buildQuestion("q3", "Category", "singleChoice", true, "Travel", "Meals", "Supplies", "Service", "Other"),
                    buildQuestion("q4", "Amount", "number", true), buildQuestion("q5", "Currency", "shortText", true),
                    buildQuestion("q6", "Cost centre", "shortText", true),
                    buildQuestion("q7", "Receipt reference", "shortText", true));
        } else if (CommunicatorUtils.containsAny(lowered, "budget")) {
            form = buildForm("Budget approval request",
                    "Ask for a budget decision. Review and edit this draft before saving.",
                    buildQuestion("q1", "Request title", "shortText", true),
                    buildQuestion("q2", "Cost centre", "shortText", true),
                    buildQuestion("q3", "Requested amount", "number", true),
                    buildQuestion("q4", "Currency", "shortText", true),
                    buildQuestion("q5", "Purpose and expected result", "longText", true),
                    buildQuestion("q6", "Supporting estimate references", "longText", true),
                    buildQuestion("q7", "Required decision date", "date", true));
        } else if (CommunicatorUtils.containsAny(lowered, "purchase", "buy", "procurement", "order")) {
            form = buildForm("Purchase request", "Ask to buy goods or a service. Review and edit this draft before saving.",
                    buildQuestion("q1", "What is needed", "shortText", true),
                    buildQuestion("q2", "Quantity", "number", true),
                    buildQuestion("q3", "Estimated amount", "number", true),
                    buildQuestion("q4", "Currency", "shortText", true),
                    buildQuestion("q5", "Preferred supplier", "shortText", false),
                    buildQuestion("q6", "Needed by", "date", true), buildQuestion("q7", "Reason", "longText", true));
        } else {
            // Derive a title from the description itself
            String title = description.trim();
            // Each prefix is stripped at most once, "make a " before "create a ". For example,
            // "create a site checklist" that reaches this branch loses the 9 characters of "create
            // a " and becomes "site checklist", then "Site checklist".
            if (title.toLowerCase(locale).startsWith("make a ")) {
                title = title.substring(7).trim();
            }
            if (title.toLowerCase(locale).startsWith("create a ")) {
                title = title.substring(9).trim();
            }
            // A title that is empty after stripping becomes "Request". Titles longer than 120
            // characters are cut to 120 and trimmed, which fits the 120 limit validateForm uses
            // for the title.
            if (title.isEmpty()) {
                title = "Request";
            }
            if (title.length() > 0) {
                title = Character.toUpperCase(title.charAt(0)) + title.substring(1);
            }
            form = buildForm(title.length() > 120 ? title.substring(0, 120).trim() : title,
                    "Review and edit this draft before saving.", buildQuestion("q1", "Summary", "shortText", true),
                    buildQuestion("q2", "Details", "longText", true), buildQuestion("q3", "Needed by", "date", false));
        }

        // The form is validated before any process is drafted, so a bad form throws before any
        // company lookup.
        validateForm(form);

        String formTitle = form.optString("title");
        // The keyword test below reads the description and the form title together. All four
        // template titles contain "request", which is one of the keywords.
        String searchText = StringFormatter.startBuilder(description, " ").append(formTitle == null ? "" : formTitle)
                .toString().toLowerCase(locale);

        JSONObject process;
        if (!CommunicatorUtils.containsAny(searchText, "approv", "leave", "expense", "budget", "purchase", "reimburse", "request")) {
            process = null;
        } else {
            try {
                process = new JSONObject();
                // The name is the trimmed title plus " process", or "Approval process" when the
                // title is blank.
                process.put("name", new StringBuilder()
                        .append(formTitle != null && !formTitle.trim().isEmpty() ? formTitle.trim() : "Approval")
                        .append(" process").toString());
                JSONArray steps = new JSONArray();
                // Stages come from the company's groups only when both arguments are given and
                // findPerson finds the requester. Each group becomes a stage needing all its
                // approvers, with dueHours from priority and route from hint.
                if (paramCompanyChoice != null && paramString2 != null
                        && CommunicatorUtils.findPerson(paramCompanyChoice, paramString2) != null) {
                    // Each group's approverIds list is copied entry by entry into a new JSONArray
                    // so it can be stored in the stage object.
                    for (CategoryGroup categoryGroup : (ArrayList<CategoryGroup>) CommunicatorUtils
                            .buildApprovalRequests(paramCompanyChoice, paramString2, searchText)) {
                        JSONArray approverIds = new JSONArray();
                        for (String item : (List<String>) categoryGroup.approverIds) {
                            approverIds.put(item);
                        }
                        steps.put(new JSONObject().put("name", categoryGroup.name).put("mode", "all")
                                .put("dueHours", categoryGroup.dueHours).put("route", categoryGroup.route)
                                .put("approverIds", approverIds));
                    }
                }
                // Fallback stage when no group produced one: the requester's manager reviews
                // within 24 hours. Its approverIds stays empty, which validateApprovalProcess
                // allows because the route is not "members".
                if (steps.length() == 0) {
                    steps.put(new JSONObject().put("name", "Manager review").put("mode", "all").put("dueHours", 24)
                            .put("route", "my_manager").put("approverIds", new JSONArray()));
                }
                process.put("steps", steps);
            } catch (Exception obj) {
                // A JSON failure while building the process surfaces as IllegalArgumentException,
                // the same type the validation failures use here.
                throw new IllegalArgumentException("Could not draft an approval process.", obj);
            }
        }
        if (process != null) {
            validateApprovalProcess(process);
        }
        return new SecureStore(description, form, process, false);
    }

    /**
     * Works on a copy made by reparsing the serialized input, so the caller's object is not
     * changed. It overwrites the title and scoringMode and turns every question's options into
     * objects with ids. For example, ["Yes","No"] becomes
     * [{"id":"o1","label":"Yes"},{"id":"o2","label":"No"}], and an object that already has an id
     * keeps it.
     */
    public static JSONObject withTitleAndScoring(String paramString1, String paramString2, JSONObject paramJSONObject) {
        try {
            JSONObject jSONObject = new JSONObject(paramJSONObject.toString());
            jSONObject.put("title", paramString1);
            jSONObject.put("scoringMode", paramString2);
            // getJSONArray throws when "questions" is missing, and the catch below rethrows that
            // exception unchanged.
            JSONArray jSONArray1 = jSONObject.getJSONArray("questions");
            int b = 0;
            while (true) {
                int i = jSONArray1.length();
                if (!(b < i))
                    break; 
                JSONObject jSONObject1 = jSONArray1.getJSONObject(b);
                JSONArray jSONArray2 = jSONObject1.optJSONArray("options");
                if (jSONArray2 != null) {
                    JSONArray jSONArray = new JSONArray();
                    int b1 = 0;
                    while (true) {
                        int j = jSONArray2.length();
                        if (!(b1 < j))
                            break; 
                        JSONObject jSONObject2 = jSONArray2.optJSONObject(b1);
                        if (jSONObject2 != null) {
                            boolean bool1 = jSONObject2.has("id");
                            if (!bool1) {
                                // Options without an identifier get one from their position
                                jSONObject2.put("id", "o" + (b1 + 1));
                            } 
                            jSONArray.put(jSONObject2);
                        } else {
                            // optJSONObject returns null for a plain string entry, so the string
                            // becomes the label. Ids use the 1-based position in the original
                            // array, whether the entry was a string or an object.
                            String str = jSONArray2.optString(b1);
                            JSONObject option = new JSONObject();
                            option = option.put("id", "o" + (b1 + 1));
                            option = option.put("label", str);
                            jSONArray.put(option);
                        } 
                        b1++;
                    } 
                    jSONObject1.put("options", jSONArray);
                } 
                b++;
            } 
            return jSONObject;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        } 
    }

    /**
     * Builds one question with the given id, prompt, type and required flag, 0.0 points and the
     * varargs as plain string options. With no varargs, options is an empty array, which
     * validateForm accepts for non-choice types.
     */
    public static JSONObject buildQuestion(String paramString1, String paramString2, String paramString3, boolean paramBoolean, String... paramVarArgs) {
        try {
            JSONObject jSONObject1 = new JSONObject();
            jSONObject1.put("id", paramString1);
            jSONObject1.put("prompt", paramString2);
            jSONObject1.put("type", paramString3);
            paramString1 = "required";
            jSONObject1.put(paramString1, paramBoolean);
            paramString1 = "points";
            double d = 0.0D;
            jSONObject1.put(paramString1, d);
            JSONArray jSONArray1 = new JSONArray();
            int lengthGuard = paramVarArgs.length;
            int b = 0;
            while (true){
                boolean flag = b < lengthGuard;
                if(!flag){
                    break;
                }
                String str1 = paramVarArgs[b];
                jSONArray1.put(str1);
                b++;
            }
            paramString1 = "options";
            jSONObject1.put(paramString1, jSONArray1);
            return jSONObject1;
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        } 
    }

    public static void validateForm(JSONObject paramJSONObject) {
        String str1 = CommunicatorUtils.requireText(120, paramJSONObject.optString("title"), "Form title");
        // A missing scoringMode becomes "quiz" when the object has a true "quiz" flag and "none"
        // otherwise. The chosen value is also written into the copy checked at the end.
        String str3 = paramJSONObject.optString("scoringMode", !paramJSONObject.optBoolean("quiz") ? "none" : "quiz");
        Set<String> set = scoringModes;
        CommunicatorUtils.requireValid("Choose a scoring mode.", set.contains(str3));
        JSONArray jSONArray2 = paramJSONObject.optJSONArray("questions");
        // Between 1 and 50 questions are accepted, and a missing or non-array "questions" entry
        // fails this check.
        CommunicatorUtils.requireValid("Add 1 to 50 questions.",
                jSONArray2 != null && jSONArray2.length() >= 1 && jSONArray2.length() <= 50);

        Set<String> set2 = new LinkedHashSet<>();
        for (int i = 0; i < jSONArray2.length(); i++) {
            JSONObject jSONObject2 = jSONArray2.optJSONObject(i);
            CommunicatorUtils.requireValid("Each question needs a prompt.", jSONObject2 != null);
            CommunicatorUtils.requireValid("Question identifiers must be unique.",
                    set2.add(CommunicatorUtils.requireText(64, jSONObject2.optString("id"), "Question")));
            CommunicatorUtils.requireText(500, jSONObject2.optString("prompt"), "Question prompt");
            String type = jSONObject2.optString("type");
            Set<String> set3 = questionTypes;
            CommunicatorUtils.requireValid("Choose a supported question type.", set3.contains(type));
            CommunicatorUtils.requireValid("Mark each question as required or optional.", jSONObject2.has("required"));

            ArrayList<String> labels = new ArrayList<>();
            JSONArray options = jSONObject2.optJSONArray("options");
            if (options != null) {
                int optionIndex = 0;
                while (true) {
                    int oC = options.length();
                    if (!(optionIndex < oC))
                        break;
                    JSONObject option = options.optJSONObject(optionIndex);
                    String label;
                    if (option == null) {
                        // Options may be strings or objects, and an object's label falls back to
                        // its id. Blank labels are dropped before the choice checks.
                        label = options.optString(optionIndex);
                    } else {
                        label = option.optString("label", option.optString("id"));
                    }
                    if (label != null && !label.trim().isEmpty()) {
                        labels.add(label.trim());
                    }
                    optionIndex++;
                }
            }

            if (!"singleChoice".equals(type) && !"multiChoice".equals(type)) {
                // Non-choice types must not have any non-blank option. buildQuestion's empty array
                // passes, but a "number" question with options fails.
                CommunicatorUtils.requireValid("Only choice questions can have options.", labels.isEmpty());
            } else {
                // A returned message describes what is wrong with the choices
                String string4 = AppPrefs.validateChoices(labels, 20);
                boolean bool7 = string4 == null || string4.isEmpty();
                if (string4 == null || string4.isEmpty()) {
                    string4 = "Add choices for this question.";
                }
                CommunicatorUtils.requireValid(string4, bool7);
            }
            // Points default to 0 when absent. NaN and infinity fail the finiteness test, and the
            // allowed range is 0 to 100 inclusive.
            double d1 = jSONObject2.optDouble("points", 0.0D);
            CommunicatorUtils.requireValid("Enter points from 0 to 100.",
                    Double.isFinite(d1) && d1 >= 0.0D && d1 <= 100.0D);
            if (AppPrefs.isFileType(type)) {
                CommunicatorUtils.requireValid("Photos, files and signatures cannot be automatically scored.",
                        d1 == 0.0D && !jSONObject2.has("correctAnswer"));
            }
        } 
        try {
            // The checks above run on the raw object; this last check runs on a normalized copy
            // with the title and scoring mode checked above.
            JSONObject normalized = withTitleAndScoring(str1, str3, paramJSONObject);
            AppPrefs.validateForm(normalized);
        } catch (IllegalArgumentException illegalArgument) {
            throw illegalArgument;
        } catch (Exception exceptionObj) {
            String message = exceptionObj.getMessage();
            throw new IllegalArgumentException(message != null && !message.isEmpty() ? message
                    : "This draft does not match the form layout. Nothing was saved.", exceptionObj);
        } 
    }

    /**
     * Checks a process: 1 to 8 stages, each with a name of at most 120 characters, a deadline of 1
     * to 720 hours, mode "all" or "any", and a permitted route. A missing "dueHours" reads as 0
     * and fails.
     */
    public static void validateApprovalProcess(JSONObject paramJSONObject) {
        CommunicatorUtils.requireValid("The approval draft is empty.", paramJSONObject != null);
        CommunicatorUtils.requireText(120, paramJSONObject.optString("name"), "Process name");
        JSONArray jSONArray3 = paramJSONObject.optJSONArray("steps");
        CommunicatorUtils.requireValid("Add 1 to 8 approval stages.",
                jSONArray3 != null && jSONArray3.length() >= 1 && jSONArray3.length() <= 8);
        for (int i = 0; i < jSONArray3.length(); i++) {
            JSONObject jSONObject2 = jSONArray3.optJSONObject(i);
            CommunicatorUtils.requireValid("Each stage needs a name.", jSONObject2 != null);
            CommunicatorUtils.requireText(120, jSONObject2.optString("name"), "Stage name");
            int dueHours = jSONObject2.optInt("dueHours", 0);
            CommunicatorUtils.requireValid("Stage deadline must be 1 to 720 hours.", dueHours >= 1 && dueHours <= 720);
            String mode = jSONObject2.optString("mode");
            Set<String> modes = approverModes;
            CommunicatorUtils.requireValid("Choose all or any approver.", modes.contains(mode));
            // A stage with no "route" key is treated as "members".
            String route = jSONObject2.optString("route", "members");
            boolean roleRoute = CommunicatorUtils.isRoleRoute(route);
            CommunicatorUtils.requireValid("Choose the requester's manager, a department head, a role, or named people.",
                    "my_manager".equals(route) || "department_head".equals(route) || "members".equals(route) || roleRoute);
            JSONArray jSONArray4 = jSONObject2.optJSONArray("approverIds");
            int approverCount;
            if (jSONArray4 == null) {
                approverCount = 0;
            } else {
                approverCount = jSONArray4.length();
            }
            // Only stages routed to named members must list their approvers
            if (!"members".equals(route) && !route.isEmpty()) {
                // Other routes may list up to 10 approvers, including none, as the drafted
                // "my_manager" stage does.
                CommunicatorUtils.requireValid("Choose at most 10 approvers.", approverCount <= 10);
            } else {
                CommunicatorUtils.requireValid("Choose 1 to 10 approvers per stage.", approverCount >= 1 && approverCount <= 10);
                Set<String> seenApprovers = new LinkedHashSet<>();
                for (int count = 0; count < approverCount; count++) {
                    // Ids are normalized before the identifier and uniqueness checks, so two
                    // entries that normalize to the same text count as duplicates.
                    String approverId = CommunicatorUtils.normalizeText(jSONArray4.optString(count));
                    CommunicatorUtils.requireValid("Choose distinct approvers for each stage.",
                            CommunicatorUtils.isValidIdentifier(approverId) && seenApprovers.add(approverId));
                }
            }
        }
    }

    // Rethrows checked exceptions unchanged, without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
