// Stand-in for GeYan one-key login's ELoginThemeConfig (com.g.gysdk.cta): the authorisation page theme, unused here.
package com.g.gysdk.cta;

public class ELoginThemeConfig {
}
