/*
 * Navigates the root controller to the author details route, with the name placed directly in the
 * path.
 */
package com.peltatix.arxivchat.viewmodel

import androidx.navigation.NavController

internal class AuthorDetailsNavigation(
    private val rootNavController: NavController,
    private val name: String
) {
    fun navigate() {
        rootNavController.navigate("author_details/$name") { }
    }
}
