/*
 * Applies a value to one of two targets chosen by kind. Kind 0 stores a String in an
 * ApprovalDialog's state text. Any other kind applies an DownloadResult to an UpdatePrompter
 * and re-renders it.
 */
package com.dw.communication;

import java.util.function.Consumer;

public final class ResultConsumer2 implements Consumer {
   public final Object target;
   public final int kind;
   public ResultConsumer2(Object target, int kind){
      this.kind = kind;
      this.target = target;
   }
   @Override public final void accept(Object value){
      switch(kind){
      
      case 0: {
           ApprovalDialog dialog = (ApprovalDialog) target;
           dialog.workflowDraft.data = (String) value;
           return;
      }
      default: {
           UpdatePrompter prompter = (UpdatePrompter) target;
           DownloadResult result = (DownloadResult) value;
           // checking and update are set before showUpdateDialog, so it sees the finished
           // check.
           prompter.checking = false;
           UpdateInfo update = prompter.update = result.target;
           // A status message is set only for checks the user requested. A check that finds an
           // update leaves message unchanged.
           if (prompter.attempted) {
              boolean failed = result.active;
              // Only report a message when the check failed or found nothing newer.
              if (failed || update == null) {
                 prompter.message = failed ? prompter.localize("Could not check updates. Try again later.",
                         "\u6682\u65f6\u65e0\u6cd5\u68c0\u67e5\u66f4\u65b0\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002")
                         : prompter.localize("No newer compatible Eagle update is available.",
                         "\u6682\u65e0\u9002\u7528\u7684 Eagle \u65b0\u7248\u672c\u3002");
              }
           }
           // The flag is reset after every result, so it covers only this one check.
           prompter.attempted = false;
           prompter.showUpdateDialog();
           return;
      }

      }
   }
}
