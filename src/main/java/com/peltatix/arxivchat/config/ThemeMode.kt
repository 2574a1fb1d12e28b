/*
 * The theme choices: follow the system, always light, or always dark.
 */
package com.peltatix.arxivchat.config

enum class ThemeMode { System, Light, Dark }
