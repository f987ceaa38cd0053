/*
 * Small text entry screen: it pre-fills an EditText from the "content" extra and, on Done, returns
 * the typed text under the same key with RESULT_OK. Empty input is refused with a toast and the
 * screen stays open.
 */
package com.km.camera3d.crazaart.addText;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.camera3d.R;
import app.ads.manager.AdManager;

public class InputTextActivity extends AppCompatActivity {
    private EditText inputField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_input_text);
        inputField = findViewById(R.id.edittext_content);
        Intent data = getIntent();
        if (data != null) {
            inputField.setText(data.getStringExtra("content"));
            // Puts the cursor after the existing text so typing appends.
            inputField.setSelection(inputField.getText().length());
        }
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
    }
    public void onClickCancel(View view){
        onBackPressed();
    }
    public void onClickDone(View view){
        // Only non-empty text is returned; whitespace-only text counts as non-empty.
        if (!inputField.getText().toString().isEmpty()){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("content",inputField.getText().toString());
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }else{
            Toast.makeText(this, R.string.please_write_something, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onBackPressed() {

        // When an interstitial is ready the back press only shows it and the screen stays open;
        // otherwise it closes with no result, which the caller treats as a cancel.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }else {
            super.onBackPressed();
        }
    }
}
