/*
 * Works out company admin permissions from CompanyAdmin records. A record's mode grants all
 * permissions (1), only those in its options (2) or none. replaceOrAdd builds a new list and never
 * edits the one passed in.
 */
package com.dw.communication;

import app.async.CallTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public abstract class CompanyRoles {
    public static final Set<CompanyPermission> allPermissions =
            Collections.unmodifiableSet(EnumSet.allOf(CompanyPermission.class));

    public static CallTask buildRecord(List<CompanyAdmin> admins, String createdAt) {
        return new CallTask(false, admins, null, createdAt);
    }

    /**
     * Returns the first non-null entry whose name matches exactly, or null when the list or name
     * is null.
     */
    public static CompanyAdmin findByName(List<CompanyAdmin> admins, String name) {
        if (admins == null || name == null) return null;
        for (CompanyAdmin a : admins) {
            if (a != null && name.equals(a.name)) return a;
        }
        return null;
    }

    /**
     * An unapproved request is refused first, even for a privileged email address. A privileged
     * address then passes without any admin record, and otherwise a null record grants nothing.
     */
    public static boolean hasPermission(String userId, CompanyAdmin admins, CompanyPermission permission, boolean approved) {
        if (!approved) {
            return false;
        }
        if (ChatUtils.isPrivilegedEmailAddress(userId)) {
            return true;
        }
        if (admins == null) {
            return false;
        }
        return switch (admins.mode) {
            case 1 -> true;
            case 2 -> admins.options.contains(permission);
            default -> false;
        };
    }

    // Labels follow the declaration order of CompanyPermission.
    public static String describePermission(CompanyPermission permission) {
        if (permission == null) return "";
        return switch (permission.ordinal()) {
            case 0 -> "Add and remove members";
            case 1 -> "Approve join requests";
            case 2 -> "Edit departments, reporting lines and approver roles";
            case 3 -> "Bulk import";
            case 4 -> "Manage company settings";
            case 5 -> "Manage admins";
            default -> "";
        };
    }

    /**
     * Null entries and inactive members are not counted.
     */
    public static int countActive(ArrayList<CompanyAdmin> directory) {
        int n = 0;
        for (CompanyAdmin m : directory) {
            if (m != null && m.isActive()) n++;
        }
        return n;
    }

    /**
     * Replaces every entry named like item, drops null entries, and appends item when nothing
     * matched; names are compared with equals, so each entry's name must be non-null.
     */
    public static ArrayList<CompanyAdmin> replaceOrAdd(List<CompanyAdmin> admins, CompanyAdmin item) {
        ArrayList<CompanyAdmin> next = new ArrayList<>();
        boolean updated = false;
        if (admins != null) {
            for (CompanyAdmin a : admins) {
                if (a != null && a.name.equals(item.name)) {
                    next.add(item);
                    updated = true;
                } else if (a != null) {
                    next.add(a);
                }
            }
        }
        if (!updated) next.add(item);
        return next;
    }

    /**
     * The creator gets mode 1 and the full permission set, so hasPermission grants them everything
     * once approved.
     */
    public static CompanyAdmin createCompany(String userId) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("A company needs a creator.");
        }
        return new CompanyAdmin(userId, 1, allPermissions);
    }
}
