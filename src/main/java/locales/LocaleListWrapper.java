package locales;

import android.os.LocaleList;

import java.util.Locale;

/** The locales of a configuration, in order of preference. */
public final class LocaleListWrapper {

    public final LocaleList locales;

    public LocaleListWrapper(LocaleList locales) {
        this.locales = locales;
    }

    public int size() {
        return locales.size();
    }

    public Locale get(int index) {
        return locales.get(index);
    }
}
