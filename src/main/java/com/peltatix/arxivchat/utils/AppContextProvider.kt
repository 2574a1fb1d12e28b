package com.peltatix.arxivchat.utils

import android.content.Context

/** The application context, for code that has none at hand; the Application sets it at start. */
object AppContextProvider {
    lateinit var context: Context
}
