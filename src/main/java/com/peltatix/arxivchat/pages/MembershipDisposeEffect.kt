/*
 * Disconnects ArxivMemberShipManager when Compose disposes the effect that returned this result.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.runtime.DisposableEffectResult
import com.peltatix.arxivchat.network.ArxivMemberShipManager

class MembershipDisposeEffect : DisposableEffectResult {
    override fun dispose() {
        ArxivMemberShipManager.disconnect()
    }
}
