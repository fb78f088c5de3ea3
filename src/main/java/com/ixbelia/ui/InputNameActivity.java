/*
 * Collects a name and an ID number on a form, checks them, and forwards them with the screen title
 * to one of two follow-up activities. onCreate sets the layout and then initViews binds the views
 * and reads the launching intent's "title" and "type" extras; onClick then handles the back and
 * next buttons.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbelia.R;
import com.ixbelia.ui.eid.SigHmacActivity;
import com.ixbelia.ui.eid.SignatureActivity;
import com.ixbelia.util.ToastUtil;

public class InputNameActivity extends Activity implements OnClickListener {
	private ImageView returnButton;
	private Button nextButton;
	private EditText nameInput;
	private EditText idInput;
	private TextView titleView;
	/**
	 * Read from the "type" extra, defaulting to false when absent; true routes next to
	 * SignatureActivity, false to SigHmacActivity.
	 */
	private boolean signatureMode;

	public void initViews() {
		returnButton = (ImageView) findViewById(R.id.image_eid_experience_return);
		returnButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.eid_experience_next);
		nextButton.setOnClickListener(this);
		nameInput = (EditText) findViewById(R.id.text_sig_nature_name);
		idInput = (EditText) findViewById(R.id.text_sig_nature_id);
		titleView = (TextView) findViewById(R.id.text_eid_experience_title);
		// Whatever title is shown here is passed on unchanged when next is pressed.
		titleView.setText(getIntent().getCharSequenceExtra("title"));
		signatureMode = getIntent().getBooleanExtra("type", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_eid_experience_return:
			finish();
			break;
		case R.id.eid_experience_next:
			String id = idInput.getText().toString();
			String name = nameInput.getText().toString();
			Intent intent = null;
			// ID card numbers are expected to have 18 characters
			if (id.length() != 18) {
				ToastUtil.show(this, "身份证号码不正确");
				return;
			}
			// An empty or one-character name such as "A" is rejected; a two-character name passes.
			if (name.length()<=1) {
				ToastUtil.show(this, "姓名不能为空或一个字");
				return;
			}
			if (signatureMode) {
				intent = new Intent(this, SignatureActivity.class);
			} else {
				intent = new Intent(this, SigHmacActivity.class);
			}
			intent.putExtra("title", titleView.getText());
			intent.putExtra("name", name);
			intent.putExtra("id", id);
			// This activity is not finished, so back from the target screen returns to the
			// filled-in form.
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eid_experience);
		// Must follow setContentView, or findViewById returns null and setting the click listeners
		// throws.
		initViews();
	}
}
