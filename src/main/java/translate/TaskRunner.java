/*
 * Does one of three jobs chosen by mode. Mode 0 tears down a TranslatorImpl's native translator.
 * Mode 1 reads the value of a ValueRef. Other modes run a Worker and pass either its result or
 * what it threw to its l field.
 */
package translate;

import androidx.work.Worker;

import com.google.mlkit.nl.translate.internal.TranslateJni;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import app.async.NativeResource;
import app.queue.ValueRef;
import app.telemetry.Checks;
import app.work.WorkResult;

/** A {@link Runnable} whose work depends on its mode and target. */
public final class TaskRunner implements Runnable {
  public final int mode;
  public final Object target;

  public TaskRunner(Object target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  /**
   * This overload always uses mode 1, whatever mode is passed.
   */
  public TaskRunner(ValueRef target, int mode) {
    this.mode = 1;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        {
          // Releases the native translator of the target.
          TranslatorImpl translator = (TranslatorImpl) target;
          translator.k.B();
          // getAndSet(null) removes the native handle atomically, so a second release finds null
          // and fails checkState instead of releasing twice.
          NativeResource resource = (TranslateJni) translator.h.getAndSet(null);
          Checks.checkState(resource != null);
          resource.release(translator.j);
          return;
        }
      case 1:
        {
          Object value = ((ValueRef) target).value;
          return;
        }
      default:
        {
          Worker worker = (Worker) target;
          try {
            WorkResult result = worker.f();
            worker.l.i(result);
          } catch (Throwable e) {
            worker.l.j(e);
          }
          return;
        }
    }
  }
}
