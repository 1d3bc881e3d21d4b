/*
 * Builds the screen for adding people to the company held in the draft loaded from preferences, or
 * to a sample company in demo mode. It resolves the acting user from intent extras and checks two
 * separate permissions. It then renders three sections: suggested people with per-row add buttons,
 * a single add by email, and a bulk paste with preview and confirm. The listeners receive the
 * activity, the permission flag and the active state, so the checks made here are passed on to
 * them.
 */
package com.dw.communication;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import util.StringFormatter;

import java.util.ArrayList;
import java.util.Collections;

public final class CompanyAddMembersActivity extends BaseActivity {
  /**
   * Company draft used for permission checks and suggestions; it is assigned once in onCreate.
   */
  public GroupDraft session;
  public boolean demoMode;
  public LinearLayout membersList;
  public LinearLayout bulkResultsLayout;
  public MemberImportPreview importPreview;
  /**
   * Both actor fields are overwritten in onCreate from extras or defaults.
   */
  public String actorEmail = "";
  public String actorId = "owner-1";
  public static final int REQUEST_NONE = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UiStyles.applySystemBarsStyle(this, true);
    // The demo extra switches both the company data and the suggestion list to built-in samples.
    demoMode = getIntent() != null && getIntent().getBooleanExtra("eagle_demo", false);
    String defaultEmail = demoMode ? "dana.reyes@example.com" : "";
    String email = getIntent() == null ? null : getIntent().getStringExtra("actor_email");
    // A missing or empty extra falls back to a sample address in demo mode and to an empty string
    // otherwise.
    actorEmail = email == null || email.isEmpty() ? defaultEmail : email;
    String id = getIntent() == null ? null : getIntent().getStringExtra("actor_id");
    actorId = id == null || id.isEmpty() ? "owner-1" : id;
    session = demoMode ? AppPrefs.buildSampleCompany() : AppPrefs.loadCompanyState(this);

    membersList = JsonUtils.createContentLayout(this);
    setContentView(JsonUtils.wrapInScroll(this, membersList));
    membersList.removeAllViews();
    membersList.addView(JsonUtils.createHeader(this, "Add members", new BackClickListener(this, 2)));
    // Only a visibility of exactly "active" counts; the flag feeds the permission checks and the
    // listeners.
    boolean active = "active".equals(session.visibility);
    CompanyAdmin admin = CompanyRoles.findByName(session.pendingList, actorId);
    // An actor not found among pending entries gets an owner record in demo mode, otherwise a
    // record with no extra permissions.
    if (admin == null) {
      admin = demoMode ? CompanyRoles.createCompany(actorId) : new CompanyAdmin(actorId, 3, Collections.emptySet());
    }
    // Single add and bulk confirm are gated separately; their buttons are still shown, and the
    // flag travels to the listener.
    boolean canAdd = CompanyRoles.hasPermission(actorEmail, admin, CompanyPermission.ADD_REMOVE_MEMBERS, active);
    boolean canBulk = CompanyRoles.hasPermission(actorEmail, admin, CompanyPermission.BULK_IMPORT, active);
    membersList.addView(JsonUtils.createBodyText(this, "These people are suggested for this company. They stay individual until you add or approve them."));

    ArrayList<CompanyAssignment> suggestions = session.tagList;
    // Sample suggestions are built only in demo mode and only when the stored list is empty.
    if (suggestions.isEmpty() && demoMode) {
      ArrayList<TextOption> suggested = new ArrayList<TextOption>();
      suggested.add(new TextOption("dana.reyes@example.com", "Dana Reyes", "Northwind Alpha Line", true));
      suggested.add(new TextOption("sam.ortiz@company.example", "Sam Ortiz", "Alpha Line", true));
      suggested.add(new TextOption("guest@example.com", "Alex Guest", "", true));
      suggested.add(new TextOption("mei.chen@example.com", "Mei Chen", "", true));
      ArrayList<TextOption> nameMatches = new ArrayList<TextOption>();
      for (TextOption suggestion : suggested) {
        // Counts enabled samples whose display text equals one fixed name; with these four samples
        // exactly one matches.
        if (suggestion != null && suggestion.enabled && "Mei Chen".equals(suggestion.text)) nameMatches.add(suggestion);
      }
      // The rule tag follows the match count: 1 gives UNIQUE, more than 1 gives SEVERAL, 0 gives
      // NONE. The same rule data is applied to every sample.
      DataAccessor ruleData = nameMatches.size() == 1 ? new DataAccessor("MEI_CHEN_UNIQUE", nameMatches) : nameMatches.size() > 1 ? new DataAccessor("MEI_CHEN_SEVERAL", nameMatches) : new DataAccessor("MEI_CHEN_NONE", nameMatches);
      suggestions = new ArrayList<CompanyAssignment>();
      for (TextOption suggestion : suggested) suggestions.add(AppPrefs.inferCompanyAssignment(suggestion, ruleData));
    }
    if (suggestions.isEmpty()) {
      membersList.addView(JsonUtils.createHintText(this, "No suggested people on this device. Use bulk import or type an email below."));
    } else {
      for (CompanyAssignment suggestion : suggestions) {
        TextOption record = suggestion.person;
        String state = suggestion.companyId;
        String confidence = suggestion.confidence;
        String reason = suggestion.reason;
        String company = suggestion.companyName;
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, UiStyles.dp(this, 6), 0, UiStyles.dp(this, 6));
        // An unassigned state or low confidence shows "Unassigned"; otherwise the text reads like
        // "X (high)".
        String state2 = "unassigned".equals(state) || "low".equals(confidence) ? "Unassigned" : company + " (" + confidence + ")";
        // Empty display text falls back to the detail, so such a row shows the detail twice.
        row.addView(JsonUtils.createBodyText(this, (record.text.isEmpty() ? record.detail : record.text) + " \u00b7 " + record.detail));
        // The reason is added in brackets only when it is non-empty.
        row.addView(JsonUtils.createHintText(this, state2 + " \u2014 " + suggestion.detail + (reason.isEmpty() ? "" : StringFormatter.join(" [", reason, "]"))));
        // The add button uses the same conditions as the label, so rows marked "Unassigned" never
        // offer one.
        if (canAdd && !"unassigned".equals(state) && !"low".equals(confidence)) {
          row.addView(JsonUtils.createSecondaryButton(this, "Add to ".concat(company), new DialogClickListener2(this, suggestion, active, record)));
        }
        membersList.addView(row);
      }
    }
    membersList.addView(JsonUtils.createDivider(this));
    membersList.addView(JsonUtils.createSectionTitle(this, "Add by email"));
    final EditText memberEmail = new EditText(this);
    memberEmail.setHint("Email");
    memberEmail.setSingleLine(true);
    memberEmail.setTextColor(UiStyles.textColor);
    memberEmail.setHintTextColor(UiStyles.mutedTextColor);
    memberEmail.setMinHeight(UiStyles.dp(this, 48));
    EditText memberName = new EditText(this);
    memberName.setHint("Name (optional)");
    memberName.setSingleLine(true);
    memberName.setTextColor(UiStyles.textColor);
    memberName.setHintTextColor(UiStyles.mutedTextColor);
    memberName.setMinHeight(UiStyles.dp(this, 48));
    // The name field is placed above the email field, but only the email field is handed to the
    // listener.
    membersList.addView(memberName);
    membersList.addView(memberEmail);
    // The last argument selects the listener's mode: 0 here and 1 for the bulk confirm below.
    membersList.addView(JsonUtils.createPrimaryButton(this, "Add member", new AddMembersClickListener(this, canAdd, memberEmail, active, 0)));

    membersList.addView(JsonUtils.createDivider(this));
    membersList.addView(JsonUtils.createSectionTitle(this, "Bulk import"));
    membersList.addView(JsonUtils.createHintText(this, "Paste a CSV, a spreadsheet export, or one person per line (name, email, department, job title). A preview is required. Nothing is written to the live directory."));
    final EditText paste = new EditText(this);
    paste.setHint("name,email,department,job title");
    paste.setMinLines(6);
    paste.setMinHeight(UiStyles.dp(this, 120));
    paste.setGravity(Gravity.TOP);
    paste.setTextColor(UiStyles.textColor);
    paste.setHintTextColor(UiStyles.mutedTextColor);
    // A "paste" extra prefills the bulk text.
    String initialText = getIntent() == null ? null : getIntent().getStringExtra("paste");
    if (initialText != null) paste.setText(initialText);
    membersList.addView(paste);
    // The preview area sits between the paste field and its buttons.
    bulkResultsLayout = new LinearLayout(this);
    bulkResultsLayout.setOrientation(LinearLayout.VERTICAL);
    membersList.addView(bulkResultsLayout);
    membersList.addView(JsonUtils.createSecondaryButton(this, "Preview", new ViewClickHandler(this, paste, 0)));
    // The confirm button is gated by the bulk-import permission rather than the add permission.
    membersList.addView(JsonUtils.createPrimaryButton(this, "Confirm preview", new AddMembersClickListener(this, canBulk, paste, active, 1)));
    if (getIntent() != null && getIntent().getBooleanExtra("focus_bulk", false)) paste.requestFocus();
    if (getIntent() != null) getIntent().getStringExtra("paste");
  }
}
