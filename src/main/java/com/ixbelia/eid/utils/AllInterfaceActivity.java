/*
 * Shows a menu of six actions, three for the PKI route and three for the HMAC route, and starts
 * the matching screen when one is tapped. onCreate loads the layout, then initViews looks up the
 * buttons and wires them all to the shared onClick, while the return image gets its own listener
 * that just closes the screen. Each launch passes the tapped button's label as the "title" extra
 * and a boolean "type" extra. InputNameActivity takes true for PKI and false for HMAC, while
 * SignatureActivity and SigHmacActivity take true for signature verification and false for
 * real-name login.
 */
package com.ixbelia.eid.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixbelia.R;
import com.ixbelia.ui.InputNameActivity;
import com.ixbelia.ui.eid.SigHmacActivity;
import com.ixbelia.ui.eid.SignatureActivity;

public class AllInterfaceActivity extends Activity implements View.OnClickListener {
    private Button pkiIdConfirmButton;
    private Button pkiSignVerifyButton;
    private Button pkiRealNameLoginButton;
    private Button hmacIdConfirmButton;
    private Button hmacSignVerifyButton;
    private Button hmacRealNameLoginButton;
    private ImageView returnImage;

    /**
     * Must run after setContentView, since findViewById returns null before a layout is set and
     * the setOnClickListener calls below would then throw.
     */
    public void initViews(){
        pkiIdConfirmButton = (Button)findViewById(R.id.pki_id_confirm);
        pkiSignVerifyButton = (Button)findViewById(R.id.pki_sign_verify);
        pkiRealNameLoginButton = (Button)findViewById(R.id.pki_real_name_login);
        hmacIdConfirmButton = (Button)findViewById(R.id.hmac_id_confirm);
        hmacSignVerifyButton = (Button)findViewById(R.id.hmac_sign_verify);
        hmacRealNameLoginButton = (Button)findViewById(R.id.hmac_real_name_login);
        returnImage = (ImageView) findViewById(R.id.image_all_interface_return);

        // The six buttons share this activity as listener, which is what lets onClick cast each
        // view it receives to Button.
        pkiIdConfirmButton.setOnClickListener(AllInterfaceActivity.this);
        pkiSignVerifyButton.setOnClickListener(AllInterfaceActivity.this);
        pkiRealNameLoginButton.setOnClickListener(AllInterfaceActivity.this);
        hmacIdConfirmButton.setOnClickListener(AllInterfaceActivity.this);
        hmacSignVerifyButton.setOnClickListener(AllInterfaceActivity.this);
        hmacRealNameLoginButton.setOnClickListener(AllInterfaceActivity.this);
        // The return image is kept off the shared listener, so the Button cast in onClick never
        // receives an ImageView.
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        Button usedButton = (Button) view;
        // The label is read before dispatch so the opened screen can show the text of the button
        // that launched it as its title.
        String text= usedButton.getText().toString();
        Log.d("demoTag", "onClick:123text "+text);
        // Dispatch is by view id; an id not listed falls to default and starts nothing.
        switch (view.getId()){
            case R.id.pki_id_confirm:
                Intent intent=new Intent(AllInterfaceActivity.this, InputNameActivity.class);
                intent.putExtra("title",text);
                intent.putExtra("type",true);   //pki方式传true，hmac方式传false
                startActivity(intent);
                break;
            // Verification and real-name login open the same SignatureActivity and differ only in
            // the type flag.
            case R.id.pki_sign_verify:
                Intent intent1=new Intent(AllInterfaceActivity.this, SignatureActivity.class);
                intent1.putExtra("title",text);
                intent1.putExtra("type",true);   //PKI验签传true，PKI实名登陆传false
                startActivity(intent1);
                break;
            case R.id.pki_real_name_login:
                Intent intent2=new Intent(AllInterfaceActivity.this, SignatureActivity.class);
                intent2.putExtra("title",text);
                intent2.putExtra("type",false);  //PKI验签传true，PKI实名登陆传false
                startActivity(intent2);
                break;
            case R.id.hmac_id_confirm:
                Intent intent3=new Intent(AllInterfaceActivity.this, InputNameActivity.class);
                intent3.putExtra("title",text);
                intent3.putExtra("type",false);   //pki方式传true，hmac方式传false
                startActivity(intent3);
                break;
            // As on the PKI side, both HMAC actions open SigHmacActivity and are told apart only
            // by the type flag.
            case R.id.hmac_sign_verify:
                Intent intent4=new Intent(AllInterfaceActivity.this, SigHmacActivity.class);
                intent4.putExtra("title",text);
                intent4.putExtra("type",true);  //Hmac验签传true，Hmac实名登陆传false
                startActivity(intent4);
                break;
            case R.id.hmac_real_name_login:
                Intent intent5=new Intent(AllInterfaceActivity.this, SigHmacActivity.class);
                intent5.putExtra("title",text);
                intent5.putExtra("type",false);   //Hmac验签传true，Hmac实名登陆传false
                startActivity(intent5);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_interface);
        // Called after setContentView so the view lookups in initViews find the inflated layout.
        initViews();
    }
}
