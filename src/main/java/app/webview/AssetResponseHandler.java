/*
 * A list-backed class whose role depends on its constructor. Its entries can be alternating header
 * names and values, WebView asset interceptors, or tasks and language models for ValueResolver.
 * Header methods validate with checkHeader before appending or replacing. shouldInterceptRequest
 * opens the asset for the first interceptor matching an https URL. resolve branches on kind.
 */
package app.webview;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;

import owner.Owner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class AssetResponseHandler implements ValueResolver
{
	/**
	 * Only resolve reads it: 0 gathers task results, and any other value filters language models.
	 */
	public final int kind;
	public final ArrayList entries;

	public AssetResponseHandler(ArrayList arrayList, int kind)
	{
		this.kind = kind;
		this.entries = arrayList;
	}

	public AssetResponseHandler(int capacity)
	{
		this.kind = 2;
		this.entries = new ArrayList(capacity);
	}

	public AssetResponseHandler(Owner owner)
	{
		this.kind = 1;
		this.entries = new ArrayList(1);
	}

	/**
	 * Serves the context's bundled assets under "/assets/" on the virtual asset host, the route
	 * MiniAppRunnable2 builds by hand.
	 */
	public AssetResponseHandler(android.content.Context context)
	{
		this.kind = 5;
		this.entries = new ArrayList(1);
		this.entries.add(new webview.AssetRequestInterceptor("appassets.androidplatform.net", "/assets/", new webview.AssetLoader(context)));
	}

	public AssetResponseHandler()
	{
		this.kind = 3;
		this.entries = new ArrayList(20);
	}

	/**
	 * Rejects a null or empty name, and any char of 31 or below or of 127 or above in the name or
	 * value. A tab, for instance, fails as 0x09, while an empty value passes.
	 */
	public static void checkHeader(String name, String value)
	{
		if (name == null)
		{
			throw new IllegalArgumentException("name == null");
		}
		if (name.isEmpty())
		{
			throw new IllegalArgumentException("name is empty");
		}
		int length = name.length();
		for (int i = 0; i < length; i++)
		{
			char charAt = name.charAt(i);
			if (charAt <= 31 || charAt >= 127)
			{
				throw new IllegalArgumentException(String.format("Unexpected char %#04x at %d in header name: %s", Integer.valueOf(charAt), Integer.valueOf(i), name));
			}
		}
		if (value == null)
		{
			throw new IllegalArgumentException("value == null");
		}
		int valueLength = value.length();
		for (int valueIndex = 0; valueIndex < valueLength; valueIndex++)
		{
			char valueChar = value.charAt(valueIndex);
			if (valueChar <= 31 || valueChar >= 127)
			{
				throw new IllegalArgumentException(String.format("Unexpected char %#04x at %d in header value: %s", Integer.valueOf(valueChar), Integer.valueOf(valueIndex), value));
			}
		}
	}

	public void add(Object obj)
	{
		this.entries.add(obj);
	}

	public void addHeader(String name, String value)
	{
		checkHeader(name, value);
		appendHeader(name, value);
	}

	/**
	 * Appends without validation and trims only the value. Names keep their case, and duplicates
	 * are allowed.
	 */
	public void appendHeader(String name, String value)
	{
		ArrayList arrayList = this.entries;
		arrayList.add(name);
		arrayList.add(value.trim());
	}

	/**
	 * Spreads an array, Collection, Iterable or Iterator into entries in order. Null and empty
	 * arrays do nothing, and Collection is tested before Iterable so its bulk add is used.
	 * Primitive arrays and any other type throw.
	 */
	public void addAll(Object source)
	{
		if (source != null)
		{
			boolean isArray = source instanceof Object[];
			ArrayList arrayList = this.entries;
			if (isArray)
			{
				Object[] items = (Object[]) source;
				if (items.length > 0)
				{
					arrayList.ensureCapacity(arrayList.size() + items.length);
					Collections.addAll(arrayList, items);
					return;
				}
				return;
			}
			if (source instanceof Collection)
			{
				arrayList.addAll((Collection) source);
				return;
			}
			if (source instanceof Iterable)
			{
				for (Object element : (Iterable) source)
				{
					arrayList.add(element);
				}
				return;
			}
			if (source instanceof Iterator)
			{
				Iterator it = (Iterator) source;
				while (it.hasNext())
				{
					arrayList.add(it.next());
				}
				return;
			}
			throw new UnsupportedOperationException("Don't know how to spread ".concat(String.valueOf(source.getClass())));
		}
	}

	/**
	 * Removes every pair whose name matches, ignoring case. Each removal shifts the list left by
	 * two, so i steps back to recheck the same index: with [A, 1, a, 2] and the name "a", both
	 * pairs go and i stays at 0.
	 */
	public void removeHeader(String name)
	{
		int i = 0;
		while (true)
		{
			ArrayList arrayList = this.entries;
			if (i < arrayList.size())
			{
				if (name.equalsIgnoreCase((String) arrayList.get(i)))
				{
					// drop the name and its value
					arrayList.remove(i);
					arrayList.remove(i);
					i -= 2;
				}
				i += 2;
			}
			else
			{
				return;
			}
		}
	}

	/**
	 * Leaves a single pair for the name, placed at the end.
	 */
	public void setHeader(String name, String value)
	{
		checkHeader(name, value);
		removeHeader(name);
		appendHeader(name, value);
	}

	/**
	 * Tries the interceptors in list order and answers from the first match. Null means no
	 * interceptor matched.
	 */
	public WebResourceResponse shouldInterceptRequest(Uri uri)
	{
		ArrayList arrayList = this.entries;
		for (webview.AssetRequestInterceptor assetRequestInterceptor : (ArrayList<webview.AssetRequestInterceptor>) arrayList)
		{
			String prefix = assetRequestInterceptor.path;
			webview.AssetLoader assetLoader;
			// Only https URLs match, and only with the exact authority and a path starting with
			// the prefix.
			if (uri.getScheme().equals("http") || (!uri.getScheme().equals("http") && !uri.getScheme().equals("https")) || !uri.getAuthority().equals(assetRequestInterceptor.authority) || !uri.getPath().startsWith(prefix))
			{
				assetLoader = null;
			}
			else
			{
				assetLoader = assetRequestInterceptor.handler;
			}
			if (assetLoader == null)
			{
				continue;
			}
			// replaceFirst treats the prefix as a regex. "/assets/img/a.svgz" becomes
			// "img/a.svgz".
			String relativePath = uri.getPath().replaceFirst(prefix, "");
			try
			{
				androidx.emoji2.text.o helper = assetLoader.helper;
				String assetPath;
				if (relativePath.length() > 1 && relativePath.charAt(0) == '/')
				{
					assetPath = relativePath.substring(1);
				}
				else
				{
					assetPath = relativePath;
				}
				// Mode 2 is AssetManager.ACCESS_STREAMING. .svgz files are gunzipped so WebView
				// receives the plain bytes.
				InputStream stream = helper.a.getAssets().open(assetPath, 2);
				if (assetPath.endsWith(".svgz"))
				{
					stream = new GZIPInputStream(stream);
				}
				return new WebResourceResponse(androidx.emoji2.text.o.c(relativePath), null, stream);
			}
			catch (IOException e)
			{
				Log.e("WebViewAssetLoader", "Error opening asset path: " + relativePath, e);
				// A failed open still answers with an empty response instead of trying later
				// interceptors.
				return new WebResourceResponse(null, null, null);
			}
		}
		return null;
	}

	@Override
	public Object resolve(PackTask packTask)
	{
		// Kind 0 returns the PackTask entries' results in entry order. Otherwise packTask's result
		// must be a list of Booleans aligned by index with the entries: entries [en, fr] with
		// [true, false] give {en}.
		switch (this.kind)
		{
			case 0:
				ArrayList arrayList = new ArrayList();
				for (PackTask task : (ArrayList<PackTask>) this.entries)
				{
					arrayList.add(task.getResult());
				}
				return arrayList;
			default:
				List list = (List) packTask.getResult();
				HashSet hashSet = new HashSet();
				for (int i = 0; i < list.size(); i++)
				{
					if ((Boolean) list.get(i))
					{
						hashSet.add((app.languages.LanguageModel) this.entries.get(i));
					}
				}
				return hashSet;
		}
	}
}
