package translate;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.dw.communication.R;
import com.google.android.gms.internal.mlkit_genai_proofreading.j6_2;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.installs.EventTimer;
import app.shared.ConfigHolder;
import app.shared.EventLogger;
import app.shared.EventType;
import app.webview.PackTask;
import app.webview.TaskContinuation;

/** Populates a remote config with default values from an XML file and activates it. */
public final class RemoteConfigDefaults implements TaskContinuation {

  public final ConfigHolder remoteConfig;

  /** Mode 1 only keeps the config; any other mode also loads the XML defaults into it. */
  public RemoteConfigDefaults(ConfigHolder remoteConfig, int mode) {
    // Both branches assign the field before parsing, because setDefaultsFromXml reads
    // remoteConfig.context.
    switch (mode) {
      case 1:
        this.remoteConfig = remoteConfig;
        return;
      default:
        this.remoteConfig = remoteConfig;
        setDefaultsFromXml();
        return;
    }
  }

  /**
   * Parses XML defaults and stores them in {@code remoteConfig}.
   *
   * <p>Failing to parse defaults from a file is not considered a critical failure and is not
   * propagated further -- we just log it if it happens.
   */
  private void setDefaultsFromXml() {
    // Entries collect in a local map and merge in one step. After a parse error, the entries read
    // before it are still merged, and the shared defaults are locked only once.
    HashMap defaultsMap = new HashMap<>();

    Context context = remoteConfig.context;
    int xmlResource = R.xml.rapid_response_client_defaults;
    try {
      Resources resources = context.getResources();
      // Missing resources log an error and leave the map empty; the merge below still runs.
      if (resources == null) {
        Log.e(
            "DefaultsXmlParser",
            "Could not find the resources of the current context while trying to set defaults "
                + "from an XML.");
      } else {
        XmlPullParser parser = resources.getXml(xmlResource);
        int eventType = parser.getEventType();

        String currentTag = null;
        String currentKey = null;
        String currentValue = null;
        // START_TAG records the element name, TEXT fills the key or value, and the end of an
        // "entry" element commits the pair.
        while (eventType != XmlPullParser.END_DOCUMENT) {
          switch (eventType) {
            case XmlPullParser.START_TAG:
              currentTag = parser.getName();
              break;
            case XmlPullParser.END_TAG:
              if (parser.getName().equals("entry")) {
                // An entry missing its key or value is skipped with a warning. A duplicate key
                // replaces the earlier value.
                if (currentKey != null && currentValue != null) {
                  defaultsMap.put(currentKey, currentValue);
                } else {
                  Log.w(
                      "DefaultsXmlParser",
                      "An entry in the defaults XML has an invalid key and/or value tag.");
                }
                // Resetting after each entry keeps one entry's key or value from leaking into the
                // next.
                currentKey = null;
                currentValue = null;
              }
              // Clearing the tag on every end tag keeps whitespace text between elements from
              // being read as a key or value.
              currentTag = null;
              break;
            case XmlPullParser.TEXT:
              if (currentTag != null) {
                // Only keys and values are read from the defaults XML.
                switch (currentTag) {
                  case "key":
                    currentKey = parser.getText();
                    break;
                  case "value":
                    currentValue = parser.getText();
                    break;
                  default:
                    Log.w(
                        "DefaultsXmlParser",
                        "Encountered an unexpected tag while parsing the defaults XML.");
                }
              }
              break;
            default:
              break;
          }

          eventType = parser.next();
        }
      }
    } catch (XmlPullParserException | IOException e) {
      Log.e("DefaultsXmlParser", "Encountered an error while parsing the defaults XML file.", e);
    }

    synchronized (remoteConfig.defaults) {
      // Existing defaults with the same key are overwritten.
      remoteConfig.defaults.putAll(defaultsMap);
    }
  }

  /** Activates the fetched config and logs the activation. */
  @Override
  public PackTask then(Object input) {
    @SuppressWarnings("unused") // input must be actually null.
    Void unused = (Void) input;

    ConfigHolder innerRemoteConfig = remoteConfig;
    EventTimer options = new EventTimer(1);
    options.start();
    // Activation only repoints activeConfig at the fetched config object; the timer measures just
    // this swap.
    innerRemoteConfig.activeConfig = innerRemoteConfig.fetchedConfig;
    options.stop();
    EventLogger rcAnalytics = innerRemoteConfig.eventLogger;
    rcAnalytics.log(EventType.REMOTE_CONFIG_ACTIVATE, options);

    return j6_2.e(null);
  }
}
