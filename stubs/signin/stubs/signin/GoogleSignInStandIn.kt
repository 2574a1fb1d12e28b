// Stand-in for Google's credential provider (sign-in with Google through Play services), which
// can't be had here. androidx.credentials finds it as it finds Play services' provider where the
// platform has no credential service: through a manifest service's
// androidx.credentials.CREDENTIAL_PROVIDER_KEY meta-data (Holder below). Robolectric's SDK 35 has the
// platform's credential service, which never answers; a run that signs in with Google makes it
// unavailable (as on a device without it), and then this one answers. It reports itself available
// only when the host is Robolectric (Build.FINGERPRINT "robolectric"), so a device keeps to the real
// providers. A Google ID-token request gets a credential for a test Google account, with an unsigned ID token.
package stubs.signin

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject

class GoogleSignInStandIn(@Suppress("unused") private val context: Context) : CredentialProvider {

    override fun isAvailableOnDevice() = WeChatAppStandIn.hosted

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val option = request.credentialOptions.firstOrNull { it.type.startsWith(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) }
        executor.execute {
            if (option == null) callback.onError(NoCredentialException("no Google ID-token request"))
            else callback.onResult(GetCredentialResponse(credential((option as? GetSignInWithGoogleOption)?.serverClientId)))
        }
    }

    private fun credential(clientId: String?): GoogleIdTokenCredential {
        val sub = "1" + email.hashCode().toUInt()
        fun part(o: JSONObject) = Base64.encodeToString(o.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val token = part(JSONObject(mapOf("alg" to "none", "typ" to "JWT"))) + "." + part(JSONObject(mapOf(
            "iss" to "https://accounts.google.com", "aud" to clientId, "sub" to sub, "email" to email, "name" to name
        ))) + "."
        return GoogleIdTokenCredential.Builder().setId(email).setIdToken(token).setDisplayName(name)
            .setGivenName(name.substringBefore(' ')).setFamilyName(name.substringAfter(' ')).build()
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException("sign-in only")) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) = executor.execute { callback.onResult(null) }

    /** The manifest service that carries the provider's class name for androidx.credentials. */
    class Holder : Service() {
        override fun onBind(intent: Intent?) = null
    }

    companion object {
        /** The test Google account that signs in. */
        val email = "ada.tester@example.com"
        val name = "Ada Tester"
    }
}
