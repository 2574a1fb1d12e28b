/*
 * Declares an empty settings ViewModel with no state or behaviour.
 */
package com.peltatix.arxivchat.viewmodel

import androidx.lifecycle.ViewModel

class ArxivSettingViewModel : ViewModel()
