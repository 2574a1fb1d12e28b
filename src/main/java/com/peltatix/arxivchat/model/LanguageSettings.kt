/*
 * Groups per-language settings for search, version updates, messages, AI models and prompts.
 */
package com.peltatix.arxivchat.model

data class LanguageSettings(
    val search: SearchSettings,
    val versionUpdate: VersionUpdate,
    val message: MessageInfo,
    val aiModel: AIModel,
    val aiChatPrompts: AIChatPrompts,
    val aiSummaryPrompts: AISummaryPrompts,
)
