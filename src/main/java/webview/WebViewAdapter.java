/*
 * Multi-purpose adapter whose int kind, fixed at construction, decides what the untyped target
 * field holds. Each interface method casts target to the type it needs, so a method only works on
 * an instance built with a matching target. On the WebView side it forwards provider-factory calls
 * across the support-library boundary. It also serves as the start-up config, start-up callback
 * and web-message listener that the factory calls back, wrapping boundary handlers with
 * ReflectionUtils.castTo. Other members cache compiled regex patterns, correct Reed-Solomon
 * codewords in place over a GaloisField, send timing events through a BarcodeDetectorHelper, and
 * act as a CopyBuilder whose setters all return this.
 */
package webview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.dw.communication.DataAccessor;
import com.dw.communication.BoundedLruMap;
import com.dw.communication.TaskRunnable2;
import com.dw.communication.RouteConfigTask;
import com.dw.communication.TaskHelper;
import com.dw.communication.UtilityHelpers;
import com.google.android.gms.internal.mlkit_genai_proofreading.ai_2;

import annotations.Annotations;

import app.async.ClientOptions;
import app.async.MainThreadExecutor;

import boundary.InvocationHandlerAdapter;
import boundary.ReflectionUtils;

import callbacks.StartUpCallback;

import kotlin.jvm.internal.Intrinsics;

import compat.StartUpConfig;

import components.ComponentFactory;

import core.Host;

import app.remote.LogEvent;

import functions.BuiltFunction;

import inject.Provider;

import java.lang.reflect.InvocationHandler;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.installs.BarcodeDetectorHandle;
import app.installs.BarcodeDetectorHelper;
import app.installs.StatusMarker;
import app.installs.CopyRequestStatus;
import app.installs.LogEventKind;
import app.installs.EventTimer;
import app.installs.LogListenerGroup;
import app.installs.MLKitLoggingOptions;
import app.installs.ErrorList;
import logging.TextFieldAction;

import model.ClassDescriptor;
import model.ClassifierDescriptor;
import model.CopyBuilder;
import model.DeclarationOwner;
import model.FrameReader;
import model.NeighborProvider;
import model.ReceiverDescriptor;

import naming.Name;

import options.OptionSet;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewStartUpCallbackBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewStartUpConfigBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewStartUpResultBoundaryInterface;

import patterns.PatternDescriptor;

import peer.PeerCreator;

import provider.InstanceProvider;

import reedsolomon.GaloisField;
import reedsolomon.GaloisPolynomial;
import reedsolomon.ReedSolomonException;

import scope.LazyScope;

import screen.ChatScreen;

import source.TableSource;

import browser.BrowserPage;

import state.ListState;
import state.ListStates;
import state.RequestLock;

import substitution.TypeSubstitution;

import tasks.CallbackHolder;
import tasks.ContextTask;

import visibility.Visibility;

import webkit.FeatureFlags;
import webkit.ProviderFactory;
import webkit.StartUpCallbackAdapter;
import webkit.StartUpLocation;

public class WebViewAdapter implements InstanceProvider, NeighborProvider, CopyBuilder, Provider, WebMessageListenerBoundaryInterface, ProviderFactory, WebViewStartUpCallbackBoundaryInterface, WebViewStartUpConfigBoundaryInterface, ListState {
    /**
     * Chosen by the constructor; get, toString and the kind-switching constructor branch on it,
     * and every other method relies on the caller having built the instance with the matching
     * target.
     */
    public final int kind;
    /**
     * Holds the wrapped object. Its runtime type differs per kind: a factory boundary interface,
     * StartUpConfig, CallbackHolder, GaloisField, BarcodeDetectorHelper, a nested WebViewAdapter,
     * and so on. Each method casts it, so a mismatched kind fails with ClassCastException.
     */
    public Object target;

    /**
     * Leaves target null so the caller can assign it afterwards, as the kind 13 branch and
     * onPostMessage do. The boolean only selects this overload and is not stored.
     */
    public WebViewAdapter(int kind, boolean marker) {
        this.kind = kind;
    }

    /**
     * Kind 21 starts with an empty CopyOnWriteArrayList as target.
     */
    public WebViewAdapter(Host host) {
        this.kind = 21;
        this.target = new CopyOnWriteArrayList();
        new HashMap();
    }

    /**
     * Only the start-up result is kept as target. The two location lists built in onSuccess are
     * accepted but not stored.
     */
    public WebViewAdapter(ArrayList blockingLocations, ArrayList asyncLocations, WebViewStartUpResultBoundaryInterface startUpResult) {
        this.kind = 25;
        this.target = startUpResult;
    }

    /**
     * Builds a two-level pattern cache. Kind 11 points at a kind 13 adapter, and kind 13 points at
     * a kind 12 holder whose target is the BoundedLruMap. matchesPattern (kind 11) calls
     * getPattern on the kind 13 adapter, which locks on the kind 12 holder. Kind 12 and any other
     * kind end with a null target.
     */
    public WebViewAdapter(int kind) {
        this.kind = kind;
        switch (kind) {
            case 11:
                this.target = new WebViewAdapter(13);
                return;
            case 12:
            default:
                this.target = null;
                return;
            case 13:
                // The holder is created first and then passed to the BoundedLruMap constructor, so
                // the map is built with a reference to the object that will own it.
                WebViewAdapter webViewAdapter = new WebViewAdapter(12, false);
                webViewAdapter.target = new BoundedLruMap(webViewAdapter, 134);
                this.target = webViewAdapter;
                return;
        }
    }

    @Override
    public FileAttribute getFileAttribute() {
        ListState defaultState = ListStates.DEFAULT;
        // Returns the target cast to RequestLock. The DEFAULT state read above is not used in the
        // result.
        return (RequestLock) this.target;
    }

    @Override
    public CopyBuilder setPreserveSource() {
        return this;
    }

    @Override
    public FrameReader build() {
        // The built result is the target itself, cast to BuiltFunction; none of the setters change
        // it.
        return (BuiltFunction) this.target;
    }

    @Override
    public CopyBuilder setSubstitution(TypeSubstitution substitution) {
        return this;
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        // The factory returns an invocation handler. castTo gives it the provider boundary
        // interface so it can be called directly.
        return (WebViewProviderBoundaryInterface) ReflectionUtils.castTo(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.target).createWebView(webView));
    }

    @Override
    public String[] getWebViewFeatures() {
        // The feature list comes straight from the wrapped provider factory.
        return ((WebViewProviderFactoryBoundaryInterface) this.target).getSupportedFeatures();
    }

    @Override
    public CopyBuilder setParameters(List list) {
        return this;
    }

    @Override
    public Iterable getNeighbors(Object obj) {
        // Walks one step up the type hierarchy. Each supertype whose declaration's original is a
        // ClassDescriptor is first passed to the ChatScreen target's resolveClass, and the
        // original is kept when that returns null. Supertypes declared by anything other than a
        // class are skipped, so the result can be shorter than the supertype list.
        ChatScreen screen = (ChatScreen) this.target;
        Iterable supertypes = ((ClassDescriptor) obj).getTypeConstructor().getSupertypes();
        // Fails fast if the type constructor hands back a null supertype collection, rather than
        // failing later in the loop.
        Intrinsics.checkNotNullExpressionValue(supertypes, "getSupertypes(...)");
        ArrayList arrayList = new ArrayList();
        for (TableSource supertype : (Iterable<TableSource>) supertypes) {
            ClassifierDescriptor declaration = supertype.getConstructor().getDeclaration();
            ClassifierDescriptor original = declaration != null ? declaration.getOriginal() : null;
            ClassDescriptor classDescriptor = original instanceof ClassDescriptor ? (ClassDescriptor) original : null;
            ClassDescriptor resolved = null;
            if (classDescriptor != null) {
                resolved = screen.resolveClass(classDescriptor);
                if (resolved == null) {
                    resolved = classDescriptor;
                }
            }
            if (resolved != null) {
                arrayList.add(resolved);
            }
        }
        return arrayList;
    }

    @Override
    public CopyBuilder setVisibility(Visibility visibility) {
        Intrinsics.checkNotNullParameter(visibility, "visibility");
        return this;
    }

    @Override
    public Object get() {
        // Kind 2 creates a new ContextTask on every call, using a Context read from a nested
        // adapter's target. Every other kind simply returns target.
        switch (this.kind) {
            case 2:
                Context context = (Context) ((WebViewAdapter) this.target).target;
                ComponentFactory componentFactory = new ComponentFactory(25);
                OptionSet optionSet = new OptionSet(24);
                return new ContextTask(9, context, componentFactory, optionSet, false);
            default:
                return this.target;
        }
    }

    @Override // org.chromium.support_lib_boundary.WebViewStartUpConfigBoundaryInterface
    public Executor getBackgroundExecutor() {
        // Used when this adapter wraps a StartUpConfig (kind 27 in startUpWebView). It hands the
        // config's background executor to the provider.
        return ((StartUpConfig) this.target).backgroundExecutor;
    }

    @Override // org.chromium.support_lib_boundary.WebViewStartUpConfigBoundaryInterface
    public Set getProfileNamesToLoad() {
        ((StartUpConfig) this.target).getClass();
        // Only null-checks the config through getClass. No profile set is supplied and null is
        // always returned.
        return null;
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        // The statics object crosses the boundary as an invocation handler and is cast the same
        // way as in createWebView.
        return (StaticsBoundaryInterface) ReflectionUtils.castTo(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.target).getStatics());
    }

    @Override // org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
    public String[] getSupportedFeatures() {
        // The listener advertises support for web messages and array-buffer payloads, so the
        // provider may send both string and binary messages to onPostMessage.
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    @Override
    public CopyBuilder setDropOriginal() {
        return this;
    }

    @Override
    public void startUpWebView(StartUpConfig config, BrowserPage listener) {
        ((WebViewProviderFactoryBoundaryInterface) this.target).startUpWebView(new InvocationHandlerAdapter(new WebViewAdapter(config, 27)), new InvocationHandlerAdapter(new WebViewAdapter(new CallbackHolder(listener, 11), 26)));
    }

    @Override
    public CopyBuilder setSynthesized() {
        return this;
    }

    @Override
    public CopyBuilder setKind(int kind) {
        // The int kind is boxed for the check, so this check always passes.
        UtilityHelpers.checkNotNull(kind, "kind");
        return this;
    }

    @Override
    public CopyBuilder setReceiver(ReceiverDescriptor receiver) {
        return this;
    }

    @Override
    public CopyBuilder setHidden() {
        return this;
    }

    @Override
    public CopyBuilder setOwner(DeclarationOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        return this;
    }

    @Override // org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
    public void onPostMessage(WebView webView, InvocationHandler invocationHandler, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyProxy) {
        // Each port handler is wrapped in a kind 23 adapter whose target is the port boundary
        // interface. This conversion runs once per port, so a message without ports gives an empty
        // array.
        WebMessageBoundaryInterface webMessageBoundaryInterface = (WebMessageBoundaryInterface) ReflectionUtils.castTo(WebMessageBoundaryInterface.class, invocationHandler);
        InvocationHandler[] ports = webMessageBoundaryInterface.getPorts();
        WebViewAdapter[] portAdapters = new WebViewAdapter[ports.length];
        for (int index = 0; index < ports.length; index++) {
            InvocationHandler port = ports[index];
            WebViewAdapter webViewAdapter = new WebViewAdapter(23, false);
            webViewAdapter.target = (WebMessagePortBoundaryInterface) ReflectionUtils.castTo(WebMessagePortBoundaryInterface.class, port);
            portAdapters[index] = webViewAdapter;
        }
        DataAccessor dataAccessor = null;
        // With payload support, only type 0 (string) and type 1 (array buffer) produce a
        // DataAccessor. Any other type leaves it null, and the message is not forwarded. Without
        // payload support, the older getData string is used.
        if (FeatureFlags.MESSAGE_PAYLOAD.isSupportedByWebView()) {
            WebMessagePayloadBoundaryInterface webMessagePayloadBoundaryInterface = (WebMessagePayloadBoundaryInterface) ReflectionUtils.castTo(WebMessagePayloadBoundaryInterface.class, webMessageBoundaryInterface.getMessagePayload());
            int type = webMessagePayloadBoundaryInterface.getType();
            if (type == 0) {
                dataAccessor = new DataAccessor(webMessagePayloadBoundaryInterface.getAsString());
            } else if (type == 1) {
                dataAccessor = new DataAccessor(webMessagePayloadBoundaryInterface.getAsArrayBuffer());
            }
        } else {
            dataAccessor = new DataAccessor(webMessageBoundaryInterface.getData());
        }
        if (dataAccessor != null) {
            // The reply proxy is turned into a peer through getOrCreatePeer, so repeated messages
            // from the same proxy can share one peer object instead of building one per message.
            JsReplyProxyBoundaryInterface jsReplyProxyBoundaryInterface = (JsReplyProxyBoundaryInterface) ReflectionUtils.castTo(JsReplyProxyBoundaryInterface.class, replyProxy);
            ((w0.d_2) this.target).n(webView, dataAccessor, sourceOrigin, isMainFrame, (x0.f_2) jsReplyProxyBoundaryInterface.getOrCreatePeer(new PeerCreator(jsReplyProxyBoundaryInterface, 1)));
        }
    }

    @Override // org.chromium.support_lib_boundary.WebViewStartUpCallbackBoundaryInterface
    public void onSuccess(InvocationHandler invocationHandler) {
        // Converts the provider's start-up result into a kind 25 adapter and delivers it to the
        // listener stored by startUpWebView. Delivery is posted to the main Looper, so the
        // listener runs on the main thread even though the provider may call this elsewhere.
        WebViewStartUpResultBoundaryInterface webViewStartUpResultBoundaryInterface = (WebViewStartUpResultBoundaryInterface) ReflectionUtils.castTo(WebViewStartUpResultBoundaryInterface.class, invocationHandler);
        Objects.requireNonNull(webViewStartUpResultBoundaryInterface);
        List<Throwable> blockingStartUpLocations = webViewStartUpResultBoundaryInterface.getBlockingStartUpLocations();
        ArrayList blockingLocations = new ArrayList();
        Iterator<Throwable> it = blockingStartUpLocations.iterator();
        while (it.hasNext()) {
            // Each blocking start-up entry adds one StartUpLocation, so the list length matches
            // the provider's list. The Throwable itself is not copied into it.
            it.next();
            blockingLocations.add(new StartUpLocation());
        }
        ArrayList asyncLocations = null;
        // The async list is only queried when the feature flag reports support. Otherwise
        // asyncLocations stays null rather than empty.
        if (FeatureFlags.ASYNC_STARTUP_LOCATIONS.isSupportedByWebView()) {
            List<Throwable> asyncStartUpLocations = webViewStartUpResultBoundaryInterface.getAsyncStartUpLocations();
            asyncLocations = new ArrayList();
            Iterator<Throwable> it2 = asyncStartUpLocations.iterator();
            while (it2.hasNext()) {
                it2.next();
                asyncLocations.add(new StartUpLocation());
            }
        }
        WebViewAdapter webViewAdapter = new WebViewAdapter(blockingLocations, asyncLocations, webViewStartUpResultBoundaryInterface);
        // The target must be the CallbackHolder created in startUpWebView. Otherwise this cast
        // throws before anything is posted.
        BrowserPage listener = (BrowserPage) ((CallbackHolder) this.target).callback;
        new Handler(Looper.getMainLooper()).post(new RouteConfigTask(listener, webViewAdapter));
    }

    @Override
    public CopyBuilder setReturnType(TableSource type) {
        Intrinsics.checkNotNullParameter(type, "type");
        return this;
    }

    @Override
    public CopyBuilder setName(Name name) {
        Intrinsics.checkNotNullParameter(name, "name");
        return this;
    }

    @Override
    public void startUpWebViewWithCallbacks(StartUpConfig config, StartUpCallback callback) {
        ((WebViewProviderFactoryBoundaryInterface) this.target).startUpWebView(new StartUpCallbackAdapter(config, 2), new StartUpCallbackAdapter(callback, 0), new StartUpCallbackAdapter(callback, 1));
    }

    @Override
    public CopyBuilder setSignatureChange() {
        return this;
    }

    @Override // org.chromium.support_lib_boundary.WebViewStartUpConfigBoundaryInterface
    public boolean shouldRunUiThreadStartUpTasks() {
        ((StartUpConfig) this.target).getClass();
        return true;
    }

    @Override
    public CopyBuilder setOverridden() {
        return this;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 5:
                LazyScope scope = (LazyScope) this.target;
                // Kind 5 prints the scope followed by the key set of the map read from its
                // entries. Every other kind uses Object's default string.
                return scope + ": " + ((Map) ai_2.a(scope.entries, LazyScope.PROPERTIES[0])).keySet();
            default:
                return super.toString();
        }
    }

    @Override
    public CopyBuilder setAdditionalAnnotations(Annotations additionalAnnotations) {
        Intrinsics.checkNotNullParameter(additionalAnnotations, "additionalAnnotations");
        return this;
    }

    @Override
    public CopyBuilder setStable() {
        return this;
    }

    /**
     * Caching regex compile keyed by the pattern string. The map is read and written under the
     * holder's lock, but compiling happens outside the lock. Two threads missing on the same
     * string may therefore both compile it, and the later put replaces the earlier.
     */
    public Pattern getPattern(String str) {
        Pattern pattern;
        WebViewAdapter webViewAdapter = (WebViewAdapter) this.target;
        synchronized (webViewAdapter) {
            pattern = (Pattern) ((BoundedLruMap) webViewAdapter.target).get(str);
        }
        if (pattern == null) {
            Pattern compiled = Pattern.compile(str);
            WebViewAdapter webViewAdapter2 = (WebViewAdapter) this.target;
            synchronized (webViewAdapter2) {
                ((BoundedLruMap) webViewAdapter2.target).put(str, compiled);
            }
            return compiled;
        }
        return pattern;
    }

    /**
     * Reed-Solomon decoding over the GaloisField in target. The received array is highest-degree
     * coefficient first, and twoS is the number of check symbols. Corrections are XORed into
     * received in place, and nothing is changed when every syndrome is zero. An empty array throws
     * IllegalArgumentException. Decoding failures throw ReedSolomonException.
     */
    public void correctErrors(int[] received, int twoS) throws ReedSolomonException {
        int[] coefficients = received;
        GaloisField galoisField = (GaloisField) this.target;
        if (received.length == 0) {
            throw new IllegalArgumentException();
        }
        int length = received.length;
        // drop leading zero coefficients
        if (length > 1 && received[0] == 0) {
            // The trimmed copy is used only for evaluation. Error positions are still computed
            // against the untrimmed received length, so trimming never shifts an index. An
            // all-zero input becomes the single coefficient {0}.
            int firstNonZero = 1;
            while (firstNonZero < length && received[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int trimmedLength = length - firstNonZero;
                coefficients = new int[trimmedLength];
                System.arraycopy(received, firstNonZero, coefficients, 0, trimmedLength);
            }
        }
        // syndromes: the received polynomial evaluated at consecutive field powers
        int[] syndromes = new int[twoS];
        boolean noError = true;
        for (int i = 0; i < twoS; i++) {
            // Evaluation point i is alpha^(generatorBase + i). At point 0 the value is the
            // constant term, which is the last coefficient. At point 1 every power is 1, so the
            // value is the XOR of all coefficients, for example {3, 5, 6} gives 3^5^6 = 0.
            // Otherwise Horner's rule folds multiply-then-XOR over the coefficients.
            int point = galoisField.expTable[galoisField.generatorBase + i];
            int evaluation;
            if (point == 0) {
                evaluation = coefficients[coefficients.length - 1];
            } else if (point == 1) {
                evaluation = 0;
                for (int coefficient : coefficients) {
                    GaloisField defaultField = GaloisField.DEFAULT_FIELD;
                    evaluation ^= coefficient;
                }
            } else {
                evaluation = coefficients[0];
                for (int j = 1; j < coefficients.length; j++) {
                    evaluation = galoisField.multiply(point, evaluation) ^ coefficients[j];
                }
            }
            // Stored in reverse so that index 0 holds the highest-degree syndrome, matching the
            // GaloisPolynomial coefficient order used below.
            syndromes[twoS - 1 - i] = evaluation;
            if (evaluation != 0) {
                noError = false;
            }
        }
        if (noError) {
            return;
        }
        // extended Euclidean algorithm for the error locator and evaluator
        GaloisPolynomial rLast = new GaloisPolynomial(galoisField, syndromes);
        // The Euclidean algorithm starts from x^twoS and the syndrome polynomial, with the
        // higher-degree one as rLast. It stops once the remainder degree drops below twoS / 2.
        // With twoS = 4 it loops while deg r is at least 2. The last t is then the unnormalised
        // locator and r is the evaluator.
        GaloisPolynomial r = galoisField.buildMonomial(twoS, 1);
        GaloisPolynomial zero = galoisField.zero;
        if (r.getDegree() >= rLast.getDegree()) {
            GaloisPolynomial swap = r;
            r = rLast;
            rLast = swap;
        }
        GaloisPolynomial t = galoisField.one;
        GaloisPolynomial tLast = zero;
        while (r.getDegree() >= twoS / 2) {
            if (r.isZero()) {
                throw new ReedSolomonException("r_{i-1} was zero");
            }
            int leadingTermInverse = galoisField.inverse(r.getCoefficient(r.getDegree()));
            GaloisPolynomial quotient = zero;
            // Long division of rLast by r. Each pass cancels rLast's leading term with a scaled,
            // shifted copy of r and adds that monomial to the quotient.
            while (rLast.getDegree() >= r.getDegree() && !rLast.isZero()) {
                int degreeDiff = rLast.getDegree() - r.getDegree();
                int scale = galoisField.multiply(rLast.getCoefficient(rLast.getDegree()), leadingTermInverse);
                quotient = quotient.addOrSubtract(galoisField.buildMonomial(degreeDiff, scale));
                rLast = rLast.addOrSubtract(r.multiplyByMonomial(degreeDiff, scale));
            }
            GaloisPolynomial nextT = quotient.multiply(t).addOrSubtract(tLast);
            // A remainder whose degree is not below the divisor's means the division loop did not
            // reduce it; decoding stops rather than looping forever.
            if (rLast.getDegree() >= r.getDegree()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
            GaloisPolynomial remainder = rLast;
            rLast = r;
            r = remainder;
            tLast = t;
            t = nextT;
        }
        int sigmaTildeAtZero = t.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw new ReedSolomonException("sigmaTilde(0) was zero");
        }
        GaloisPolynomial[] sigmaOmega = new GaloisPolynomial[2];
        // Dividing both polynomials by t(0) makes sigma(0) = 1. Without that the single-error
        // shortcut and the magnitudes below would be scaled wrongly.
        int inverse = galoisField.inverse(sigmaTildeAtZero);
        sigmaOmega[0] = t.multiplyByScalar(inverse);
        sigmaOmega[1] = r.multiplyByScalar(inverse);
        GaloisPolynomial sigma = sigmaOmega[0];
        GaloisPolynomial omega = sigmaOmega[1];
        int errorCount = sigma.getDegree();
        int[] errorLocations;
        // With one error sigma = 1 + X x, so the error location X is read directly from the x^1
        // coefficient. Larger counts use the search below.
        if (errorCount == 1) {
            errorLocations = new int[]{sigma.getCoefficient(1)};
        } else {
            errorLocations = new int[errorCount];
            int found = 0;
            // Chien-style search that tries every nonzero field element. A root c of sigma gives
            // the location 1/c. It stops early once errorCount roots are found, and a shortfall
            // means the locator cannot be trusted.
            for (int candidate = 1; candidate < galoisField.size && found < errorCount; candidate++) {
                if (sigma.evaluateAt(candidate) == 0) {
                    errorLocations[found] = galoisField.inverse(candidate);
                    found++;
                }
            }
            if (found != errorCount) {
                throw new ReedSolomonException("Error locator degree does not match number of roots");
            }
        }
        int locationCount = errorLocations.length;
        int[] errorMagnitudes = new int[locationCount];
        for (int i = 0; i < locationCount; i++) {
            int xiInverse = galoisField.inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < locationCount; j++) {
                if (i != j) {
                    int term = galoisField.multiply(errorLocations[j], xiInverse);
                    // In characteristic 2, toggling the low bit is XOR with 1, that is 1 + term.
                    // For example term 6 becomes 7 and term 7 becomes 6. Each factor is therefore
                    // (1 - X_j / X_i), and their product is the Forney denominator.
                    denominator = galoisField.multiply(denominator, (term & 1) == 0 ? term | 1 : term & (-2));
                }
            }
            int magnitude = galoisField.multiply(omega.evaluateAt(xiInverse), galoisField.inverse(denominator));
            errorMagnitudes[i] = magnitude;
            // When the generator powers start above alpha^0, the magnitude carries an extra factor
            // that is removed by multiplying by X_i^-1 once more.
            if (galoisField.generatorBase != 0) {
                errorMagnitudes[i] = galoisField.multiply(magnitude, xiInverse);
            }
        }
        for (int i = 0; i < errorLocations.length; i++) {
            int lastIndex = received.length - 1;
            int location = errorLocations[i];
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // The log of the location is the power of x counted from the last array slot. For
            // example, with 10 symbols and a log of 3, the error sits at index 9 - 3 = 6. A log
            // larger than the last index lies outside the codeword.
            int position = lastIndex - galoisField.logTable[location];
            if (position < 0) {
                throw new ReedSolomonException("Bad error location");
            }
            received[position] = received[position] ^ errorMagnitudes[i];
        }
    }

    /**
     * True only when the whole sequence matches the descriptor's pattern; the prefix test with
     * lookingAt rejects early. An empty pattern string is treated as no match rather than
     * compiled. The target must be the kind 13 cache adapter.
     */
    public boolean matchesPattern(CharSequence charSequence, PatternDescriptor descriptor) {
        String str = descriptor.pattern;
        if (str.length() != 0) {
            Matcher matcher = ((WebViewAdapter) this.target).getPattern(str).matcher(charSequence);
            if (matcher.lookingAt()) {
                return matcher.matches();
            }
            return false;
        }
        return false;
    }

    /**
     * Turns a finished EventTimer into a LogEvent and hands it to MainThreadExecutor.INSTANCE for
     * sending through the BarcodeDetectorHelper target. Both timestamps must be non-zero, and a
     * timer that was never started or stopped throws IllegalStateException.
     */
    public void logEvent(LogEventKind kind, EventTimer range) {
        TaskHelper taskHelper = new TaskHelper(15);
        long startTime = range.startTime;
        if (startTime == 0) {
            throw new IllegalStateException();
        }
        long endTime = range.endTime;
        if (endTime == 0) {
            throw new IllegalStateException();
        }
        TaskHelper taskHelper2 = new TaskHelper(16);
        // Masking with Long.MAX_VALUE clears the sign bit, so the stored duration is never
        // negative. For example, start 100 and end 350 give 250.
        taskHelper2.primary = Long.MAX_VALUE & (endTime - startTime);
        ErrorList preferenceChangeListener = (ErrorList) range.firstItems;
        // Each of the three lists is marked frozen before its backing array is shared with a
        // handle, and an empty list maps to the shared EMPTY handle. The first list fills
        // quaternary, the second tertiary and the third secondary.
        preferenceChangeListener.frozen = true;
        Object[] elements = preferenceChangeListener.elements;
        int size = preferenceChangeListener.size;
        StatusMarker status = CopyRequestStatus.DEFAULT;
        taskHelper2.quaternary = size == 0 ? BarcodeDetectorHandle.EMPTY : new BarcodeDetectorHandle(elements, size);
        ErrorList preferenceChangeListener2 = (ErrorList) range.secondItems;
        preferenceChangeListener2.frozen = true;
        Object[] elements2 = preferenceChangeListener2.elements;
        int size2 = preferenceChangeListener2.size;
        taskHelper2.tertiary = size2 == 0 ? BarcodeDetectorHandle.EMPTY : new BarcodeDetectorHandle(elements2, size2);
        ErrorList preferenceChangeListener3 = (ErrorList) range.thirdItems;
        preferenceChangeListener3.frozen = true;
        Object[] elements3 = preferenceChangeListener3.elements;
        int size3 = preferenceChangeListener3.size;
        taskHelper2.secondary = size3 == 0 ? BarcodeDetectorHandle.EMPTY : new BarcodeDetectorHandle(elements3, size3);
        int statusCode = range.statusCode;
        // A zero status code leaves quinary at its default rather than recording zero.
        if (statusCode != 0) {
            taskHelper2.quinary = statusCode;
        }
        taskHelper.quinary = new TextFieldAction(taskHelper2);
        LogEvent envelope = new LogEvent(taskHelper);
        BarcodeDetectorHelper barcodeDetectorHelper = (BarcodeDetectorHelper) this.target;
        barcodeDetectorHelper.getClass();
        // The helper is null-checked through getClass before the task is queued, so a missing
        // helper fails here rather than on the executor.
        MainThreadExecutor.INSTANCE.execute(new TaskRunnable2(barcodeDetectorHelper, envelope, kind, "o:a:mlkit:1.0.0", 14));
    }

    /**
     * Kind 19 builds the BarcodeDetectorHelper that logEvent later uses. Its client options and
     * logging listener group share the same installation id string.
     */
    public WebViewAdapter(Context context) {
        this.kind = 19;
        BarcodeDetectorHelper barcodeDetectorHelper = new BarcodeDetectorHelper(context, new ClientOptions(context), new LogListenerGroup(context, MLKitLoggingOptions.create("shared-installation-id").build()), "shared-installation-id");
        this.target = barcodeDetectorHelper;
    }

    /**
     * General form used by startUpWebView and elsewhere. It stores any object under any kind, and
     * the methods later cast target to the type that kind expects.
     */
    public WebViewAdapter(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
