// Stand-in for the Instabug SDK (not served here): the colour themes of its screens.
package com.instabug.library;

public enum InstabugColorTheme {
    InstabugColorThemeLight,
    InstabugColorThemeDark
}
