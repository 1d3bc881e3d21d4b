/*
 * Permissions a company admin can hold; MANAGE_ADMINS gates changing co-admin permissions.
 */
package com.dw.communication;

public enum CompanyPermission {
    ADD_REMOVE_MEMBERS,
    APPROVE_JOINS,
    EDIT_HIERARCHY,
    BULK_IMPORT,
    MANAGE_SETTINGS,
    MANAGE_ADMINS
}
