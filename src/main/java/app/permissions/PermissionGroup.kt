package app.permissions

/**
 * The location screens name a set of permission results a permission group.
 */
typealias PermissionGroup = Permissions
