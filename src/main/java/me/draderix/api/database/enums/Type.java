/*
 * Backend choice given to DatabaseManager; its names must match DatabaseType's constants.
 */
package me.draderix.api.database.enums;

public enum Type {
    SQLITE,
    MYSQL
}
