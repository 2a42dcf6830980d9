// Stand-in for the 360 game-centre SDK (not shipped with this library): the activity its intents name.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
