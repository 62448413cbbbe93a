/*
 * Holds a single mutable Int flag, is_hide, which starts at zero.
 */
package com.nortatra.xidi.viewmodel

class Head {
    var is_hide = 0
}
