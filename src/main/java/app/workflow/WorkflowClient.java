package app.workflow;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.remote.Frame;
import app.webview.OptionalTask;
import com.dw.communication.FilterCriteria;
import com.dw.communication.JsonUtils;
import com.dw.communication.RequestIdTracker;
import executor.NamedThreadFactory;
import app.async.CallTask;
import lattice.Cell;
import lattice.Lattice;
import lattice.LatticeParams;
import geometry.Range;
import tasks.TaskSource;

import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Map;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WorkflowClient implements TaskSource {
  // Selects which role this instance plays and how the untyped fields below are used.
  public final int kind;
  public Object state;
  public int revision;
  public Object target;
  public Object data;

  public WorkflowClient(int kind) {
    this.kind = kind;
  }

  public WorkflowClient(int revision, String query, String label, List<?> ids) {
    this.kind = 3;
    this.revision = revision;
    this.target = query;
    this.data = ids;
    this.state = label;
  }

  public WorkflowClient(JSONObject process) throws JSONException {
    this.kind = 1;
    this.data = "";
    this.state = new ArrayList<FilterCriteria>();
    this.target = new RequestIdTracker(0);
    if (process == null) {
      ((ArrayList<FilterCriteria>) this.state).add(new FilterCriteria());
      return;
    }
    this.data = process.getString("name");
    this.revision = JsonUtils.getIntInRange(process, "revision", 1, 100000);
    JSONArray steps = process.getJSONArray("steps");
    for (int index = 0; index < steps.length(); index++) {
      JSONObject step = steps.getJSONObject(index);
      FilterCriteria criteria = new FilterCriteria();
      criteria.query = step.getString("name");
      criteria.range = step.getString("mode");
      criteria.hours = Integer.toString(step.getInt("dueHours"));
      JSONArray approvers = step.getJSONArray("approverIds");
      for (int approverIndex = 0; approverIndex < approvers.length(); approverIndex++) {
        criteria.selectedIds.add(approvers.getString(approverIndex));
      }
      ((ArrayList<FilterCriteria>) this.state).add(criteria);
    }
  }

  public WorkflowClient(Context context, ScheduledExecutorService executor) {
    this.kind = 0;
    this.state = new RequestQueue(this);
    this.revision = 1;
    this.data = executor;
    this.target = context.getApplicationContext();
  }

  public static synchronized WorkflowClient getInstance(Context context) {
    if (instance == null) {
      instance = new WorkflowClient(
          context,
          Executors.unconfigurableScheduledExecutorService(
              Executors.newScheduledThreadPool(1, new NamedThreadFactory("MessengerIpcClient"))));
    }
    return instance;
  }

  public WorkflowClient(float[] rate, int revision, String label, String assignment) {
    this.kind = 4;
    this.target = rate;
    this.revision = revision;
    this.data = label;
    this.state = assignment;
  }

  public WorkflowClient() {
    this.kind = 8;
    this.revision = 0;
    this.state = new Object();
  }

  public WorkflowClient(Cell topLeft, LatticeParams latticeParams) {
    this.kind = 5;
    this.target = topLeft;
    int length = topLeft.columnCount;
    this.revision = length;
    this.state = latticeParams;
    this.data = new Frame[length + 2];
  }

  public WorkflowClient(Map<String, Integer> wordToIndex, Map<String, Integer> tokenToRank, String[] translations, int indices) {
    this.kind = 2;
    this.target = wordToIndex;
    this.data = tokenToRank;
    this.state = translations;
    this.revision = indices;
  }

  @Override
  public String toString() {
    switch (this.kind) {
    case 5:
      int i = this.revision;
      Frame[] edges = (Frame[]) this.data;
      Frame centre = edges[0];
      if (centre == null) {
        centre = edges[i + 1];
      }
      StringBuilder sb = new StringBuilder();
      try (Formatter fmt = new Formatter(sb)) {
        for (int j = 0; j < ((Cell[]) centre.cells).length; j++) {
          fmt.format("CW %3d:", j);
          for (int l = 0; l < i + 2; l++) {
            Frame fc = edges[l];
            if (fc == null) {
              fmt.format("    |   ");
            } else {
              Cell c = ((Cell[]) fc.cells)[j];
              if (c == null) {
                fmt.format("    |   ");
              } else {
                fmt.format(" %3d|%3d", c.stage, c.value);
              }
            }
          }
          fmt.format("%n");
        }
        return fmt.toString();
      }
    default:
      return super.toString();
    }
  }

  // Clears cells whose stage cannot follow the cells before them in the scanned range.
  public void prune(Frame beams) {
    if (beams == null) {
      return;
    }

    Lattice lat = (Lattice) beams;
    Cell ref = (Cell) this.target;

    Cell[] newbs = (Cell[]) lat.cells;
    for (Cell b : newbs) {
      if (b != null) {
        b.prepare();
      }
    }
    lat.removeInvalid(newbs, ref);

    LatticeParams p = (LatticeParams) lat.params;
    boolean ltr = lat.leftToRight;

    Range sr = ltr ? p.ltrStart : p.rtlStart;
    Range er = ltr ? p.ltrEnd : p.rtlEnd;

    int s = lat.rowIndex((int) sr.position);
    int e = lat.rowIndex((int) er.position);

    int wSuf = 1;
    int stage = -1;

    int wCol = 0;
    for (; s < e; s++) {
      Cell b = newbs[s];
      if (b == null) {
        continue;
      }
      int stepp = b.stage - stage;
      if (stepp == 0) {
        wCol++;
      } else if (stepp == 1) {
        wSuf = Math.max(wSuf, wCol);
        wCol = 1;
        stage = b.stage;
      } else if (stepp < 0 || b.stage >= ref.stage || stepp > s) {
        newbs[s] = null;
      } else {
        if (wSuf > 2) {
          stepp *= wSuf - 2;
        }
        boolean occupied = stepp >= s;
        for (int y = 1; y <= stepp && !occupied; y++) {
          occupied = newbs[s - y] != null;
        }
        if (occupied) {
          newbs[s] = null;
        } else {
          wCol = 1;
          stage = b.stage;
        }
      }
    }
  }

  public void ensureStarted() {
    synchronized (this.state) {
      if (((Handler) this.target) == null) {
        if (this.revision <= 0) {
          throw new IllegalStateException("CameraThread is not open");
        }
        this.data = new HandlerThread("CameraThread");
        ((HandlerThread) this.data).start();
        this.target = new Handler(((HandlerThread) this.data).getLooper());
      }
    }
  }

  public void postTask(Runnable task) {
    synchronized (this.state) {
      ensureStarted();
      ((Handler) this.target).post(task);
    }
  }

  public String decodeTokens(ArrayList<Integer> tokens, int begIdx, int eosIndex) {
    StringBuilder sb = new StringBuilder();
    for (int tokenIndex : tokens) {
      if (tokenIndex == begIdx || tokenIndex == eosIndex) {
        continue;
      }
      if (tokenIndex == revision) {
        throw new IllegalStateException("The Korean model returned an unknown token.");
      }
      String tok = tokenIndex >= 0 && tokenIndex < ((String[]) this.state).length ? ((String[]) this.state)[tokenIndex] : null;
      if (tok == null) {
        throw new IllegalStateException("The Korean model returned an invalid token.");
      }
      if (!"</s>".equals(tok) &&
          !"<s>".equals(tok) &&
          !"<unk>".equals(tok) &&
          !"<pad>".equals(tok) &&
          !(tok.startsWith("__") && tok.endsWith("__"))) {
        sb.append(tok);
      }
    }
    return sb.toString().replace("▁", " ").trim().replaceAll("[ \\t]+", " ");
  }

  public int languageId(String language) {
    Integer id = (Integer) ((Map<String, Integer>) this.target).get("__" + language.trim().toLowerCase(Locale.US) + "__");
    return id == null ? -1 : id;
  }

  public long[][] encodeText(int maxLen, String inputText, String languageCode) {
    String s = Normalizer.normalize(inputText == null ? "" : inputText, Normalizer.Form.NFKC)
                         .replaceAll("\\s+", " ").trim();
    if (s.isEmpty()) {
      throw new IllegalArgumentException("There is no text to translate.");
    }
    int lang = languageId(languageCode);
    if (lang < 0) {
      throw new IllegalArgumentException("This source language is not supported by the Korean model.");
    }
    ArrayList<Integer> ids = new ArrayList<>();
    ids.add(lang);
    for (String str : s.split("\\s+")) {
      if (str.isEmpty()) {
        continue;
      }
      String word = "▁" + str;
      ArrayList<String> symbols = new ArrayList<>(word.codePointCount(0, word.length()));
      for (int i = 0; i < word.length(); i += Character.charCount(word.codePointAt(i))) {
        symbols.add(new String(Character.toChars(word.codePointAt(i))));
      }
      // Repeatedly merge the adjacent pair with the lowest rank until no pair is ranked.
      while (symbols.size() > 1) {
        int best = -1;
        int rank = Integer.MAX_VALUE;
        for (int i = 0; i < symbols.size() - 1; i++) {
          Integer rIdx = ((Map<String, Integer>) this.data).get(symbols.get(i) + '\u0000' + symbols.get(i + 1));
          if (rIdx != null && rIdx < rank) {
            rank = rIdx;
            best = i;
          }
        }
        if (best < 0) {
          break;
        }
        symbols.set(best, symbols.get(best) + symbols.get(best + 1));
        symbols.remove(best + 1);
      }
      for (String tok : symbols) {
        Integer id = ((Map<String, Integer>) this.target).get(tok);
        ids.add(id == null ? this.revision : id);
      }
    }
    ids.add(maxLen);
    if (ids.size() > 256) {
      throw new IllegalArgumentException("This message is too long for the on-device Korean model.");
    }

    long[][] input = new long[1][ids.size()];
    for (int i = 0; i < ids.size(); i++) {
      input[0][i] = ids.get(i);
    }
    return input;
  }

  public JSONObject saveWorkflow(String formId, CallTask form) throws NoSuchAlgorithmException, JSONException {
    ArrayList<FilterCriteria> stages = (ArrayList<FilterCriteria>) this.state;
    JsonUtils.check("Only the form author or group administrator can edit the process.", form != null && form.flag);
    int expected = this.revision;
    JSONObject current = (JSONObject) form.callback;
    JsonUtils.check("The process changed. Review the current revision before saving.",
        expected == (current == null ? 0 : current.getInt("revision")));
    JsonUtils.check("Add 1 to 8 approval stages.", stages.size() >= 1 && stages.size() <= 8);
    JSONArray steps = new JSONArray();
    for (FilterCriteria criteria : stages) {
      ArrayList<String> approvers = criteria.selectedIds;
      JSONObject step;
      try {
        int hours = Integer.parseInt(criteria.hours.trim());
        JsonUtils.check("Stage deadline must be 1 to 720 hours.", hours >= 1 && hours <= 720);
        JsonUtils.check("Choose all or any approver.", Arrays.asList("all", "any").contains(criteria.range));
        JsonUtils.check("Choose 1 to 10 approvers per stage.", approvers.size() >= 1 && approvers.size() <= 10);
        HashSet<Object> seen = new HashSet<>();
        JSONArray approverIds = new JSONArray();
        for (String approver : approvers) {
          JsonUtils.check("Choose distinct active members for each stage.",
              seen.add(JsonUtils.normalizeId(approver)) && form.hasMember(approver));
          approverIds.put(approver);
        }
        step = new JSONObject().put("name", JsonUtils.requireText(criteria.query, 120, true, "Stage name"))
            .put("mode", criteria.range)
            .put("dueHours", hours)
            .put("approverIds", approverIds);
      } catch (NumberFormatException | NullPointerException ex) {
        throw new IllegalArgumentException("Stage deadline must be 1 to 720 hours.");
      }
      steps.put(step);
    }
    return ((RequestIdTracker) this.target)
        .withRequestId("saveWorkflow",
            JsonUtils.newRequest(formId).put("expectedRevision", this.revision)
                .put("name", JsonUtils.requireText((String) this.data, 120, true, "Process name"))
                .put("steps", steps));
  }

  public synchronized OptionalTask enqueue(IpcRequest request) {
    return send(request);
  }

  public synchronized OptionalTask send(IpcRequest request) {
    if (Log.isLoggable("MessengerIpcClient", 3)) {
      Log.d("MessengerIpcClient", "Queueing ".concat(request.toString()));
    }
    if (!((RequestQueue) this.state).add(request)) {
      RequestQueue queue = new RequestQueue(this);
      this.state = queue;
      queue.add(request);
    }
    return request.completion.task;
  }

  public static WorkflowClient instance;
  public static WorkflowClient secondaryInstance;
}
