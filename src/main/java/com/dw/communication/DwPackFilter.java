/*
 * Accepts names ending in ".dwpack", case-sensitive; the directory is ignored.
 */
package com.dw.communication;

import java.io.File;
import java.io.FilenameFilter;

public final class DwPackFilter implements FilenameFilter {
  @Override
  public boolean accept(File dir, String name) {
    return name.endsWith(".dwpack");
  }
}
