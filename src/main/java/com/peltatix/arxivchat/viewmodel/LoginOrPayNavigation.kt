/*
 * Sends the user to the login dialog when they are not logged in, and to the pay route once they
 * are.
 */
package com.peltatix.arxivchat.viewmodel

import androidx.navigation.NavController
import com.peltatix.arxivchat.network.ArxivUserManager

internal class LoginOrPayNavigation(private val rootNavController: NavController) {
    fun navigate() {
        if (!ArxivUserManager.isLoggedIn()) {
            rootNavController.navigate("login_dialog")
        } else {
            rootNavController.navigate("pay")
        }
    }
}
