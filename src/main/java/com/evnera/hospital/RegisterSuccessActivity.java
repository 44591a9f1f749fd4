/*
 * Lets a newly registered user fill in patient details, send them to the server, and on success
 * copy them into the shared user info before closing with result code 1. Submitting reads the form
 * into member strings, shows a progress dialog and sends request 104. Focusing the diagnosis-card
 * field instead sends request 126, whose progress dialog is shown as a side effect of building its
 * parameters. Both replies come back through refreshActivity, which dismisses the shared progress
 * dialog and routes by request type: 126 loads the card-type list and opens a picker, 104 goes to
 * validateData. The row saved in the picker, where row 0 is a placeholder, decides which card-type
 * key the next submit sends.
 */
package com.evnera.hospital;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.CardType;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.entity.UserInfoEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.request.RequestTask;
import com.evnera.hospital.util.ClientLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegisterSuccessActivity extends BaseRequestActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = "RSActivity";

    private TextView tv_return_home;
    private TextView tv_welcome_user;
    private TextView tv_submit;

    private EditText et_name;
    private EditText et_diagnosis_card;
    private EditText et_pid;
    private EditText et_social_security_card;
    private EditText et_email;
    private EditText et_resident_health_card;
    private EditText et_citizen_card;
    private EditText et_address;

    /**
     * 就诊卡类型
     */
    private List<CardType> cardTypes;

    /**
     * Shared by both requests: onClick creates it before request 104 and initRequestParameter
     * creates it for 126. refreshActivity dismisses whichever one is current when a reply arrives.
     */
    private ProgressDialog progressDialog;

    private Spinner mSpinner;

    private EditText cardNumEt;

    private String cardNum;


    /**
     * Spinner row accepted in the card-type dialog. Row 0 is the placeholder, so row n maps to
     * cardTypes entry n-1; for example, row 2 sends the key of cardTypes.get(1). It changes only
     * when the dialog accepts, and reopening the dialog restores it.
     */
    private int selectPosition = 0;

    /**
     * Snapshot of the form taken on submit. validateData copies these members, not the live views,
     * into the user info, so what is stored matches what was sent.
     */
    private String defaultpatientcard = "";
    private String patientname = "";
    private String mobile = "";
    private String socialsecuritycard = "";
    private String email = "";
    private String idcard = "";
    private String healthycard = "";
    private String citizzencard = "";
    private String address = "";

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_success);

        initViewId();
        initClickListener();

        // The username shown here is the same value sent as the mobile parameter in request 104.
        tv_welcome_user.setText(UserEntity.getInstance().getUsername());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * params holds the request type, a success flag and, only when the flag is true, the JSON
     * reply. res.st in the reply picks the branch: 0 routes by request type, 1 and 99 toast
     * res.msg, and any other code does nothing.
     */
    @Override
    public void refreshActivity(Object... params) {
        // Dismissed before anything else, so the progress dialog also goes away when the request
        // failed.
        progressDialog.dismiss();
        int requestType = (Integer) params[0];
        boolean status = (Boolean) params[1];

        if (status) {
            JSONObject result = (JSONObject) params[2];

            ClientLogUtil.i(TAG, "refreshActivity() Request type:" + requestType);
            ClientLogUtil.i(TAG, "refreshActivity() Status:" + status);
            ClientLogUtil.i(TAG, "refreshActivity() Result:" + result);

            int resultCode = result.optJSONObject("res").optInt("st");
            String msg = result.optJSONObject("res").optString("msg");
            switch (resultCode) {
                case 0:
                    // A 126 reply carries the card types. The list is replaced on every reply, and
                    // the picker opens with it.
                    if (requestType == 126) {
                        cardTypes = CardType.getList(result);
                        showPatientCardTypeDialog("选择诊疗卡", cardTypes);
                        break;
                    } else if (requestType == 104) {
                        validateData(result);
                    }
                    break;
                case 1:
                    Toast.makeText(RegisterSuccessActivity.this, msg, Toast.LENGTH_SHORT).show();
                    break;
                case 99:
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else {
            // A false status means the request itself failed, so no reply object is read.
            Toast.makeText(RegisterSuccessActivity.this, R.string.network_connect_failed_prompt, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initViewId() {
        tv_return_home = (TextView) findViewById(R.id.tv_return_home);
        tv_welcome_user = (TextView) findViewById(R.id.tv_welcome_user);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_name = (EditText) findViewById(R.id.et_name);
        et_pid = (EditText) findViewById(R.id.et_pid);
        et_diagnosis_card = (EditText) findViewById(R.id.et_diagnosis_card);
        et_email = (EditText) findViewById(R.id.et_email);
        et_social_security_card = (EditText) findViewById(R.id.et_social_security_card);
        et_resident_health_card = (EditText) findViewById(R.id.et_resident_health_card);
        et_citizen_card = (EditText) findViewById(R.id.et_citizen_card);
        et_address = (EditText) findViewById(R.id.et_address);
    }

    /**
     * Left empty; replies for this screen are handled in refreshActivity.
     */
    @Override
    public void loadData(int requestType, Object data) {

    }

    @Override
    public void initClickListener() {
        tv_return_home.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // Only the diagnosis-card field listens for focus, and that focus is what opens the
        // card-type picker.
        et_diagnosis_card.setOnFocusChangeListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }


    /**
     * 返回信息
     *
     * @param result
     */
    private void validateData(JSONObject result) {
        // Any JSON lookup failure is caught below and only logged, which leaves the activity open
        // with no message.
        try {
            if ("0".equals(result.getJSONObject("res").getString("st"))) {

                Toast.makeText(RegisterSuccessActivity.this, result.getJSONObject("res").getString("msg"), Toast.LENGTH_SHORT).show();
                // Updates the info object held by the UserEntity singleton with the snapshot taken
                // at submit.
                UserInfoEntity info = UserEntity.getInstance().getInfo();

                info.setCitizenCard(citizzencard);
                info.setDefaultPatientCard(defaultpatientcard);
                info.setEmail(email);
                info.setHealthyCard(healthycard);
                info.setIdCard(idcard);
                info.setName(patientname);
                info.setAddress(address);
                info.setSocialSecurity(socialsecuritycard);

                Toast.makeText(this, getResources().getString(R.string.submit_ok), Toast.LENGTH_SHORT).show();

                // Result code 1 is the same code the return-home button sets, so the caller cannot
                // tell a save from a plain return by the code alone.
                this.setResult(1, this.getIntent());
                RegisterSuccessActivity.this.finish();
            } else {

                Toast.makeText(RegisterSuccessActivity.this, result.getJSONObject("res").getString("msg"), Toast.LENGTH_SHORT).show();

            }

        } catch (Exception ex) {
            ClientLogUtil.e(TAG, "Exception:" + ex.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (tv_return_home == v) {
            this.setResult(1, this.getIntent());
            RegisterSuccessActivity.this.finish();
        } else if (tv_submit == v) {
            // Each field is trimmed and stored in the snapshot before the request is built,
            // because initRequestParameter(104) reads these members rather than the views.
            patientname = et_name.getText().toString().trim();

            defaultpatientcard = et_diagnosis_card.getText().toString().trim();
            socialsecuritycard = et_social_security_card.getText().toString().trim();
            email = et_email.getText().toString().trim();
            idcard = et_pid.getText().toString().trim();
            healthycard = et_resident_health_card.getText().toString().trim();
            citizzencard = et_citizen_card.getText().toString().trim();
            address = et_address.getText().toString().trim();

            // Only the name is required; every other field may be sent empty. A name made only of
            // spaces trims to "" and is rejected here.
            if (patientname != null && !"".equals(patientname)) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.submit_pw));
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // initRequestParameter(104) runs before the send and builds the parameters from
                // the snapshot above.
                RequestTask.getInstance().sendHttpRequest(RegisterSuccessActivity.this, String.valueOf(104), initRequestParameter(104));
            } else {
                Toast.makeText(this, getResources().getString(R.string.user_null), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_diagnosis_card:
                // Clearing focus right after the request means the field must gain focus again
                // before another request is sent.
                if (et_diagnosis_card.hasFocus()) {
                    // initRequestParameter(126) is evaluated first and shows the progress dialog
                    // that refreshActivity later dismisses.
                    sendHttpRequest(126, initRequestParameter(126));
                    et_diagnosis_card.clearFocus();
                }
                break;
            default:
                break;

        }
    }

    /**
     * 显示诊疗卡类型选择对话框
     *
     * @param content 对话框的标题
     * @param cardTypes 诊疗卡类型
     */
    private void showPatientCardTypeDialog(String content, List<CardType> cardTypes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleTv = new TextView(this);
        titleTv.setTextSize(20);
        TextPaint tp = titleTv.getPaint();
        tp.setFakeBoldText(true);
        titleTv.setText(content);
        titleTv.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTv.setPadding(0, 10, 10, 0);
        builder.setCustomTitle(titleTv);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dlg_paient_card_type, null);
        mSpinner = (Spinner) dialogView.findViewById(R.id.spinner_type);
        cardNumEt = (EditText) dialogView.findViewById(R.id.et_card_num);
        // Prefilled with the number already in the form, so accepting without edits keeps that
        // number.
        cardNumEt.setText(et_diagnosis_card.getText().toString().trim());
        ArrayList<String> strings = new ArrayList<>();
        // The placeholder at row 0 shifts every card type down by one row, which is why
        // selectPosition - 1 is used to index cardTypes.
        strings.add("选择诊疗卡类型");
        // With a null list only the placeholder shows, so accepting can never pass the position
        // check.
        if (cardTypes != null) {
            int length = cardTypes.size();
            for (int i = 0; i < length; i++) {
                strings.add(cardTypes.get(i).getValue());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        // Restores the last accepted row.
        mSpinner.setSelection(selectPosition);
        builder.setView(dialogView);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is saved only with a valid number, so the type sent always
                // belongs to the number in the field and the next opening shows that choice.
                int position = mSpinner.getSelectedItemPosition();
                cardNum = cardNumEt.getText().toString().trim();
                if (position == 0) {
                    Toast.makeText(RegisterSuccessActivity.this, getResources().getString(R.string.select_medicare_type), Toast.LENGTH_SHORT).show();
                } else {
                    if ("".equals(cardNum)) {
                        Toast.makeText(RegisterSuccessActivity.this, getResources().getString(R.string.ip_medicare_nur), Toast.LENGTH_SHORT).show();
                        cardNumEt.requestFocus();
                    } else {
                        // The number must be at least 8 characters after trimming: "1234567" is
                        // rejected and "12345678" is accepted.
                        if (cardNum.length() < 8) {
                            Toast.makeText(RegisterSuccessActivity.this, getResources().getString(R.string.medicare_length), Toast.LENGTH_SHORT).show();
                            cardNumEt.requestFocus();
                        } else {
                            // The row and the number are committed only here; none of the rejected
                            // cases above changes either one.
                            selectPosition = position;
                            et_diagnosis_card.setText(cardNum);
                            dialog.dismiss();
                        }
                    }
                }

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds the parameters for request 104 or 126. The code is parsed from its string form, so an
     * Integer or a numeric String both work, and any other code returns empty parameters.
     */
    @Override
    protected UriParameter initRequestParameter(Object requestCode) {
        UriParameter parameters = new UriParameter();
        ClientLogUtil.i(TAG, "ID:" + UserEntity.getInstance().getInfo().getAccId());
        ClientLogUtil.i(TAG, "Mobile:" + UserEntity.getInstance().getUsername());
        switch (Integer.parseInt(String.valueOf(requestCode))) {
            case 104:
                ClientLogUtil.i(TAG, "姓名:" + patientname);
                ClientLogUtil.i(TAG, "身份证:" + idcard);
                ClientLogUtil.i(TAG, "诊疗卡号:" + defaultpatientcard);
                ClientLogUtil.i(TAG, "邮箱:" + email);
                ClientLogUtil.i(TAG, "社保卡:" + socialsecuritycard);
                ClientLogUtil.i(TAG, "居民健康卡:" + healthycard);
                ClientLogUtil.i(TAG, "市民卡:" + citizzencard);
                // Each null here becomes an empty string before it is added; address is passed as
                // it stands.
                if (defaultpatientcard == null) {
                    defaultpatientcard = "";
                }
                if (patientname == null) {
                    patientname = "";
                }
                if (socialsecuritycard == null) {
                    socialsecuritycard = "";
                }
                if (email == null) {
                    email = "";
                }
                if (idcard == null) {
                    idcard = "";
                }
                if (healthycard == null) {
                    healthycard = "";
                }
                if (citizzencard == null) {
                    citizzencard = "";
                }
                parameters.add("userid", UserEntity.getInstance().getInfo().getAccId());
                // patientid is always sent empty from this screen.
                parameters.add("patientid", "");
                parameters.add("defaultpatientcard", defaultpatientcard);
                parameters.add("patientname", patientname);
                parameters.add("mobile", UserEntity.getInstance().getUsername());
                parameters.add("socialsecuritycard", socialsecuritycard);
                parameters.add("email", email);
                parameters.add("idcard", idcard);
                parameters.add("healthycard", healthycard);
                parameters.add("citizzencard", citizzencard);
                // The card-type key is added only after a type was accepted in the picker and a
                // list is loaded, with row n mapping to cardTypes entry n-1.
                if (cardTypes != null && selectPosition != 0) {
                    parameters.add("patientcardtype", cardTypes.get(selectPosition - 1).getKey());
                }

                parameters.add("address", address);

                break;
            case 126:
                // Building these parameters also shows the progress dialog, so calling this for
                // 126 has a visible side effect.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.getmedicare));
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                parameters.add("hospitalid", 2000002);
                break;
        }
        return parameters;
    }
}
