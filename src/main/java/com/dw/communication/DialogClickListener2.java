/*
 * A single click listener whose behaviour is picked by the mode given at construction. The four
 * shared fields hold different objects in each mode and are cast back in onClick. Mode 0 shows a
 * toast about a pending member. Mode 1 removes an admin through CompanyRoles and reports the
 * outcome to the settings screen. Mode 2 handles a chat message tap, either confirming a view-once
 * open or loading extra text. Mode 3 merges contact requests into a group's organisation chart and
 * shows it as an editor or a read-only reporting line. Any other mode renders a cropped image to
 * bytes.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.async.CallTask;
import app.bridge.DialogHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Each constructor fixes the meaning of target, payload, extra and flag for one mode, and onClick
 * casts them back. A constructor argument of the wrong type therefore fails with a
 * ClassCastException only when the view is clicked, not when the listener is built.
 */
public final class DialogClickListener2 implements View.OnClickListener {
   /**
    * Values 0 to 3 have their own case; every other value, including the 4 set by the crop
    * constructor, runs the default image export branch.
    */
   public final int mode;
   public final KeyEvent.Callback target;
   public final boolean flag;
   public final Object payload;
   public final Object extra;

   /**
    * Builds a crop export listener with mode 4, which reaches the default branch. Here flag
    * chooses WebP over JPEG, payload is the dialog to dismiss and extra receives the bytes.
    */
   public DialogClickListener2(AlertDialog dialog, ImageCropView cropView, ByteFrameReceiver receiver, MainActivity activity, boolean webp) {
      this.mode = 4;
      this.target = cropView;
      this.flag = webp;
      this.payload = dialog;
      this.extra = receiver;
   }

   /**
    * Builds a mode 0 listener. Only the candidate's label is shown to the user.
    */
   public DialogClickListener2(CompanyAddMembersActivity activity, CompanyAssignment companyChartRow, boolean newCompany, TextOption candidatePerson) {
      this.mode = 0;
      this.target = activity;
      this.payload = companyChartRow;
      this.flag = newCompany;
      this.extra = candidatePerson;
   }

   /**
    * Builds a mode 2 listener for a chat message. The view may be null, in which case the extra
    * text load is skipped.
    */
   public DialogClickListener2(MainActivity ctx, boolean forChat, ChatMessage message, TextView view) {
      this.mode = 2;
      this.target = ctx;
      this.flag = forChat;
      this.payload = message;
      this.extra = view;
   }

   /**
    * Generic constructor used for modes 1 and 3. The caller must pass a base that is a
    * CompanySettingsActivity for mode 1 or a MainActivity for mode 3, with payload and extra of
    * the types that case casts to.
    */
   public DialogClickListener2(BaseActivity base, Object payload, Object extra, boolean flag, int mode) {
      this.mode = mode;
      this.target = base;
      this.payload = payload;
      this.extra = extra;
      this.flag = flag;
   }

   @Override
   public final void onClick(View it) {
      switch (this.mode) {
         case 0: {
            CompanyAddMembersActivity activity = (CompanyAddMembersActivity) this.target;
            CompanyAssignment companyChartRow = (CompanyAssignment) this.payload;
            boolean newCompany = this.flag;
            TextOption candidatePerson = (TextOption) this.extra;
            String companyId = companyChartRow.companyId;
            if (newCompany) {
               companyId.isEmpty();
            }
            // The toast uses duration 1, which is Toast.LENGTH_LONG.
            Toast.makeText(activity, candidatePerson.label.concat(" will be a member once you confirm on the live directory. They stay individual until then."), 1).show();
            return;
         }
         case 1: {
            CompanySettingsActivity activity = (CompanySettingsActivity) this.target;
            CompanyAdmin actor = (CompanyAdmin) this.payload;
            CompanyAdmin removedAdmin = (CompanyAdmin) this.extra;
            boolean active = this.flag;
            String actorEmail = activity.actorEmail;
            ArrayList admins = activity.company.pendingList;
            String name = removedAdmin.name;
            CallTask result;
            // The checks run in a fixed order: company active, then the actor's MANAGE_ADMINS
            // permission, then the target's existence. Each failure builds a record from the
            // unchanged admins list and a message.
            if (!active) {
               result = CompanyRoles.buildRecord(admins, "The company is not active yet.");
            } else if (!CompanyRoles.hasPermission(actorEmail, actor, CompanyPermission.MANAGE_ADMINS, true)) {
               result = CompanyRoles.buildRecord(admins, "You cannot manage admins for this company.");
            } else {
               CompanyAdmin existing = CompanyRoles.findByName(admins, name);
               // An entry already in mode 3 is treated like an absent one, so removing the same
               // person twice gives "That person is not an admin."
               if (existing != null && existing.mode != 3) {
                  // The removed person stays in the list under the same name, now in mode 3 with
                  // an empty set.
                  ArrayList updated = CompanyRoles.replaceOrAdd(admins, new CompanyAdmin(name, 3, Collections.EMPTY_SET));
                  // The owner guard applies only when the removed entry was active. For example,
                  // with admins [A active, B not active], removing A leaves countActive(updated)
                  // at 0 and fails, while removing B succeeds and logs "Co-admin removed."
                  result = existing.isActive() && CompanyRoles.countActive(updated) < 1
                        ? CompanyRoles.buildRecord(admins, "A company must keep at least one Owner.")
                        : new CallTask(true, updated,
                              new AdminAction("remove_admin", name, existing.isActive() ? "Owner removed." : "Co-admin removed."),
                              "Admin powers were removed.");
               } else {
                  result = CompanyRoles.buildRecord(admins, "That person is not an admin.");
               }
            }

            // The screen receives the result on every path, failure records included, so it can
            // show the message.
            activity.onCompanyUpdated(result);
            return;
         }
         case 2: {
            MainActivity activity = (MainActivity) this.target;
            boolean forChat = this.flag;
            ChatMessage message = (ChatMessage) this.payload;
            TextView view = (TextView) this.extra;
            // When forChat is false, or the message is not view-once, view-once handling is
            // skipped and only the extra text check below runs.
            if (forChat) {
               boolean viewOnce = message.viewOnce;
               if (viewOnce) {
                  if (!viewOnce) {
                     return;
                  }
                  String serverId = message.remoteId;
                  // A view-once message needs a non-blank remote id. Without one it falls through
                  // to the "not available online" toast.
                  if (serverId != null && !serverId.trim().isEmpty()) {
                     Session account = activity.account;
                     // View-once content can only be opened while signed in and connected
                     if (account != null && account.signedIn && activity.connection.isConnected()) {
                        // The kind only selects the dialog title. Cancel has a null listener and
                        // just closes the dialog, while Open hands the message to
                        // MessageActionClickListener in its mode 0.
                        String kind = MainActivity.isPhotoMessage(message) ? "photo" : "message";
                        new AlertDialog.Builder(activity)
                              .setTitle(activity.localize("photo".equals(kind) ? "Open photo once?" : "Open message once?"))
                              .setMessage(activity.localize("It cannot be opened again on this account."))
                              .setNegativeButton(activity.localize("Cancel"), null)
                              .setPositiveButton(activity.localize("Open"), new MessageActionClickListener(activity, message, 0)).show();
                        return;
                     }
                  }
                  // Reached when the message has no usable remote id, the account is missing or
                  // signed out, or the connection is down.
                  Toast.makeText(activity, "This view-once message is not available online.", 1).show();
                  return;
               }
            }
            // Extra text is loaded only for a collapsed message whose view is visible and has no
            // cached extra text. Once getExtraText returns something non-empty, later taps do
            // nothing here.
            if (!message.expanded && view != null && view.getVisibility() == View.VISIBLE && activity.getExtraText(message).isEmpty()) {
               activity.loadExtraText(view, message);
            }
            return;
         }
         case 3: {
            MainActivity activity = (MainActivity) this.target;
            ArrayList requests = (ArrayList) this.payload;
            Conversation2 group = (Conversation2) this.extra;
            boolean newCompany = this.flag;
            ArrayList<NamePair> allowed = new ArrayList<>();
            // Each request becomes a pair of a stable id and a display name. The id is the
            // requestId when it is non-empty, otherwise the peerId; the name is a non-blank
            // displayName, otherwise the peerId. For example, requestId "", peerId "p7" and
            // displayName " " give ("p7", "p7").
            for (ContactRequest request : (ArrayList<ContactRequest>) requests) {
               String requestId = request.requestId;
               String peerId = request.peerId;
               String stableId = requestId != null && !requestId.isEmpty() ? request.requestId : peerId;
               String displayName = request.displayName;
               if (displayName != null && !displayName.trim().isEmpty()) {
                  peerId = request.displayName;
               }
               allowed.add(new NamePair(stableId, peerId));
            }

            Session account = activity.account;
            String viewerId;
            // The viewer is matched by the account email, even a blank or null one, and by "" when signed out.
            if (account == null) {
               viewerId = "";
            } else {
               String email = account.email;
               if (email != null && !email.isEmpty()) {
                  viewerId = activity.account.email;
               } else {
                  viewerId = activity.account.email;
               }
            }

            String groupId = group.id;
            // The holder wraps the activity. Its activity, host, supplies every localized string
            // below, and the holder itself is passed on to the row editors.
            StringTranslateFunction holder = new StringTranslateFunction(activity);
            MainActivity host = holder.activity;
            ConnectionPool pool = new ConnectionPool(9);
            // Nothing is shown while the activity is finishing.
            if (!activity.isFinishing()) {
               CompanyEditHandler existingCompanies = ChatUtils.loadOrgGroup(activity, groupId);
               // A LinkedHashMap keyed by id keeps the saved members in their stored order and
               // appends new members after them.
               LinkedHashMap<String, CompanyChoice> nodes = new LinkedHashMap<>();
               for (CompanyChoice node : (List<CompanyChoice>) existingCompanies.members) {
                  nodes.put(node.id, node);
               }

               // Make sure every allowed member has a node, refreshing names that changed
               for (NamePair pair : allowed) {
                  String cachedName = pair.first;
                  String name = pair.second;
                  // A pair with an empty stable id is never added to the chart.
                  if (cachedName.isEmpty()) {
                     continue;
                  }
                  CompanyChoice existing = nodes.get(cachedName);
                  if (existing == null) {
                     String key = pair.first;
                     // A new member gets its id as the name when the name is empty, plus an empty
                     // department, an empty manager and no role ids.
                     nodes.put(key, new CompanyChoice(key, name.isEmpty() ? cachedName : name, "", "", Collections.EMPTY_LIST));
                  } else if (!name.isEmpty() && !name.equals(existing.displayName)) {
                     nodes.put(cachedName, new CompanyChoice(existing.id, pair.second, existing.departmentId, existing.managerId, existing.roleIds));
                  }
               }

               List departments = (List) existingCompanies.departments;
               List approvers = (List) existingCompanies.roles;
               int version = existingCompanies.version;
               // The merged chart keeps the loaded version, departments and roles; only the member
               // list changes.
               CompanyEditHandler updated = new CompanyEditHandler(groupId, version, departments, approvers, new ArrayList(nodes.values()));
               List updatedApprovers = (List) updated.roles;
               CommunicatorUtils.validateOrgChart(updated);
               CompanyEditHandler visible;
               if (newCompany) {
                  visible = CommunicatorUtils.parseOrgChart(CommunicatorUtils.orgChartToJson(updated));
               } else {
                  // Members only see their own reporting line
                  CompanyChoice me = CommunicatorUtils.findPerson(updated, viewerId);
                  // A viewer with no node gets an empty chart that still carries the group id and
                  // version.
                  if (me == null) {
                     List empty = Collections.EMPTY_LIST;
                     visible = new CompanyEditHandler((String) updated.groupId, updated.version, empty, empty, empty);
                  } else {
                     ArrayList<CompanyChoice> people = new ArrayList<>();
                     people.add(me);
                     CompanyChoice manager = CommunicatorUtils.findPerson(updated, me.managerId);
                     if (manager != null) {
                        // The manager is copied without their own manager or roles, so the
                        // viewer's line stops one level up.
                        people.add(new CompanyChoice(manager.id, manager.displayName, manager.departmentId, "", Collections.EMPTY_LIST));
                     }

                     ArrayList visibleDepartments = new ArrayList<>();
                     SanitizedTriple department = CommunicatorUtils.findDepartment(updated, me.departmentId);
                     if (department != null) {
                        visibleDepartments.add(department);
                        // The department's third field is the head's id. The head is added only if
                        // not already listed, for example when the head is the viewer's manager,
                        // so no one appears twice.
                        CompanyChoice head = CommunicatorUtils.findPerson(updated, department.third);
                        if (head != null) {
                           String ownerId = head.id;
                           boolean listed = false;
                           for (CompanyChoice person : people) {
                              if (person.id.equals(ownerId)) {
                                 listed = true;
                                 break;
                              }
                           }
                           if (!listed) {
                              people.add(new CompanyChoice(head.id, head.displayName, head.departmentId, "", Collections.EMPTY_LIST));
                           }
                        }
                     }

                     ArrayList visibleApprovers = new ArrayList<>();
                     for (ConfigRecord approver : (List<ConfigRecord>) updatedApprovers) {
                        // Only roles whose title is among the viewer's role ids are kept, and each
                        // lists just the viewer's id in place of its full list.
                        if (me.roleIds.contains(approver.title)) {
                           visibleApprovers.add(new ConfigRecord(approver.title, approver.description, Collections.singletonList(me.id)));
                        }
                     }

                     visible = new CompanyEditHandler((String) updated.groupId, updated.version, visibleDepartments, visibleApprovers, people);
                  }
               }

               ScrollView scrollView = new ScrollView(activity);
               LinearLayout layout = new LinearLayout(activity);
               // Orientation 1 is LinearLayout.VERTICAL. Padding is 18 dp on the sides and bottom
               // and 8 dp on top, and the layout params -1 and -2 mean match_parent width and
               // wrap_content height.
               layout.setOrientation(1);
               int padding = UiStyles.dp(activity, 18);
               layout.setPadding(padding, UiStyles.dp(activity, 8), padding, padding);
               scrollView.addView(layout, new LinearLayout.LayoutParams(-1, -2));
               layout.addView(ChatUtils.createHeading(activity, host.localize("Organisation"), 18));
               layout.addView(ChatUtils.createCaption(activity,
                     newCompany
                     ? host.localize("Set managers, departments and approver roles for this group. Approval steps can use a person's manager, a department head, or a named role.")
                     : host.localize("Your reporting line in this group. Other people's managers are not shown.")));
               if (!newCompany) {
                  // The read-only dialog looks everything up in the trimmed visible chart, so it
                  // can only show people kept above.
                  CompanyChoice me = CommunicatorUtils.findPerson(visible, viewerId);
                  if (me == null) {
                     layout.addView(ChatUtils.createCaption(activity, host.localize("No reporting line is set for you yet.")));
                  } else {
                     CompanyChoice managerNode = CommunicatorUtils.findPerson(visible, me.managerId);
                     SanitizedTriple department = CommunicatorUtils.findDepartment(visible, me.departmentId);
                     layout.addView(ChatUtils.createHeading(activity, host.localize("Your manager"), 14));
                     layout.addView(ChatUtils.createCaption(activity, managerNode == null ? host.localize("Not set") : managerNode.displayName));
                     layout.addView(ChatUtils.createHeading(activity, host.localize("Department"), 14));
                     String departmentText;
                     // The text is the department name, or "Not set". When a non-empty head id
                     // resolves to a person, it is extended to "name · Head: head name".
                     if (department == null) {
                        departmentText = host.localize("Not set");
                     } else {
                        departmentText = department.second;
                     }
                     if (department != null) {
                        String headId = department.third;
                        if (!headId.isEmpty()) {
                           CompanyChoice head = CommunicatorUtils.findPerson(visible, headId);
                           if (head != null) {
                              StringBuilder builder = DialogHelper.builderOf(departmentText, " \u00b7 ");
                              DialogHelper.appendLabel(host, "Head", builder, ": ");
                              departmentText = builder.append(head.displayName).toString();
                           }
                        }
                     }
                     layout.addView(ChatUtils.createCaption(activity, departmentText));
                  }
                  // The read-only dialog has only a Close button with no listener.
                  DialogHelper.withTitleAndView(host, "Organisation", new AlertDialog.Builder(activity), scrollView)
                        .setPositiveButton(host.localize("Close"), null).show();
               } else {
                  // The editor works on fresh row lists built from the merged chart. Role item
                  // lists and member role ids are new ArrayLists, so edits change these rows
                  // rather than the lists inside updated.
                  ArrayList departmentRows = new ArrayList<>();
                  for (SanitizedTriple department : (List<SanitizedTriple>) updated.departments) {
                     departmentRows.add(new DraftState(department.first, department.second, department.third));
                  }
                  LinearLayout departmentsContainer = ChatUtils.createVerticalLayout(activity);
                  layout.addView(ChatUtils.createHeading(activity, host.localize("Departments"), 16));
                  View addDepartmentButton = UiStyles.createTextButton(activity, host.localize("Add department"), R.drawable.ic_dw_add, UiStyles.accentColor, 0);
                  layout.addView(departmentsContainer);
                  layout.addView(addDepartmentButton);

                  ArrayList approverRows = new ArrayList<>();
                  for (ConfigRecord approver : (List<ConfigRecord>) updatedApprovers) {
                     approverRows.add(new InputField(approver.title, approver.description, new ArrayList<>(approver.items)));
                  }
                  LinearLayout rolesContainer = ChatUtils.createVerticalLayout(activity);
                  layout.addView(ChatUtils.createHeading(activity, host.localize("Approver roles"), 16));
                  View addRoleButton = UiStyles.createTextButton(activity, host.localize("Add role"), R.drawable.ic_dw_add, UiStyles.accentColor, 0);
                  layout.addView(rolesContainer);
                  layout.addView(addRoleButton);

                  ArrayList reportingRows = new ArrayList<>();
                  for (CompanyChoice node : (List<CompanyChoice>) updated.members) {
                     reportingRows.add(new CompanyChoice(node.id, node.displayName, node.departmentId, node.managerId, new ArrayList<>(node.roleIds)));
                  }
                  LinearLayout reportingContainer = ChatUtils.createVerticalLayout(activity);
                  layout.addView(ChatUtils.createHeading(activity, host.localize("Reporting lines"), 16));
                  layout.addView(reportingContainer);

                  // The populate calls run after all containers are attached. The add buttons
                  // receive the same row lists and containers, so every editor shares one edited
                  // state.
                  ChatUtils.populateDepartmentEditors(activity, departmentsContainer, departmentRows, reportingRows, holder);
                  addDepartmentButton.setOnClickListener(new ActionClickListener6(departmentsContainer, departmentRows, activity, holder, reportingRows, reportingContainer));
                  ChatUtils.populateRoleEditors(activity, rolesContainer, approverRows, reportingRows, holder);
                  addRoleButton.setOnClickListener(new ActionClickListener12(activity, rolesContainer, approverRows, reportingRows, holder));
                  ChatUtils.populateDepartmentRows(activity, reportingContainer, reportingRows, departmentRows, holder);
                  // Save is created with a null listener. The show listener receives the dialog,
                  // the three containers, the pool, the merged chart, the group id, all row lists
                  // and the holder, so any save handling lives there.
                  AlertDialog dialog = DialogHelper.createWithPositive(host, "Save",
                        DialogHelper.withTitleAndView(host, "Organisation", new AlertDialog.Builder(activity), scrollView)
                              .setNegativeButton(host.localize("Cancel"), null), null);
                  dialog.setOnShowListener(new DialogShowListener2(activity, dialog, departmentsContainer, rolesContainer, reportingContainer, pool, updated,
                        groupId, departmentRows, approverRows, reportingRows, holder));
                  dialog.show();
               }
            }

            return;
         }
         default: {
            ImageCropView cropView = (ImageCropView) this.target;
            boolean webp = this.flag;
            Dialog dialog = (AlertDialog) this.payload;
            ByteFrameReceiver receiver = (ByteFrameReceiver) this.extra;
            // The crop view renders the selected area as a new bitmap, which is compressed and
            // then recycled below.
            Bitmap bitmap = cropView.renderCrop();
            byte[] bytes;
            if (webp) {
               // API 30 and later use WEBP_LOSSY; older levels use WEBP.
               Bitmap.CompressFormat format = Build.VERSION.SDK_INT >= 30 ? Bitmap.CompressFormat.WEBP_LOSSY
                     : Bitmap.CompressFormat.WEBP;
               // Qualities are tried in array order, and the index limit means at most the first
               // three entries are used.
               int[] qualities = ImagePaths.THUMBNAIL_SIZES;
               int index = 0;
               // Try each WebP quality until the image fits in 900 KiB; fall back to JPEG otherwise
               while (true) {
                  if (index >= 3) {
                     ByteArrayOutputStream stream = new ByteArrayOutputStream();
                     bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                     bytes = stream.toByteArray();
                     break;
                  }
                  int quality = qualities[index];
                  ByteArrayOutputStream stream = new ByteArrayOutputStream();
                  bitmap.compress(format, quality, stream);
                  bytes = stream.toByteArray();
                  // The first non-empty result of at most 921600 bytes, which is 900 × 1024, is
                  // kept. For example, if the first quality gives 1.2 MB and the second 800 KB,
                  // the second is used. If all three miss, JPEG at quality 70 is used whatever its
                  // size.
                  if (bytes.length > 0 && bytes.length <= 921600) {
                     break;
                  }
                  index++;
               }
            } else {
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               // Without WebP, a single JPEG at quality 88 is produced with no size limit.
               bitmap.compress(Bitmap.CompressFormat.JPEG, 88, stream);
               bytes = stream.toByteArray();
            }
            // The bitmap is recycled after compression and cannot be used afterwards. The dialog
            // is dismissed before the receiver gets the bytes.
            bitmap.recycle();
            dialog.dismiss();
            receiver.receive(bytes);
            return;
         }
      }
   }
}
