/*
 * Wraps the on-device AICore proofreading service for a single language. The constructor builds
 * the worker and scheduler executors, the connection, and a request that carries the input type,
 * the language and the logger, and then logs a create event. ensureBound supplies the service
 * binding: it reuses the cached binding field, or chains connection setup, a language-specific
 * step and BindingTransform on the connection's executor. checkAvailability wraps that chain
 * through runRequest with an ErrorHandler fallback. close disconnects and logs a close event
 * through the same logger held in the request.
 */
package app.proofreading;

import app.bridge.DialogHelper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dw.communication.TaskHelper;
import com.google.android.gms.internal.mlkit_genai_proofreading.b1_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.c1_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.e1_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.e2_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.eh;
import com.google.android.gms.internal.mlkit_genai_proofreading.fh;
import com.google.android.gms.internal.mlkit_genai_proofreading.g1_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.g4_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.g6_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.h3_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.gm;
import com.google.android.gms.internal.mlkit_genai_proofreading.l4_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.n1_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.p1_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.pk;
import com.google.android.gms.internal.mlkit_genai_proofreading.qk;
import com.google.android.gms.internal.mlkit_genai_proofreading.rk;
import com.google.android.gms.internal.mlkit_genai_proofreading.s3_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.sk;
import com.google.android.gms.internal.mlkit_genai_proofreading.tk;
import com.google.android.gms.internal.mlkit_genai_proofreading.u3_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.x1_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.x3_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.y3_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.z2_2;

import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class AiCoreProofreaderClient
{
	public e2_2 client;
	/**
	 * Cached service binding. ensureBound returns it directly when it is set, and volatile makes a
	 * value written on another thread visible to that check.
	 */
	public volatile g1_2 binding;
	public final x1_2 connection;
	/**
	 * Holds the qk config (input type and language) in a and the logger in b. Both the create and
	 * close events read them from here.
	 */
	public final com.google.android.gms.internal.mlkit_genai_proofreading.c request;
	/**
	 * Numeric language id chosen by the constructor's second switch and handed to n1_2 when
	 * binding.
	 */
	public final int languageCode;
	public final ProofreaderOptions options;
	public boolean active;

	public AiCoreProofreaderClient(ProofreaderOptions proofreaderOptions)
	{
		ProofreaderOptions proofreaderOptions2;
		fh languageCodeValue;
		this.active = true;
		this.options = proofreaderOptions;
		Context context = proofreaderOptions.context;
		// The worker pool grows as needed. The scheduler has one thread and goes into the client
		// config together with the 10-minute duration built below.
		ExecutorService newCachedThreadPool = Executors.newCachedThreadPool(new c1_2("AiCoreClientWorker"));
		ScheduledExecutorService newScheduledThreadPool = Executors.newScheduledThreadPool(1, new c1_2("AiCoreClientScheduler"));
		if (context != null)
		{
			b1_2 callbackExecutor = b1_2.i;
			if (callbackExecutor != null)
			{
				if (newCachedThreadPool == null)
				{
					throw new NullPointerException("Null workerExecutor");
				}
				byte flags = 1;
				if (Duration.ZERO == null)
				{
					throw new NullPointerException("Null autoUnbindTimeoutMs");
				}
				if (newScheduledThreadPool == null)
				{
					throw new NullPointerException("Null autoUnbindScheduledExecutor");
				}
				// Both property bits are now set (1 | 2 = 3), which the config and logger checks
				// below require.
				byte setFlags = (byte) (flags | 2);
				Duration ofMinutes = Duration.ofMinutes(10L);
				if (ofMinutes != null)
				{
					if (setFlags == 3)
					{
						e1_2 clientConfig = new e1_2(context, newCachedThreadPool, callbackExecutor, ofMinutes, newScheduledThreadPool);
						x1_2 newConnection = new x1_2(clientConfig);
						Class<com.google.android.gms.internal.mlkit_genai_proofreading.g_2> cls = com.google.android.gms.internal.mlkit_genai_proofreading.g_2.class;
						com.google.android.gms.internal.mlkit_genai_proofreading.b_2 logger = null;
						// The logger factory in g_2.a is created lazily once and shared across
						// clients. The lock on g_2's class keeps two constructors from creating it
						// twice.
						synchronized (cls)
						{
							if (setFlags == 3)
							{
								gm loggerOptions = new gm();
								synchronized (cls)
								{
									if (com.google.android.gms.internal.mlkit_genai_proofreading.g_2.a == null)
									{
										com.google.android.gms.internal.mlkit_genai_proofreading.g_2.a = new com.google.android.gms.internal.mlkit_genai_proofreading.f_2(0);
									}
									logger = (com.google.android.gms.internal.mlkit_genai_proofreading.b_2) com.google.android.gms.internal.mlkit_genai_proofreading.g_2.a.G0(loggerOptions);
								}
							}
							else
							{
								StringBuilder sb = new StringBuilder();
								if ((setFlags & 1) == 0)
								{
									sb.append(" enableFirelog");
								}
								if ((setFlags & 2) == 0)
								{
									sb.append(" firelogEventType");
								}
								String concat = "Missing required properties:".concat(sb.toString());
								throw new IllegalStateException(concat);
							}
						}
						com.google.android.gms.internal.mlkit_genai_proofreading.c newRequest = new com.google.android.gms.internal.mlkit_genai_proofreading.c();
						pk inputTypeValue = pk.INPUT_TYPE_KEYBOARD;
						int language = proofreaderOptions.inputType;
						int languageId;
						// Maps inputType 0–8 to the language sent in the request config. The
						// unknown-language default lasts only until the second switch below
						// rejects the same value.
						switch (language)
						{
							case 0:
								proofreaderOptions2 = proofreaderOptions;
								languageCodeValue = fh.SAPI_LANGUAGE_ENGLISH;
								break;
							case 1:
								proofreaderOptions2 = proofreaderOptions;
								languageCodeValue = fh.SAPI_LANGUAGE_JAPANESE;
								break;
							case 2:
								proofreaderOptions2 = proofreaderOptions;
								languageCodeValue = fh.SAPI_LANGUAGE_KOREAN;
								break;
							case 3:
								proofreaderOptions2 = proofreaderOptions;
								languageCodeValue = fh.SAPI_LANGUAGE_GERMAN;
								break;
							case 4:
								proofreaderOptions2 = proofreaderOptions;
								languageCodeValue = fh.SAPI_LANGUAGE_FRENCH;
								break;
							case 5:
								proofreaderOptions2 = proofreaderOptions;
								languageCodeValue = fh.SAPI_LANGUAGE_ITALIAN;
								break;
							case 6:
								proofreaderOptions2 = proofreaderOptions;
								languageCodeValue = fh.SAPI_LANGUAGE_SPANISH;
								break;
							case 7:
								proofreaderOptions2 = proofreaderOptions;
								languageCodeValue = fh.SAPI_LANGUAGE_CHINESE;
								break;
							case 8:
								proofreaderOptions2 = proofreaderOptions;
								languageCodeValue = fh.SAPI_LANGUAGE_PORTUGUESE;
								break;
							default:
								proofreaderOptions2 = proofreaderOptions;
								languageCodeValue = fh.SAPI_LANGUAGE_UNKNOWN;
								break;
						}
						com.google.android.gms.internal.mlkit_genai_proofreading.c requestConfig = new com.google.android.gms.internal.mlkit_genai_proofreading.c();
						requestConfig.a = inputTypeValue;
						requestConfig.b = languageCodeValue;
						newRequest.a = new qk(requestConfig);
						newRequest.b = logger;
						this.connection = newConnection;
						this.request = newRequest;
						int selectedLanguage = proofreaderOptions2.inputType;
						// Second mapping of the same inputType, this time to a numeric id; for
						// example, inputType 3 gives 617. Values outside 0–8 throw here, so the
						// create event below is logged only for a supported language.
						switch (selectedLanguage)
						{
							case 0:
								languageId = 614;
								break;
							case 1:
								languageId = 615;
								break;
							case 2:
								languageId = 616;
								break;
							case 3:
								languageId = 617;
								break;
							case 4:
								languageId = 618;
								break;
							case 5:
								languageId = 619;
								break;
							case 6:
								languageId = 620;
								break;
							case 7:
								languageId = 626;
								break;
							case 8:
								languageId = 640;
								break;
							default:
								throw new IllegalArgumentException(DialogHelper.describe(selectedLanguage, "Unsupported language: "));
						}
						this.languageCode = languageId;
						// Create event: the config is copied into an rk builder and set as the
						// helper's quaternary slot. close() builds the same chain but uses the
						// quinary slot.
						TaskHelper taskHelper = new TaskHelper(4);
						rk eventBuilder = new rk();
						eventBuilder.a = (qk) newRequest.a;
						taskHelper.quaternary = new tk(eventBuilder);
						// The logger reads a record whose details carry the event.
						com.google.android.gms.internal.mlkit_genai_proofreading.ll details = new com.google.android.gms.internal.mlkit_genai_proofreading.ll();
						details.event = taskHelper;
						com.dw.communication.DataRecord record = new com.dw.communication.DataRecord(4);
						record.body = details;
						com.google.android.gms.internal.mlkit_genai_proofreading.c createEvent = new com.google.android.gms.internal.mlkit_genai_proofreading.c(record);
						((com.google.android.gms.internal.mlkit_genai_proofreading.b_2) newRequest.b).a(createEvent, eh.SAPI_PROOFREADING_CREATE);
						return;
					}
					StringBuilder sb2 = new StringBuilder();
					if ((setFlags & 1) == 0)
					{
						sb2.append(" bindImportantEnabled");
					}
					if ((setFlags & 2) == 0)
					{
						sb2.append(" autoDownloadEnabled");
					}
					String concat2 = "Missing required properties:".concat(sb2.toString());
					throw new IllegalStateException(concat2);
				}
				throw new NullPointerException("Null autoUnbindTimeoutMs");
			}
			throw new NullPointerException("Null callbackExecutor");
		}
		throw new NullPointerException("Null context");
	}

	/**
	 * Returns a future. If AICore passes the version check, the bound service is fed to DialogTask
	 * on the connection executor and wrapped by runRequest with a null event. Otherwise the future
	 * completes at once with 0.
	 */
	public final s3_2 checkAvailability()
	{
		x1_2 conn = this.connection;
		Context context = conn.i;
		boolean supported = false;
		try
		{
			// AICore must be installed in a recent enough version
			if (context.getPackageManager().getPackageInfo("com.google.android.aicore", 0).versionCode >= 193575)
			{
				supported = true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// AICore is not installed
		}
		if (supported)
		{
			return runRequest(g6_2.d(ensureBound(), new DialogTask(this), conn.h), null);
		}
		return g6_2.b(0);
	}

	/**
	 * Disconnects through the connection, then logs a close event carrying the same request config
	 * through the request's logger.
	 */
	public final void close()
	{
		this.connection.c();
		this.active = true;
		TaskHelper taskHelper = new TaskHelper(4);
		rk eventBuilder = new rk();
		com.google.android.gms.internal.mlkit_genai_proofreading.c currentRequest = this.request;
		eventBuilder.a = (qk) currentRequest.a;
		taskHelper.quinary = new sk(eventBuilder);
		com.google.android.gms.internal.mlkit_genai_proofreading.ll details = new com.google.android.gms.internal.mlkit_genai_proofreading.ll();
		details.event = taskHelper;
		com.dw.communication.DataRecord record = new com.dw.communication.DataRecord(4);
		record.body = details;
		com.google.android.gms.internal.mlkit_genai_proofreading.c closeEvent = new com.google.android.gms.internal.mlkit_genai_proofreading.c(record);
		((com.google.android.gms.internal.mlkit_genai_proofreading.b_2) currentRequest.b).a(closeEvent, eh.SAPI_PROOFREADING_CLOSE);
	}

	/**
	 * Builds a future whose fields hold the source, Throwable as the type to catch, and an
	 * ErrorHandler made with this client and the event. It is registered as pending's listener, so
	 * it settles when pending does.
	 */
	public final z2_2 runRequest(s3_2 pending, eh event)
	{
		ErrorHandler fallback = new ErrorHandler(this, event, 1);
		Executor executor = this.connection.h;
		z2_2 future = new z2_2();
		future.p = pending;
		future.q = Throwable.class;
		future.r = fallback;
		// Throws NullPointerException if the connection has no executor.
		executor.getClass();
		// u3_2.INSTANCE is passed as is; any other executor is wrapped in g4_2 together with the
		// future.
		pending.a(future, executor != u3_2.INSTANCE ? new g4_2(executor, future) : executor);
		return future;
	}

	/** The task, completed like it; a failure is logged with the event first. */
	public final h3_2 withEventLogging(s3_2 task, eh event)
	{
		h3_2 logged = new h3_2() {};
		task.addListener(() -> {
			try
			{
				logged.set(task.get());
			}
			catch (java.util.concurrent.ExecutionException e)
			{
				android.util.Log.w("AiCoreProofreader", "Proofreading failed (" + event + ")", e.getCause());
				// The cause, not the ExecutionException wrapper, is logged and passed on, so
				// callers see the task's own exception.
				logged.setException(e.getCause());
			}
			catch (InterruptedException | java.util.concurrent.CancellationException e)
			{
				// Interruption or cancellation of the task cancels the returned future without
				// logging.
				logged.cancel(false);
			}
		}, this.connection.h);
		return logged;
	}

	/**
	 * Synchronized on this client, so the cache check and the chain setup do not interleave
	 * between threads. If AICore is unsupported, it returns an already-failed future with code
	 * -101. Otherwise the connection is prepared by g(), the handle from a().a() is wrapped in
	 * y3_2 and mapped by p1_2 with u3_2.INSTANCE, then passed to n1_2 with the language id, and
	 * finally to BindingTransform, both on the connection executor.
	 */
	public final synchronized s3_2 ensureBound()
	{
		g1_2 currentBinding = this.binding;
		if (currentBinding != null)
		{
			return g6_2.b(currentBinding);
		}
		x1_2 conn = this.connection;
		Context context = conn.i;
		boolean supported = false;
		try
		{
			// AICore must be installed in a recent enough version
			if (context.getPackageManager().getPackageInfo("com.google.android.aicore", 0).versionCode >= 193575)
			{
				supported = true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// AICore is not installed
		}
		if (!supported)
		{
			return g6_2.a(new errors.CodedException(null, -101));
		}
		int i = this.languageCode;
		conn.g();
		l4_2 handle = conn.a().a();
		int unusedValue = x3_2.o;
		return g6_2.c(g6_2.d(g6_2.c(new y3_2(handle), new p1_2(), u3_2.INSTANCE), new n1_2(i), conn.h), new BindingTransform(this, 0), conn.h);
	}
}
