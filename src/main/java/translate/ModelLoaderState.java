package translate;

import app.telemetry.NamePair;
import app.webview.OptionalTask;

/** Holds a model loader together with its settings and its current load task. */
public final class ModelLoaderState {
  public static final NamePair tag =
      new NamePair(
          "TranslateModelLoader", "");
  /** The loading task, if one was started. */
  public OptionalTask loadTask;

  public final ModelLoader loader;

  public final FrameReader settings;

  /**
   * loadTask starts null and is the only mutable field; loader and settings are fixed at
   * construction.
   */
  public ModelLoaderState(ModelLoader loader, FrameReader settings) {
    this.loader = loader;
    this.settings = settings;
  }
}
