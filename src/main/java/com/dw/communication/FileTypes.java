/*
 * Sorts a file into a FileCategory, from its name first and its MIME type second. A static block
 * turns space-separated extension lists into one lookup map, which is frozen once built.
 * detectType cleans the name, strips any URL query or fragment, takes the text after the last dot
 * and returns its category if known. Otherwise it cleans the MIME type and tries exact matches,
 * then an ordered run of prefix, suffix and substring checks. It ends with GENERIC when nothing
 * matches.
 */
package com.dw.communication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class FileTypes {
  /**
   * Each list holds lowercase extensions without dots, separated by single spaces, because
   * registerExtensions splits on one space and detectType lowercases before lookup.
   */
  private static final String PDF = "pdf";
  private static final String DOCUMENT = "doc docx docm dot dotx odt ott rtf pages";
  private static final String SPREADSHEET = "xls xlsx xlsm xlsb xlt xltx ods ots numbers";
  private static final String PRESENTATION = "ppt pptx pptm pps ppsx pot potx odp otp key";
  private static final String ARCHIVE = "zip 7z rar tar gz bz2 xz tgz tbz2 zst";
  private static final String PHOTO = "jpg jpeg gif webp heic heif avif bmp tif tiff";
  private static final String TRANSPARENT_IMAGE = "png svg";
  private static final String TEXT = "txt log text";
  private static final String CSV = "csv tsv";
  private static final String AUDIO = "mp3 m4a wav aac flac ogg opus wma aiff amr";
  private static final String VIDEO = "mp4 m4v mov mkv avi webm mpeg mpg 3gp";
  private static final String CODE =
    "c cpp cs css go h hpp html htm java js jsx json kt kts md php py rb rs sh sql swift ts tsx xml yaml yml";
  private static final String CAD = "dwg dxf dwt dws dgn step stp iges igs stl 3mf obj gltf glb";
  private static final String EBOOK = "epub mobi azw azw3 fb2";
  private static final String APP = "apk aab exe msi msix appx dmg pkg ipa";
  private static final String FONT = "eot otf ttc ttf woff woff2";

  /**
   * Keys are bare lowercase extensions such as "pdf" and values are FileCategory constants; the
   * map is filled once, in the static block.
   */
  public static final Map extensionTypes;

  static {
    HashMap extensions = new HashMap();
    registerExtensions(extensions, FileCategory.PDF, PDF);
    registerExtensions(extensions, FileCategory.DOCUMENT, DOCUMENT);
    registerExtensions(extensions, FileCategory.SPREADSHEET, SPREADSHEET);
    registerExtensions(extensions, FileCategory.PRESENTATION, PRESENTATION);
    registerExtensions(extensions, FileCategory.ARCHIVE, ARCHIVE);
    registerExtensions(extensions, FileCategory.PHOTO, PHOTO);
    registerExtensions(extensions, FileCategory.TRANSPARENT_IMAGE, TRANSPARENT_IMAGE);
    registerExtensions(extensions, FileCategory.TEXT, TEXT);
    registerExtensions(extensions, FileCategory.CSV, CSV);
    registerExtensions(extensions, FileCategory.AUDIO, AUDIO);
    registerExtensions(extensions, FileCategory.VIDEO, VIDEO);
    registerExtensions(extensions, FileCategory.CODE, CODE);
    registerExtensions(extensions, FileCategory.CAD, CAD);
    registerExtensions(extensions, FileCategory.EBOOK, EBOOK);
    registerExtensions(extensions, FileCategory.APP, APP);
    registerExtensions(extensions, FileCategory.FONT, FONT);
    // Wrapped as unmodifiable, so callers can read the shared table but cannot add or change
    // entries.
    extensionTypes = Collections.unmodifiableMap(extensions);
  }

  public static void registerExtensions(
          HashMap<String, FileCategory> extensions,
          FileCategory fileType,
          String extensionsToRegister
  ) {
    // A later put for the same extension overwrites an earlier one, so registration order decides
    // any clash; a doubled space would register an empty extension.
    for (String extension : extensionsToRegister.split(" ")) {
      extensions.put(extension, fileType);
    }
  }

  public static FileCategory detectType(String fileName, String mimeType)  {
    // A null name becomes empty. Lowercasing with Locale.ROOT keeps keys such as "pdf" from
    // changing under locale-specific case rules.
    String normalizedName = fileName == null ? "" : fileName.trim().toLowerCase(Locale.ROOT);
    // The query is cut off, then the fragment, so "files/Report.PDF?dl=1#top" is reduced to
    // "files/report.pdf" before the extension is taken.
    int queryIndex = normalizedName.indexOf('?');
    if (queryIndex >= 0) {
      normalizedName = normalizedName.substring(0, queryIndex);
    }
    int fragmentIndex = normalizedName.indexOf('#');
    if (fragmentIndex >= 0) {
      normalizedName = normalizedName.substring(0, fragmentIndex);
    }
    // Both separators count; the result is -1 when there is none.
    int slash = Math.max(normalizedName.lastIndexOf('/'), normalizedName.lastIndexOf('\\'));
    int dot = normalizedName.lastIndexOf('.');
    // The dot must follow the last separator and must not be the final character. "backup.tar.gz"
    // gives "gz", while "v1.2/readme" and "notes." give "", and ".bashrc" gives "bashrc", which is
    // not in the map.
    String ext = dot > slash && dot + 1 < normalizedName.length() ? normalizedName.substring(dot + 1) : "";

    // A known file extension takes precedence over the MIME type.
    FileCategory byExt = (FileCategory) extensionTypes.get(ext);
    if (byExt != null) {
      return byExt;
    }

    // A null MIME type becomes empty and so falls through to GENERIC.
    String normalizedMime = mimeType == null ? "" : mimeType.trim().toLowerCase(Locale.ROOT);
    // Parameters are dropped, so "text/csv; charset=utf-8" becomes "text/csv".
    int semicolon = normalizedMime.indexOf(';');
    if (semicolon >= 0) {
      normalizedMime = normalizedMime.substring(0, semicolon).trim();
    }

    // Exact matches come first. Bare tokens such as "image", "voice" and "video" are accepted
    // without a subtype, and image/png and image/svg+xml are caught here before the broader image/
    // rule below.
    switch (normalizedMime) {
      case "application/pdf":
      case "application/x-pdf":
        return FileCategory.PDF;

      case "text/csv":
      case "text/tab-separated-values":
      case "application/csv":
        return FileCategory.CSV;

      case "application/zip":
      case "application/x-zip-compressed":
      case "application/x-rar-compressed":
      case "application/vnd.rar":
      case "application/x-7z-compressed":
      case "application/x-tar":
      case "application/gzip":
      case "application/x-gzip":
      case "application/x-xz":
      case "application/zstd":
      case "application/x-bzip2":
        return FileCategory.ARCHIVE;

      case "image":
        return FileCategory.PHOTO;

      case "audio":
      case "voice":
        return FileCategory.AUDIO;

      case "video":
        return FileCategory.VIDEO;

      case "image/png":
      case "image/svg+xml":
        return FileCategory.TRANSPARENT_IMAGE;

      case "application/epub+zip":
      case "application/x-mobipocket-ebook":
      case "application/vnd.amazon.ebook":
      case "application/x-fictionbook+xml":
        return FileCategory.EBOOK;

      case "application/vnd.android.package-archive":
      case "application/vnd.microsoft.portable-executable":
      case "application/x-msdownload":
      case "application/x-msdos-program":
      case "application/x-msi":
      case "application/vnd.apple.installer+xml":
        return FileCategory.APP;

      case "application/msword":
      case "application/vnd.oasis.opendocument.text":
      case "application/vnd.apple.pages":
      case "text/rtf":
      case "application/rtf":
        return FileCategory.DOCUMENT;

      case "application/vnd.ms-fontobject":
      case "application/x-font-opentype":
      case "application/x-font-ttf":
      case "application/font-woff":
      case "application/x-font-woff":
      case "application/x-font-otf":
        return FileCategory.FONT;

      case "application/dwg":
      case "application/x-dwg":
      case "image/vnd.dwg":
      case "image/x-dwg":
      case "application/dxf":
      case "application/x-dxf":
      case "image/vnd.dxf":
      case "image/x-dxf":
      case "application/x-acad":
      case "application/acad":
      case "application/x-autocad":
      case "application/sla":
        return FileCategory.CAD;

      case "application/json":
      case "application/javascript":
      case "text/javascript":
      case "application/xml":
      case "text/xml":
      case "application/yaml":
      case "text/yaml":
      case "text/x-python":
      case "application/x-python-code":
      case "text/x-java-source":
      case "application/x-httpd-php":
      case "application/x-sh":
      case "text/x-shellscript":
      case "text/x-c":
      case "text/x-c++":
      case "application/sql":
      case "text/html":
      case "text/css":
      case "text/markdown":
        return FileCategory.CODE;
    }

    // The checks below run in order, and each catches types the later ones would also match. For
    // example, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" contains
    // "spreadsheet" and so is SPREADSHEET, and "application/vnd.oasis.opendocument.presentation"
    // is PRESENTATION.
    if ("application/vnd.apple.numbers".equals(normalizedMime)) {
      return FileCategory.SPREADSHEET;
    }
    if ("application/vnd.apple.keynote".equals(normalizedMime)) {
      return FileCategory.PRESENTATION;
    }
    if (normalizedMime.startsWith("model/")) {
      return FileCategory.CAD;
    }
    if (normalizedMime.startsWith("font/")) {
      return FileCategory.FONT;
    }
    if (normalizedMime.contains("wordprocessingml") || normalizedMime.startsWith("application/vnd.ms-word.")) {
      return FileCategory.DOCUMENT;
    }
    if (normalizedMime.contains("spreadsheet") || normalizedMime.startsWith("application/vnd.ms-excel")) {
      return FileCategory.SPREADSHEET;
    }
    if (normalizedMime.contains("presentation") || normalizedMime.startsWith("application/vnd.ms-powerpoint")) {
      return FileCategory.PRESENTATION;
    }
    // Any other image type, such as image/jpeg, is a photo. This runs before the +xml rule, so
    // image types ending in +xml other than svg+xml count as PHOTO.
    if (normalizedMime.startsWith("image/")) {
      return FileCategory.PHOTO;
    }
    if (normalizedMime.startsWith("audio/")) {
      return FileCategory.AUDIO;
    }
    if (normalizedMime.startsWith("video/")) {
      return FileCategory.VIDEO;
    }
    // Structured-syntax suffixes, as in "application/ld+json", count as code.
    if (normalizedMime.endsWith("+json") || normalizedMime.endsWith("+xml")) {
      return FileCategory.CODE;
    }
    // Checked last, so only text types not matched above, such as text/plain, become TEXT.
    if (normalizedMime.startsWith("text/")) {
      return FileCategory.TEXT;
    }
    // Reached when neither the extension nor the MIME type is recognised, including when both are
    // null.
    return FileCategory.GENERIC;
  }
}
