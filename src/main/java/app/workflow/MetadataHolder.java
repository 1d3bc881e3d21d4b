/*
 * Holds one of several payloads, chosen by kind. A Context payload supports a cached Play services
 * version lookup and a cached mode check. A CallService payload forwards speech callbacks that are
 * tagged with a generation and a request id. A byte matrix payload, indexed [dest][source], is
 * read and written by set, setBit, get and toString. The int fields second and first change
 * meaning with the role: cache slots for the Context, generation and request id for speech, and
 * column and row counts for the matrix.
 */
package app.workflow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.dw.communication.ResultListener;
import com.dw.communication.CallService;
import services.PlayServicesLocator;

import java.util.List;

public final class MetadataHolder implements ResultListener {
  public final int kind;
  public int second;
  public int first;
  public final Object payload;

  /**
   * Stores the low eight bits of weight at row dest, column source. The matrix is allocated as
   * byte[countB][countA], so dest must be below countB and source below countA, or the access
   * throws.
   */
  public void set(int source, int dest, int weight) {
    ((byte[][]) this.payload)[dest][source] = (byte) weight;
  }

  public void setBit(int source, int dest, boolean connected) {
    ((byte[][]) this.payload)[dest][source] = (byte) (connected ? 1 : 0);
  }

  public MetadataHolder(CallService service, int generation, int requestId) {
    this.kind = 1;
    this.payload = service;
    this.second = generation;
    this.first = requestId;
  }

  /**
   * Zero in second means the version has not been found yet. A found version code is cached there,
   * but a missing package leaves zero, so the next call queries again.
   */
  public synchronized int getPlayServicesVersion() {
    if (this.second == 0) {
      PackageInfo pinfo = null;
      try {
        pinfo = PlayServicesLocator.get(
            (Context) this.payload)
            .context.getPackageManager()
            .getPackageInfo("com.google.android.gms", 0);
      } catch (PackageManager.NameNotFoundException ex) {
        Log.w("Metadata", "Failed to find package " + ex.toString());
      }
      if (pinfo != null) {
        this.second = pinfo.versionCode;
      }
    }
    return this.second;
  }

  public byte get(int source, int dest) {
    return ((byte[][]) this.payload)[dest][source];
  }

  @Override
  public void onResult(String result, boolean fallback) {
    CallService service = (CallService) this.payload;
    // Callbacks from an older speech generation are dropped so they never reach the listener of
    // the current one.
    if (this.second != service.speechGeneration) {
      return;
    }
    if (service.listener != null) {
      service.listener.onResult(result);
    }
    // Fallback results still reach the listener but leave the session open for a later final
    // result.
    if (!fallback) {
      service.finishSpeech(this.second, this.first);
    }
  }

  @Override
  public void onProgress(int granularity) {
    CallService service = (CallService) this.payload;
    if (this.second != service.speechGeneration) {
      return;
    }
    if (service.listener != null) {
      service.listener.onProgress(granularity);
    }
  }

  /**
   * Cancel finishes the session with the stored generation and request id, without the staleness
   * check the other callbacks apply.
   */
  @Override
  public void onCancel() {
    ((CallService) this.payload).finishSpeech(this.second, this.first);
  }

  @Override
  public String toString() {
    StringBuilder sb = null;
    // Only kind 2 renders the matrix, as first rows of second cells. For example, 3 columns and 2
    // rows reserve 3*2*2+2=14 chars, and any cell other than 0 or 1 prints as blanks.
    switch (this.kind) {
    case 2:
      sb = new StringBuilder(this.second * 2 * this.first + 2);
      for (int i = 0; i < this.first; i++) {
        byte[] x = ((byte[][]) this.payload)[i];
        for (int j = 0; j < this.second; j++) {
          switch (x[j]) {
          case 0:
            sb.append(" 0");
            break;
          case 1:
            sb.append(" 1");
            break;
          default:
            sb.append("  ");
            break;
          }
        }
        sb.append('\n');
      }
      break;
    default:
      return super.toString();
    }
    return sb.toString();
  }

  public synchronized int resolveMetadataMode() {
    if (this.first != 0) {
      return this.first;
    }

    Context context = (Context) this.payload;
    PackageManager pm = context.getPackageManager();
    // A denied permission (-1) returns 0 without caching it, so later calls check again. Otherwise
    // 2 is cached in first whether or not a receiver was found.
    if (PlayServicesLocator.get(context).context.getPackageManager().checkPermission(
      "com.google.android.c2dm.permission.SEND", "com.google.android.gms") == -1) {
      Log.e("Metadata", "Google Play services missing or without correct permission.");
      return 0;
    }
    Intent intent = new Intent("com.google.iid.TOKEN_REQUEST");
    intent.setPackage("com.google.android.gms");
    List<ResolveInfo> hits = pm.queryBroadcastReceivers(intent, 0);
    if (hits == null || hits.isEmpty()) {
      Log.w("Metadata", "Failed to resolve IID implementation package, falling back");
      this.first = 2;
      return this.first;
    }
    this.first = 2;
    return this.first;
  }

  public MetadataHolder(Context context) {
    this.kind = 0;
    this.first = 0;
    this.payload = context;
  }

  public MetadataHolder(int countA, int countB, int kind) {
    this.kind = kind;
    switch (this.kind) {
    case 3:
      this.payload = null;
      this.second = countA;

      // Only the low three bits count; zero stands for eight.
      int bits = countB & 7;
      // For example, countB 13 keeps 5, while 8 keeps 0 and so becomes 8.
      this.first = bits == 0 ? 8 : bits;
      break;
    default:
      this.payload = new byte[countB][countA];
      this.second = countA;
      this.first = countB;
      break;
    }
  }

  public MetadataHolder() {
    this.kind = 3;
    this.payload = new MetadataHolder[256];
    this.second = 0;
    this.first = 0;
  }
}
