// Stand-in for the point-reading module's word list screen (not rebuilt): shows what it was given.
package com.school.spot.reading.activity.word;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class WordListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView words = new TextView(this);
        words.setText("单词表: " + getIntent().getStringExtra("path"));
        setContentView(words);
    }
}
