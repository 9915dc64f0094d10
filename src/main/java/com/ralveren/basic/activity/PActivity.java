package com.ralveren.basic.activity;

import android.app.Activity;

/**
 * The SDK's plain activity; App's lifecycle callbacks report only this exact class.
 */
public class PActivity extends Activity {
}
