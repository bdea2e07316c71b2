/*
 * Entry screen that takes a mobile number and asks the backend whether it is registered. An
 * unknown number opens RegisterActivity with the number and the picker's country code; a known
 * number opens LoginActivity with the number. Either way this screen finishes. The check sends the
 * typed digits without any country code.
 */
package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hbb20.CountryCodePicker;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity {
    EditText mobileNumberEdt;
    CountryCodePicker ccp;
    Button continueBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();


        // Binds the country picker to the number field with auto-formatting off, so the text read
        // in the click handler is the digits as typed.
        ccp.registerCarrierNumberEditText(mobileNumberEdt);
        ccp.setNumberAutoFormattingEnabled(false);
        ccp.isValidFullNumber();
        String verificationNumber = ccp.getFormattedFullNumber();


        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the forgot-password screen, there is no length check here; any text is
                // sent to the backend.
                String phone_number = mobileNumberEdt.getText().toString();
                checkPhoneNumber(phone_number);
            }
        });



    }


    private void checkPhoneNumber(String phone_number) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading....!");
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        Call<SuccessMessageModel> call = ServiceGenerator.createService(ApiServices.class).verifyNumber(phone_number);
        call.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                // The dialog is dismissed before any branching, so every response closes it.
                progressDialog.dismiss();
                if (response.body() == null) {
                    Toast.makeText(HomeActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
                    return;
                }
                int statuscode = response.body().getStatusCode();
                // Same convention as ForgotPasswordActivity: status 200 with "MobileNumber Not
                // Exists" leads to registration, and another status with "MobileNumber Exists"
                // leads to login.
                if(statuscode == 200){
                    String msg = response.body().getMessage();
                    if (msg.contains("MobileNumber Not Exists")){
                       // The selected country's code with a plus, such as "+91", goes to
                       // RegisterActivity along with the bare number.
                       String country_code = ccp.getSelectedCountryCodeWithPlus();
                       Intent intent = new Intent(HomeActivity.this, RegisterActivity.class);
                       intent.putExtra("mobile_number",phone_number);
                       intent.putExtra("country_code",country_code);
                       startActivity(intent);
                       finish();
                    }
                }else{
                    String msg = response.body().getMessage();
                    if (msg.contains("MobileNumber Exists")) {
                       Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        intent.putExtra("mobile_number",phone_number);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(HomeActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must run before onCreate touches ccp or the button, since it assigns those fields.
     */
    private void initViews() {
        mobileNumberEdt = findViewById(R.id.mobile_no_edt);
        ccp = findViewById(R.id.country_code_pic);
        continueBtn = findViewById(R.id.continue_btn);
    }

}
