/*
 * Shows a comparison screen, using the watch layout when Tutorial.Smartwatch is set, and closes
 * with RESULT_OK when either its done button or back is pressed.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.drarelin.DrareLinWatch.R;

public class DrareLin_Vs_Swipe extends Activity{

    Button btn_done;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while inflating or wiring the layout, such as a layout without btn_done,
        // closes the screen without setting a result, so a caller sees RESULT_CANCELED.
        try{
            if (Tutorial.Smartwatch) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.drarelin_vs_swipe_sw);
            } else {
                setContentView(R.layout.drarelin_vs_swipe);
            }

            btn_done= (Button) findViewById(R.id.btn_done);
            btn_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        catch (Exception E){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK just like the done button, so a caller cannot tell the two apart.
        setResult(RESULT_OK);
        finish();
    }
}
