/*
 * Declares a view model that adds nothing to BaseViewModel.
 */
package com.nortatra.xidi.network

import com.nortatra.xidi.base.BaseViewModel

class UploadViewModel: BaseViewModel()
