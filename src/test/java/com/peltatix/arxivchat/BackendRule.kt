package com.peltatix.arxivchat

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.peltatix.arxivchat.network.ApiClient
import com.peltatix.arxivchat.network.ArxivUserManager
import org.junit.rules.ExternalResource
import stubs.backend.StubServer

/** Starts the stand-in backend on a free loopback port and points the app's ApiClient at it. */
class BackendRule : ExternalResource() {
    lateinit var server: StubServer
    val context: Application get() = ApplicationProvider.getApplicationContext()
    val url: String get() = "http://127.0.0.1:${server.port()}/"

    override fun before() {
        server = StubServer.start(0)
        ApiClient.init(context, url)
        ArxivUserManager.init(context)
    }

    override fun after() {
        server.stop()
    }
}
