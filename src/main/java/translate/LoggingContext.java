package translate;

import app.metrics.TelemetrySampler;
import app.shared.ConfigStore;

/** What translator logging needs: the config store and the telemetry sampler. */
public final class LoggingContext {
  public final ConfigStore configStore;
  public final TelemetrySampler sampler;

  public LoggingContext(ConfigStore configStore, TelemetrySampler sampler) {
    this.configStore = configStore;
    this.sampler = sampler;
  }
}
