/*
 * Collects the text for a new feed post and returns it to the caller as an activity result. The
 * keyboard is requested as the screen opens. The complete button returns RESULT_OK with the typed
 * text in the "text" extra, and the cancel button returns RESULT_CANCELED with no data. Both
 * buttons hide the keyboard before finishing.
 */
package im.xinsheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class SendFeedActivity extends Activity {

    private EditText editText;
    private Button cancelSendFeedButton;
    private Button complateSendFeedButton;
    private InputMethodManager imm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feed);


        initViews();

        // imm is assigned after initViews, which works because the click handlers read it only
        // when a button is pressed, after onCreate has returned.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

    }

    private void initViews() {
        editText = (EditText) findViewById(R.id.circle_send_photo_text);

        complateSendFeedButton = (Button) findViewById(R.id.circle_complete_send_photo_button);
        cancelSendFeedButton= (Button) findViewById(R.id.circle_cancel_send_photo_button);

        complateSendFeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Empty input is still returned, as an empty string with RESULT_OK.
                intent.putExtra("text",editText.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                finish();
            }
        });

        cancelSendFeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent is attached, so the caller receives null data for a cancel.
                setResult(Activity.RESULT_CANCELED);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                finish();
            }
        });


    }

}
