/*
 * Declares an empty plain Activity with no layout or behaviour.
 */
package com.jalrorix.dscsign;

import android.app.Activity;

public class WorkFormActivity extends Activity {
}
