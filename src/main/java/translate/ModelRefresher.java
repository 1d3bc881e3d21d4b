/*
 * Calls refresh on the wrapped ModelLoader; mode 0 and every other mode do the same thing, so the
 * mode has no effect.
 */
package translate;

/** A {@link Runnable} that refreshes a model loader. */
public final class ModelRefresher implements Runnable {
  public final int mode;
  public final ModelLoader model;

  public ModelRefresher(ModelLoader model, int mode) {
    this.mode = mode;
    this.model = model;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        model.refresh();
        return;
      default:
        model.refresh();
        return;
    }
  }
}
