/*
 * The example host's launcher: opens the debug tool's menu while the tool is on. The release
 * variant never turns it on, so there the launcher only says so.
 */
package com.example.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bytedance.geckox.debugtool.GeckoDebugTool;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Debug tool off");
        setContentView(text);
        if (GeckoDebugTool.isEnable(this)) {
            startActivity(new Intent().setClassName(this,
                    "com.bytedance.geckox.debugtool.ui.GeckoDebugMenuActivity"));
        }
    }
}
