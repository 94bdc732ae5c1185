/*
 * Shows the text and button label from CheckInfo. Pressing the button stores true under the key
 * check, in the preference file of the same name, and then replaces this screen with
 * RegistrationActivity. commit writes before RegistrationActivity starts, and finish removes this
 * screen from the back stack.
 */
package ps.bitcoinmininglite.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Info extends AppCompatActivity {
    private Button button;
    private TextView textView;
    public static final String INFO_CHECK = "check";
    CheckInfo info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // CheckInfo loads info.json once per process, and later screens reuse the cached values.
        info = CheckInfo.getInstance(getApplicationContext());
        button = findViewById(R.id.infoNext);
        textView = findViewById(R.id.info);
        button.setText(info.getButton());
        textView.setText(info.getText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences(INFO_CHECK, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(INFO_CHECK,true);
                editor.commit();
                Intent intent = new Intent(Info.this, RegistrationActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
