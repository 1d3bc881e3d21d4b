/*
 * Immutable company admin record: a null name becomes empty, options are stored as an unmodifiable
 * EnumSet copy or as the shared empty set, and isActive is true only for mode 1.
 */
package com.dw.communication;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class CompanyAdmin {
    public final String name;
    public final int mode;
    public final Set options;

    public CompanyAdmin(final String name, final int mode, final Set options)
    {
        Set unmodifiableSet;
        String string;

        if (name == null)
        {
            string = "";
        }
        else
        {
            string = name;
        }
        this.name = string;
        this.mode = mode;

        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so null and empty
        // input both take the shared empty set.
        if (options != null && !options.isEmpty())
        {
            unmodifiableSet = Collections.unmodifiableSet(EnumSet.copyOf(options));
        }
        else
        {
            unmodifiableSet = (Set) Collections.EMPTY_SET;
        }
        this.options = unmodifiableSet;
    }

    public final boolean isActive()
    {
        return mode == 1;
    }

}
