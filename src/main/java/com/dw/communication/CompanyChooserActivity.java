/*
 * Lets the user join one of a fixed list of companies, create a company, or continue alone. Search
 * text filters the join buttons through renderCompanyList. A selected choice arrives at
 * onChoiceSelected, which writes the kind of account, names, role and visibility into the stored
 * company state and saves it. In demo mode nothing is saved.
 */
package com.dw.communication;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

public final class CompanyChooserActivity extends BaseActivity {
  public LinearLayout contentLayout;
  public LinearLayout companyListLayout;
  public boolean demoMode;
  public static final int NO_REQUEST = 0;
  /**
   * Filter text used by renderCompanyList; an empty value lists every company.
   */
  public String searchQuery = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UiStyles.applySystemBarsStyle(this, true);
    demoMode = getIntent() != null && getIntent().getBooleanExtra("eagle_demo", false);
    contentLayout = JsonUtils.createContentLayout(this);
    setContentView(JsonUtils.wrapInScroll(this, contentLayout));
    contentLayout.removeAllViews();
    contentLayout.addView(JsonUtils.createHeader(this, "Your company", new CompanyChooserClickListener(this, 0)));
    contentLayout.addView(JsonUtils.createBodyText(this, "You can join a company, create one, or continue on your own. You can change this later in Settings."));

    contentLayout.addView(JsonUtils.createSectionTitle(this, "Join an existing company"));
    EditText searchEdit = new EditText(this);
    searchEdit.setHint("Search companies");
    searchEdit.setText(searchQuery);
    searchEdit.setSingleLine(true);
    searchEdit.setTextColor(UiStyles.textColor);
    searchEdit.setHintTextColor(UiStyles.mutedTextColor);
    searchEdit.setMinHeight(UiStyles.dp(this, 48));
    // The watcher gets this activity, so text changes can re-run the filtering.
    searchEdit.addTextChangedListener(new TextChangeWatcher(this, 2));
    contentLayout.addView(searchEdit);
    companyListLayout = new LinearLayout(this);
    companyListLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.addView(companyListLayout);
    // The list is rendered before the later sections are added, so it sits directly under the
    // search box.
    renderCompanyList();

    contentLayout.addView(JsonUtils.createDivider(this));
    contentLayout.addView(JsonUtils.createSectionTitle(this, "Create a new company"));
    final EditText createEdit = new EditText(this);
    createEdit.setHint("Company name");
    createEdit.setSingleLine(true);
    createEdit.setTextColor(UiStyles.textColor);
    createEdit.setHintTextColor(UiStyles.mutedTextColor);
    createEdit.setMinHeight(UiStyles.dp(this, 48));
    contentLayout.addView(createEdit);
    contentLayout.addView(JsonUtils.createPrimaryButton(this, "Create company", new ViewClickHandler(this, createEdit, 1)));

    contentLayout.addView(JsonUtils.createDivider(this));
    contentLayout.addView(JsonUtils.createSecondaryButton(this, "Continue as an individual", new CompanyChooserClickListener(this, 1)));
  }

  /**
   * Rebuilds the list from scratch on each call, so repeated calls don't stack rows. It does
   * nothing until onCreate has created the layout.
   */
  public void renderCompanyList() {
    if (companyListLayout == null) return;
    companyListLayout.removeAllViews();
    ArrayList<StringPair> companies = new ArrayList<StringPair>();
    companies.add(new StringPair("northwind-alpha-line", "Northwind Industries (NWI), Alpha Line"));
    companies.add(new StringPair("harborview-ltd", "Harborview Ltd"));
    // The query is trimmed and lower-cased with ROOT, so "  Harbor " becomes "harbor" and matches
    // the second entry by both label and id.
    String query = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
    ArrayList<StringPair> matches = new ArrayList<StringPair>();
    for (StringPair candidate : companies) {
      // Entries that are null or have an empty label are never listed.
      if (candidate == null || candidate.second.isEmpty()) continue;
      // A non-empty query must appear in the label or the id; an empty query lets everything
      // through.
      if (!query.isEmpty()
          && !candidate.second.toLowerCase(Locale.ROOT).contains(query)
          && !candidate.first.toLowerCase(Locale.ROOT).contains(query)) continue;
      matches.add(candidate);
    }
    // When nothing matches, a hint replaces the buttons.
    if (matches.isEmpty()) {
      companyListLayout.addView(JsonUtils.createHintText(this, "No companies match that name."));
      return;
    }
    for (StringPair candidate : matches) {
      // Each button passes its own pair to the handler in mode 2.
      companyListLayout.addView(JsonUtils.createSecondaryButton(this, "Request to join ".concat(candidate.second), new ViewClickHandler(this, candidate, 2)));
    }
  }

  /**
   * Applies a chosen company option to the stored state; in demo mode it returns before loading
   * anything.
   */
  public void onChoiceSelected(CompanyChoice choice) {
    String description = (String) choice.companyName;
    String companyName = (String) choice.companyId;
    if (demoMode) return;
    GroupDraft company = AppPrefs.loadCompanyState(this);
    ArrayList<AdminAccount> members = company.memberList;
    // Type 1 means join and 2 means create; any other value means individual.
    String accountType = choice.type == 1 ? "join" : choice.type == 2 ? "create" : "individual";
    company.accountType = accountType;
    company.displayName = companyName;
    company.description = description;
    company.memberRole = (String) choice.role;
    // The assignment inside the condition saves the status as visibility, and only
    // "pending_company" adds a membership.
    if ("pending_company".equals(company.visibility = (String) choice.status)) {
      boolean found = false;
      // The scan keeps a second entry with the same company id from being added.
      for (AdminAccount member : members) {
        if (member.companyId.equals(companyName)) {
          found = true;
          break;
        }
      }
      if (!found) members.add(new AdminAccount(companyName, description, "me", "", "", "pending_company"));
    }
    // Saved whether or not a member was added.
    AppPrefs.saveCompanyState(this, company);
  }
}
