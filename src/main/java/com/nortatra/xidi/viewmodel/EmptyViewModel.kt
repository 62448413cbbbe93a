/*
 * A BaseViewModel subclass that adds no fields or methods.
 */
package com.nortatra.xidi.viewmodel

import com.nortatra.xidi.base.BaseViewModel

class EmptyViewModel : BaseViewModel() {

}
