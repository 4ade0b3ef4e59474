package com.talrilia.boxtv.Activity;

/**
 * The portal screen opened when the URL check can't be reached.
 */
public class WebViewActivityEXO extends WebViewActivity {
}
