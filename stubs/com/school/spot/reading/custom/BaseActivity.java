// Stand-in for the point-reading module's base screen.
package com.school.spot.reading.custom;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        initParameter();
        if (isFinishing()) {
            return;
        }
        initViews();
        loadData();
    }

    public abstract int getLayoutID();

    protected void initParameter() {
    }

    protected void initViews() {
    }

    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
    }

    protected void setViewsListener(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /** True, with an error on the field naming it, when the field is empty. */
    protected boolean isEmpty(EditText editText, String label) {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            editText.setError(label + "不能为空");
            editText.requestFocus();
            return true;
        }
        return false;
    }
}
