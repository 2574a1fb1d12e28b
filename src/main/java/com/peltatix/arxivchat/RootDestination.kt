package com.peltatix.arxivchat

/**
 * Routes that ArxivPaperDetailPage navigates to.
 */
enum class RootDestination(val route: String) {
    /** A list of papers for one paper, "lists/{type}/{id}" (type 7: the papers recommended for it). */
    Lists("lists"),

    /** The paywall in App's root NavHost. */
    Payment("pay"),

    /** The AI chat about a paper, "guide?pdf_link={pdf_link}" in the detail's inner NavHost. */
    Chat("guide")
}
