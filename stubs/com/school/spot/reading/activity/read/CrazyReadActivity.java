// Stand-in for the point-reading module's read-aloud screen (not rebuilt): shows the book it was given.
package com.school.spot.reading.activity.read;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CrazyReadActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView book = new TextView(this);
        book.setText("疯狂朗读: " + getIntent().getStringExtra("path"));
        setContentView(book);
    }
}
