/*
 * Robolectric tests for network settings and request headers against a local backend started per
 * test by BackendRule. The first test checks that settings are fetched, cached in Storage and read
 * back when the backend is down, with localized text depending on the Locale at read time. The
 * second points ApiClient at a recording HttpServer and checks the path, authorization hash, ts
 * and identity headers of four DataRepository calls. The third checks that the backend's favorites
 * follow the uid header when a user is logged in and the device UUID otherwise.
 */
package com.peltatix.arxivchat.network

import android.app.Application
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.room.utils.Storage
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsAndHeadersTest {
    /**
     * A fresh backend on a new port, with ApiClient and ArxivUserManager initialized against it,
     * for each test.
     */
    @get:Rule
    val backend = BackendRule()

    /**
     * Restores the previous default Locale even when block throws, so a locale change never leaks
     * into later assertions.
     */
    private fun <T> inLocale(locale: Locale, block: () -> T): T {
        val saved = Locale.getDefault()
        Locale.setDefault(locale)
        try {
            return block()
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun settingsAreFetchedDecryptedStoredAndPickedByLanguage() = runBlocking {
        // Clearing the cached settings forces fetchAndLoadSettings to go to the backend.
        SettingsManager.appSettings = null
        SettingsManager.fetchAndLoadSettings(backend.context)
        val settings = SettingsManager.getAppSettings()!!
        // The expected URL is built from backend.url, so it holds for whatever port the rule
        // picked.
        assertEquals(backend.url + "v1/chat", settings.zh.aiModel.url)
        // The same settings object gives different text under CHINA and US, so defaultText is
        // resolved when it is read, not when it is fetched.
        assertEquals("搜索标题、摘要或作者", inLocale(Locale.CHINA) { settings.settings.search.defaultText })
        assertEquals("Search titles, abstracts or authors", inLocale(Locale.US) { settings.settings.search.defaultText })

        // Without the backend the stored copy is read back.
        backend.server.stop()
        // With the server stopped and the cache cleared, only the copy in Storage can supply the
        // settings. The equality below shows it round-trips unchanged.
        SettingsManager.appSettings = null
        assertNotNull(Storage.getSettings(backend.context))
        SettingsManager.fetchAndLoadSettings(backend.context)
        assertEquals(settings, SettingsManager.getAppSettings())
    }

    @Test
    fun everyServiceSendsTheHeadersAndReachesOnlyTheBackendHost() = runBlocking {
        // The HttpServer handler runs on the server's own threads, so the list must be safe for
        // concurrent appends.
        val seen = CopyOnWriteArrayList<Pair<String, Headers>>()
        // Port 0 binds a free loopback port. A backlog of 0 uses the system default.
        val recorder = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                seen += ex.requestURI.toString() to ex.requestHeaders
                // One canned success body answers every path.
                val body = """{"status":200,"data":{"papers":[]}}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            // Re-initializing moves every service onto the recorder, replacing the URL BackendRule
            // set.
            ApiClient.init(backend.context, "http://127.0.0.1:${recorder.address.port}/")
            SettingsManager.appSettings = null // no settings: the chat goes to the fallback URL
            val repository = DataRepository()
            repository.fetchHotPapers(1)
            // inLocale takes a plain lambda, so the suspend call needs its own runBlocking. Only
            // this request runs under Locale.CHINA.
            inLocale(Locale.CHINA) { runBlocking { repository.fetchPDFFileUrl("/pdf/2405.00001") } }
            repository.fetchPDFText("/pdf/2405.00001")
            repository.chatCompletion("An abstract.", false)
        } finally {
            recorder.stop(0)
        }
        // The PDF service, the Jina reader and the chat fallback take the backend's host too.
        assertEquals(4, seen.size)
        listOf("/v1/hot_papers?", "/?url=http", "/jina/http://127.0.0.1", "/v1/chat").zip(seen) { prefix, (path, _) ->
            assertTrue(path, path.startsWith(prefix))
        }
        val uuid = Storage.getDeviceUUID(backend.context)
        for ((_, headers) in seen) {
            val ts = headers.getFirst("ts")
            // The expected value is the MD5 of ts followed by the first five characters of the
            // reversed UUID. A UUID ending in "abcde" contributes "edcba".
            val md5 = MessageDigest.getInstance("MD5").digest((ts + uuid.reversed().take(5)).toByteArray())
            // %02x renders each byte as two lowercase hex digits, giving 32 characters.
            assertEquals(md5.joinToString("") { "%02x".format(it) }, headers.getFirst("authorization"))
            // The last two digits of ts must be a multiple of 3. A ts ending in 57 passes, one
            // ending in 58 fails.
            assertEquals(0, ts.toInt() % 100 % 3)
            // uid is empty because no user is logged in.
            assertEquals(listOf(uuid, "", "android"), listOf("uuid", "uid", "os").map { headers.getFirst(it) })
        }
        val lang = Locale.getDefault().language
        // Only the second request, made under Locale.CHINA, carries "zh". The others carry the
        // default language at test time.
        assertEquals(listOf(lang, "zh", lang, lang), seen.map { it.second.getFirst("lang") })
    }

    @Test
    fun theBackendKeysStateByTheUidHeaderElseTheUuid() = runBlocking {
        val repository = DataRepository()
        // Before login the favorite is keyed by the device UUID.
        repository.favoritePaper(true, 1, "cs")
        assertEquals(listOf(1), repository.fetchFavoritePapers(1)!!.data!!.papers!!.map { it.id })

        val user = repository.updateUserInfo(mapOf("google_user_id" to "g-1", "nickname" to "Ada")).data!!
        ArxivUserManager.onLoginSuccess(backend.context, user)
        // After login the uid header takes over, and the new uid starts with no favorites.
        assertEquals(emptyList<Int>(), repository.fetchFavoritePapers(1)!!.data!!.papers!!.map { it.id })
        repository.favoritePaper(true, 2, "cs")
        assertEquals(listOf(2), repository.fetchFavoritePapers(1)!!.data!!.papers!!.map { it.id })

        ArxivUserManager.logout(backend.context)
        assertNull(ArxivUserManager.currentUser.value)
        // After logout the UUID-keyed list, holding only paper 1, is visible again.
        assertEquals(listOf(1), repository.fetchFavoritePapers(1)!!.data!!.papers!!.map { it.id })
    }
}
