/*
 * Runs the plugin's edit screen: an edit box is prefilled from any incoming bundle, and Done
 * returns a result intent for the host. The entered text goes into the bundle under both the
 * variable-name key and the value key, and it is also used as the blurb. TaskerReceiver later
 * reads those two keys to build the tag id and its value.
 */
package slide.watchFrenzy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

public class TaskerSendVariableActivity extends Activity {


	private EditText m_etTaskerVar;


    private ImageView m_btnDone;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);

		  setContentView(R.layout.tasker_send_variable);

         m_etTaskerVar = (EditText)findViewById(R.id.m_etTaskerVar);
           m_btnDone = (ImageView)findViewById(R.id.m_btnDone);
           m_btnDone.setOnClickListener(onClickDone);


          try {
              // On a new configuration the bundle is absent and the box starts empty; a present
              // bundle restores the last saved value.
              final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");


              if (localeBundle != null) {
                  m_etTaskerVar.setText(localeBundle.getString("tasker_var"));
              }
          }
        catch (Exception ex) {
            Log.d("dd","cp1 " + ex);
        }

	 }

    /**
     * Hides the keyboard first, then sets the result and always finishes. If building the result
     * throws, setResult is skipped, so the host gets the activity's default RESULT_CANCELED.
     */
    View.OnClickListener onClickDone = new View.OnClickListener() {
        @Override
        public void onClick(View view_) {


            HideKeyboard();



            try {

                    final Intent resultIntent = new Intent();


                    final Bundle resultBundle = new Bundle();
                    String taskerVal = m_etTaskerVar.getText().toString();
                    // The same text serves as name and value. TaskerReceiver drops its first
                    // character and lowercases the rest to form the tag id.
                    resultBundle.putString("tasker_var_name", taskerVal);
                    resultBundle.putString("tasker_var", taskerVal);

                    resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);
                    resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", taskerVal);

                    // Only the "tasker_var" key is listed as replaceable, so only the value, not
                    // the name key, can have variables filled in by the host when the action
                    // fires.
                    if (TaskerPlugin.Setting.hostSupportsOnFireVariableReplacement(TaskerSendVariableActivity.this)) {
                            //tell tasker that we support variable replacement.
                            TaskerPlugin.Setting.setVariableReplaceKeys(resultBundle, new String[] { "tasker_var"});


                    }

                    setResult(RESULT_OK, resultIntent);

            }
            catch (Exception ex) {
                Log.d("dd","cp1 " + ex);
            }
            finish();


        }
    };


	/**
	 * Does nothing when no view has focus; any failure is swallowed without logging.
	 */
	private void HideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        catch (Exception ex) {

        }
	}










}
