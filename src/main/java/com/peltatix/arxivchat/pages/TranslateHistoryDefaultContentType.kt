package com.peltatix.arxivchat.pages

// History items share a single, unspecified content type
val TranslateHistoryDefaultContentType: (Any?) -> Nothing? = { null }
