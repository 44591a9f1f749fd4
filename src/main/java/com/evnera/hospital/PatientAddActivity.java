/*
 * Lets the user create a patient record or edit an existing one, choosing the mode from the
 * boolean intent extra "is_update". onCreate binds the views, attaches listeners and prefills the
 * form. Submit validates the fields and sends request 106 (create) or 107 (edit) through
 * sendHttpRequest, with parameters built by initRequestParameter. refreshActivity handles each
 * response using the request type, a success flag and a JSON body. In create mode, focusing the
 * diagnosis-card field requests card types (126) and the reply opens a dialog that sets the card
 * type index and number. In edit mode, the card row opens SelDefaultMedicalCardActivity and the
 * chosen card comes back through onActivityResult.
 */
package com.evnera.hospital;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.CardType;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.CardIDUtil;
import com.evnera.hospital.util.ClientLogUtil;
import com.evnera.hospital.util.DataVerifyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *  描述: 添加就诊人
 */
public class PatientAddActivity extends BaseRequestActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
    /**
     * Request code for SelDefaultMedicalCardActivity, matched again in onActivityResult.
     */
    public static final int REQUEST_SELECT = 0;
    // debug log tag
    private static final String TAG = "PatientAddActivity";
    private ProgressDialog pdDialog;
    private TextView tv_back, tv_title, submit;
    private EditText et_name, et_card_id, et_mobile_num, et_address;
    private String patientid;
    private String userid;
    /**
     * Chosen once in initValues from the intent; it decides whether checkSave sends 107 or 106.
     */
    private boolean is_update;
    private LinearLayout diagnosisCardLy;
    private TextView diagnosisCardTv;
    private EditText healthCardEt;
    private EditText citizenCardEt;
    private EditText emailEt;
    private EditText socialCardEt;
    private EditText diagnosisCardEt;
    private Intent intent;
    /**
     * Set only when a default card comes back RESULT_OK, so the back button can report RESULT_OK
     * even though no save request was sent.
     */
    private boolean updateFlag;
    /**
     * Mirrors the gender toggle and is converted into sex_stat only at submit time.
     */
    private boolean genderState;
    private ToggleButton genderTbtn;
    private EditText cardNumEt;
    private Spinner mSpinner;
    /**
     * Filled from the 126 response; spinner entry n maps to cardTypes.get(n - 1) because entry 0
     * is a placeholder.
     */
    private List<CardType> cardTypes;
    /**
     * Holds "1" or "0" for the gender parameter; in edit mode it first holds the "gender" extra.
     */
    private String sex_stat;
    /**
     * Spinner index of the last accepted card type, where 0 means none has been accepted yet; it
     * is reused as the dialog's initial selection.
     */
    private int selectPosition = 0;
    /**
     * Trimmed card number from the last press of the dialog's positive button, including rejected
     * entries.
     */
    private String cardNum;

    /**
     * The three init calls must run in this order, because the listeners and prefill both use
     * views bound by initViewId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_add);
        initViewId();
        initClickListener();
        initValues();

    }

    @Override
    protected void initData() {

    }

    /**
     * Builds the form parameters for a request code; codes other than 106, 107 and 126 get an
     * empty parameter set.
     */
    @Override
    protected UriParameter initRequestParameter(Object requestCode) {
        UriParameter parameters = new UriParameter();
        // The code goes through String.valueOf before parsing, so an Integer or a numeric String
        // both work; any other value throws NumberFormatException.
        switch (Integer.parseInt(String.valueOf(requestCode))) {

            // 创建就诊人
            case 106:
                parameters.add("userid", userid);
                parameters.add("patientname", et_name.getText().toString());
                parameters.add("mobile", et_mobile_num.getText().toString());
                parameters.add("idcard", et_card_id.getText().toString());
                parameters.add("gender", sex_stat);
                parameters.add("address", et_address.getText().toString());
                parameters.add("socialsecuritycard", socialCardEt.getText().toString());
                parameters.add("healthycard", healthCardEt.getText().toString());
                parameters.add("citizzencard", citizenCardEt.getText().toString());
                parameters.add("email", emailEt.getText().toString());
                parameters.add("defaultpatientcard", diagnosisCardEt.getText().toString());
                // Sends a card type only after one has been accepted in the dialog; for example,
                // selectPosition 2 sends the key of cardTypes.get(1).
                if (cardTypes != null && selectPosition != 0) {
                    parameters.add("patientcardtype", cardTypes.get(selectPosition - 1).getKey());
                }
                break;
            // 就诊人信息修改
            case 107:
                // The edit request carries patientid but no default card fields, since in edit
                // mode the default card is chosen in SelDefaultMedicalCardActivity.
                parameters.add("userid", userid);
                parameters.add("patientid", patientid);
                parameters.add("patientname", et_name.getText().toString());
                parameters.add("mobile", et_mobile_num.getText().toString());
                parameters.add("idcard", et_card_id.getText().toString());
                parameters.add("gender", sex_stat);
                parameters.add("address", et_address.getText().toString());
                parameters.add("socialsecuritycard", socialCardEt.getText().toString());
                parameters.add("healthycard", healthCardEt.getText().toString());
                parameters.add("citizzencard", citizenCardEt.getText().toString());
                parameters.add("email", emailEt.getText().toString());
                break;
            // The card type lookup sends only a fixed hospitalid.
            case 126:
                parameters.add("hospitalid", 2000002);
                break;

            default:
                break;
        }
        return parameters;
    }

    @Override
    public void initViewId() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        et_name = (EditText) findViewById(R.id.et_name);
        et_card_id = (EditText) findViewById(R.id.et_pid);
        et_mobile_num = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_title = (TextView) findViewById(R.id.tv_title);
        submit = (TextView) findViewById(R.id.tv_submit);
        genderTbtn = (ToggleButton) findViewById(R.id.tb_sex);
        socialCardEt = (EditText) findViewById(R.id.et_social_security_card);
        healthCardEt = (EditText) findViewById(R.id.et_resident_health_card);
        citizenCardEt = (EditText) findViewById(R.id.et_citizen_card);
        diagnosisCardEt = (EditText) findViewById(R.id.et_diagnosis_card);
        emailEt = (EditText) findViewById(R.id.et_email);
        diagnosisCardLy = (LinearLayout) findViewById(R.id.ly_diagnosis_card);
        diagnosisCardTv = (TextView) findViewById(R.id.tv_diagnosis_card_num);
    }

    /**
     * Reads the account id and, in edit mode, copies every patient field from the launching intent
     * into the form.
     */
    private void initValues() {
        // 获取登录账号
        userid = UserEntity.getInstance().getInfo().getAccId();
        is_update = getIntent().getBooleanExtra("is_update", false);
        if (is_update) {

            tv_title.setText(getResources().getString(R.string.modify));
            et_name.setText(getIntent().getStringExtra("patientname"));
            et_mobile_num.setText(getIntent().getStringExtra("mobile"));
            et_address.setText(getIntent().getStringExtra("address"));
            et_card_id.setText(getIntent().getStringExtra("idcard"));
            patientid = getIntent().getStringExtra("patientid");
            sex_stat = getIntent().getStringExtra("gender");
            socialCardEt.setText(getIntent().getStringExtra("socialsecuritycard"));
            healthCardEt.setText(getIntent().getStringExtra("healthycard"));
            citizenCardEt.setText(getIntent().getStringExtra("citizzencard"));
            emailEt.setText(getIntent().getStringExtra("email"));
            // In edit mode the editable card field is hidden, and the default card is shown
            // read-only in a clickable row.
            diagnosisCardEt.setVisibility(View.GONE);
            diagnosisCardLy.setVisibility(View.VISIBLE);
            diagnosisCardTv.setText(getIntent().getStringExtra("defaultpatientcard"));
            // Only "1" checks the gender toggle; any other string leaves it unchecked, and a
            // missing extra makes sex_stat null here.
            if (sex_stat.equals("1")) {
                genderState = true;
            } else {
                genderState = false;
            }
            genderTbtn.setChecked(genderState);
        } else {
            // New patients start with the toggle checked, which submits as gender "1" unless it is
            // changed.
            genderState = true;
            genderTbtn.setChecked(genderState);
        }

    }

    @Override
    public void initClickListener() {
        tv_back.setOnClickListener(this);
        submit.setOnClickListener(this);
        genderTbtn.setOnCheckedChangeListener(this);
        diagnosisCardLy.setOnClickListener(this);
        diagnosisCardEt.setOnFocusChangeListener(this);
    }

    /**
     * The back button finishes without saving; the card row passes the current, possibly unsaved,
     * name along with patientid.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                checkSave();
                break;
            case R.id.tv_back:
                if (updateFlag) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.ly_diagnosis_card:
                intent = new Intent(PatientAddActivity.this, SelDefaultMedicalCardActivity.class);
                intent.putExtra("patientId", patientid);
                intent.putExtra("patientName", et_name.getText().toString());
                startActivityForResult(intent, REQUEST_SELECT);
                break;

            default:
                break;
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, which gets an error message
     * and focus: name empty, ID empty, ID not 18 characters, ID rejected by
     * CardIDUtil.cardVerification, mobile empty, mobile rejected by DataVerifyUtil.isMobileNo.
     * Address, email and the card fields are not checked.
     */
    private void checkSave() {
        boolean pass = true;
        CardIDUtil cardIDUtil = new CardIDUtil();
        if ("".equals(et_name.getText().toString())) {
            et_name.setError(getResources().getString(R.string.not_null));
            pass = false;
            et_name.requestFocus();
        } else if ("".equals(et_card_id.getText().toString())) {
            et_card_id.setError(getResources().getString(R.string.not_null));
            pass = false;
            et_card_id.requestFocus();
        } else if (et_card_id.getText().toString().length() != 18) {
            et_card_id.setError(getResources().getString(R.string.idcard_length_error));
            pass = false;
            et_card_id.requestFocus();
        } else if (!cardIDUtil.cardVerification(et_card_id.getText().toString())) {
            et_card_id.setError(getResources().getString(R.string.idcard_error));
            pass = false;
            et_card_id.requestFocus();
        } else if ("".equals(et_mobile_num.getText().toString())) {
            et_mobile_num.setError(getResources().getString(R.string.not_null));
            pass = false;
            et_mobile_num.requestFocus();
        } else if (!DataVerifyUtil.isMobileNo(et_mobile_num.getText().toString())) {
            et_mobile_num.setError(getResources().getString(R.string.mobile_error));
            pass = false;
            et_mobile_num.requestFocus();
        }

        if (pass) {

            // sex_stat must be set before initRequestParameter runs, because that method reads it
            // directly.
            if (genderState) {
                sex_stat = "1";
            } else {
                sex_stat = "0";
            }
            if (is_update) {
                sendHttpRequest(107, initRequestParameter(107));
            } else {
                sendHttpRequest(106, initRequestParameter(106));
            }

        }
    }

    /**
     * params[0] is the request type, params[1] is the success flag and params[2] is the response
     * JSON, whose "res" object holds the status "st" and the message "msg".
     */
    @Override
    public void refreshActivity(Object... params) {
        int requestType = (Integer) params[0];
        boolean status = (Boolean) params[1];
        if (status) {
            JSONObject result = (JSONObject) params[2];
            if (result != null) {
                ClientLogUtil.d(TAG, result.toString());
            }

            // st 1 or 99 only shows msg; st 0 is success; any other value is ignored.
            int resultCode = result.optJSONObject("res").optInt("st");
            String msg = result.optJSONObject("res").optString("msg");
            switch (resultCode) {
                case 1:
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    // A successful 126 reply fills the card types and opens the picker dialog; a
                    // successful 106 or 107 reply returns RESULT_OK and closes the screen.
                    if (requestType == 126) {
                        cardTypes = CardType.getList(result);
                        showPatientCardTypeDialog(getResources().getString(R.string.choice_loadings_pa), cardTypes);
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case 99:
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            // A failed request shows a generic network error whatever its type.
            Toast.makeText(this, R.string.network_connect_failed_prompt, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadData(int requestType, Object json) {

    }

    /**
     * Returns the activity itself, so Toast calls resolve the same way from anonymous listeners.
     */
    private Context getContext() {
        return PatientAddActivity.this;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tb_sex:
                if (isChecked) {
                    genderState = true;
                } else {
                    genderState = false;
                }
                break;

            default:
                break;
        }
    }

    /**
     * An OK result marks the screen as changed and shows the returned "defaultPatientCard" in the
     * read-only row; a cancelled result changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT:
                if (resultCode == RESULT_OK) {
                    updateFlag = true;
                    diagnosisCardTv.setText(data.getExtras().getString("defaultPatientCard"));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Focus on the diagnosis-card field acts as a trigger to fetch card types instead of starting
     * text entry.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_diagnosis_card:
                // Checks the view's current focus rather than hasFocus, and then calls clearFocus;
                // the focus-loss callback that follows finds no focus and sends no second request.
                if (diagnosisCardEt.hasFocus()) {
                    sendHttpRequest(126, initRequestParameter(126));
                    diagnosisCardEt.clearFocus();
                }

            default:
                break;
        }

    }

    /**
     * Builds a dialog with a centred bold custom title, a card-type spinner and a card-number
     * field. Only the positive button can change selectPosition and the main card field.
     */
    private void showPatientCardTypeDialog(final String content, List<CardType> cardTypes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleTv = new TextView(this);
        titleTv.setTextSize(20);
        TextPaint tp = titleTv.getPaint();
        tp.setFakeBoldText(true);
        titleTv.setText(content);
        titleTv.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTv.setPadding(0, 10, 10, 0);
        builder.setCustomTitle(titleTv);
        View dialogView = LayoutInflater.from(PatientAddActivity.this).inflate(
                R.layout.dlg_paient_card_type, null);
        mSpinner = (Spinner) dialogView.findViewById(R.id.spinner_type);
        cardNumEt = (EditText) dialogView.findViewById(R.id.et_card_num);
        // Prefills the number with the card already entered, so reopening the dialog lets the user
        // edit the earlier value.
        cardNumEt.setText(diagnosisCardEt.getText().toString().trim());

        List<String> strings = new ArrayList<String>();
        // Entry 0 is a prompt, which shifts every card type by one position relative to cardTypes.
        strings.add(getResources().getString(R.string.choice_loadings));
        if (cardTypes != null) {
            int length = cardTypes.size();
            for (int i = 0; i < length; i++) {
                strings.add(cardTypes.get(i).getValue());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        // Restores the last accepted type; 0 on first use shows the prompt.
        mSpinner.setSelection(selectPosition);

        builder.setView(dialogView);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // selectPosition is stored only with a valid number, so the type sent always
                // belongs to the number in the field.
                int position = mSpinner.getSelectedItemPosition();
                cardNum = cardNumEt.getText().toString().trim();
                // Leaving the prompt selected shows a toast and stores nothing.
                if (position == 0) {
                    Toast.makeText(PatientAddActivity.this, getResources().getString(R.string.choice_loadings),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if ("".equals(cardNum)) {
                        Toast.makeText(PatientAddActivity.this, getResources().getString(R.string.choice_ip_num),
                                Toast.LENGTH_SHORT).show();
                        cardNumEt.requestFocus();
                    } else if (cardNum.length() < 8) {
                        Toast.makeText(PatientAddActivity.this, getResources().getString(R.string.ip_unm_maximum),
                                Toast.LENGTH_SHORT).show();
                        cardNumEt.requestFocus();
                    } else {
                        // The type index and the number are stored together, only when both checks
                        // pass.
                        selectPosition = position;
                        diagnosisCardEt.setText(cardNum);
                        dialog.dismiss();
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

}
