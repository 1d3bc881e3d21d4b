/*
 * Runs one of many dialog actions against the shared state of a single DialogPresenter: its
 * drafts, the loaded project, task and schedule, and the current mode. Each case reads or changes
 * that state directly and often ends by rebuilding the view or opening another screen. The save
 * cases (4, 12, 14, 20, 22) build a JSON request from a draft. They pass a JsonRequestTask and a
 * ProjectSyncResponseHandler with the same code (1 to 5) to loadAsync, and any exception goes to
 * showError. The version-copy cases (3, 8, 13, 17) load the server's current version into a draft,
 * which the stale checks in the save cases then compare against.
 */
package com.dw.communication;

import java.time.ZoneId;

import org.json.JSONObject;

/**
 * Runs one DialogPresenter action chosen by actionId. An unknown id turns this into a one-second tick
 * that reposts itself.
 */
public final class ProjectSyncTask implements Runnable {
   public final int actionId;
   public final DialogPresenter controller;

   public ProjectSyncTask(DialogPresenter controller, int actionId) {
      this.actionId = actionId;
      this.controller = controller;
   }

   public final void run() {
      switch(this.actionId) {
      case 0:
         this.controller.selectProject(null);
         break;
      case 1:
         this.controller.editSchedule(null);
         break;
      case 2:
         this.controller.editTask(null);
         break;
      case 3:
         // Adopts the loaded project's version into the draft. The stale check in case 4 then
         // compares against this newer number.
         this.controller.projectDraft.version = ((JSONObject)this.controller.project.project).optInt("version");
         break;
      case 4:
         DialogPresenter controller = this.controller;

         try {
            // A draft with an empty id is new and is never stale. An existing one is stale when no
            // project is loaded or the versions differ. For example, draft version 3 against
            // server version 4 makes stale true, so require is given false.
            boolean stale = !controller.projectDraft.id.isEmpty() && (controller.project == null || controller.projectDraft.version != ((JSONObject)controller.project.project).getInt("version"));
            WorkValidation.require("Project changed. Refresh and review the current version.", !stale);
            // When no project is loaded, the request is built with canManage false.
            JSONObject req = controller.projectDraft.saveProjectRequest(controller.tenant, controller.project != null && controller.project.canManage);
            // Code 1 ties this request task to the handler with the same code, so the response is
            // handled as a project save.
            controller.loadAsync(true, new JsonRequestTask(controller, req, 1), new ProjectSyncResponseHandler(controller, 1));
         } catch (Exception e) {
            controller.showError(e);
         }
         break;
      case 5:
         this.controller.refresh();
         break;
      case 6:
         controller = this.controller;
         // Status drafts are kept per task id. One is created through ResultMapper only the first
         // time a task is visited, so later visits keep earlier edits.
         controller.statusDraft = controller.responseDrafts.computeIfAbsent(controller.currentTask.optString("id"), new ResultMapper(controller, 1));
         // Flags the reused draft when the task's version has moved on since the draft was made.
         controller.stale = controller.statusDraft.version != controller.currentTask.optInt("version");
         controller.mode = 6;
         controller.rebuildView();
         break;
      case 7:
         this.controller.editTask(this.controller.currentTask);
         break;
      case 8:
         this.controller.taskDraft.version = this.controller.currentTask.optInt("version");
         break;
      case 9:
         controller = this.controller;
         controller.pickDateTime(
            controller.taskDraft.dueAt, ZoneId.systemDefault().getId(), new OwnerFieldSetter(controller, 6), false
         );
         break;
      case 10:
         // Clearing the id before rebuilding makes the task draft count as a new task from here
         // on.
         this.controller.taskDraft.id = "";
         this.controller.rebuildView();
         break;
      case 11:
         controller = this.controller;
         // Chooses where to go back to from the mode. Modes 2 to 6 reopen the project task, or do
         // a reload(true) when no project is loaded. Modes 9 and 10 reopen the assignment's
         // occurrence, and mode 11 opens the snapshot's project. Any other mode reloads, passing
         // true only for 7 or 8; for example, mode 8 gives reload(true) and mode 1 gives
         // reload(false).
         if (controller.mode != 2 && controller.mode != 3 && controller.mode != 4 && controller.mode != 5 && controller.mode != 6) {
            if (controller.mode != 9 && controller.mode != 10) {
               if (controller.mode == 11) {
                  controller.openProject(controller.snapshot.optString("id"));
               } else {
                  controller.reload(controller.mode == 7 || controller.mode == 8);
               }
            } else {
               controller.openOccurrence(controller.assignment.occurrence.optString("id"));
            }
         } else if (controller.project == null) {
            controller.reload(true);
         } else {
            controller.openProjectTask(
               ((JSONObject)controller.project.project).optString("id"), controller.currentTask == null ? "" : controller.currentTask.optString("id"), true
            );
         }
         break;
      case 12:
         controller = this.controller;

         try {
            JSONObject request = controller.taskDraft.buildSaveRequest(controller.tenant, controller.project);
            controller.loadAsync(true, new JsonRequestTask(controller, request, 2), new ProjectSyncResponseHandler(controller, 2));
         } catch (Exception e) {
            controller.showError(e);
         }
         break;
      case 13:
         this.controller.statusDraft.version = this.controller.currentTask.optInt("version");
         break;
      case 14:
         controller = this.controller;

         try {
            // The same version guard as case 4, applied to the status draft against the current
            // task.
            WorkValidation.require("Task changed. Refresh and review the current version.", controller.statusDraft.version == controller.currentTask.getInt("version"));

            JSONObject request = WorkValidation.buildTaskStatusUpdate(
               controller.tenant,
               controller.project,
               controller.currentTask,
               controller.statusDraft.status,
               controller.statusDraft.note,
               controller.statusDraft.limiter
            );
            controller.loadAsync(true, new JsonRequestTask(controller, request, 3), new ProjectSyncResponseHandler(controller, 3));
         } catch (Exception e) {
            controller.showError(e);
         }
         break;
      case 15:
         // Dismisses the dialog before tearing the presenter down.
         this.controller.dialog.dismiss();
         this.controller.destroy();
         break;
      case 16:
         this.controller.editSchedule(this.controller.schedule);
         break;
      case 17:
         this.controller.recurringDraft.version = this.controller.schedule.optInt("version");
         break;
      case 18:
         controller = this.controller;
         controller.showMultiChoice("Assignees", controller.workList.members, "name", controller.recurringDraft.assigneeList, 100, false);
         break;
      case 19:
         controller = this.controller;
         FormSchedule draft = controller.recurringDraft;
         // Unlike case 9, this picker call is given the schedule's own time zone, setter code 16
         // and true as its last argument.
         controller.pickDateTime(draft.startLocal, draft.timeZone, new OwnerFieldSetter(controller, 16), true);
         break;
      case 20:
         controller = this.controller;

         try {
            JSONObject request = controller.recurringDraft.toRequest(controller.tenant, controller.workList);
            controller.loadAsync(true, new JsonRequestTask(controller, request, 4), new ProjectSyncResponseHandler(controller, 4));
         } catch (Exception e) {
            controller.showError(e);
         }
         break;
      case 21:
         this.controller.loadRecord(this.controller.assignment.formId);
         break;
      case 22:
         controller = this.controller;

         try {
            JSONObject request = controller.response.complete(controller.tenant, controller.assignment, controller.resultCache);
            controller.loadAsync(true, new JsonRequestTask(controller, request, 5), new ProjectSyncResponseHandler(controller, 5));
         } catch (Exception e) {
            controller.showError(e);
         }
         break;
      default:
         // Any other id acts as a ticker. It reposts itself every 1000 ms while the presenter is
         // active and stops on the first run after it is not.
         controller = this.controller;
         if (controller.isActive()) {
            controller.mainHandler.postDelayed(this, 1000L);
         }
      }
   }
}
