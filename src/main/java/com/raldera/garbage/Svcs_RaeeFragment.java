/*
 * Collects a pickup request made of a message, a name, a phone, an email and one of four radio
 * options, and sends it by email after validation. The two buttons share a listener that passes
 * the view id to btn_onClick, which either clears the form or validates and sends. Validation
 * requires a message, a name and at least one of phone or email, followed by a ZoNet network
 * check. SendEmail builds the body from the checked radio label and the fields, starts a
 * ZoSendEmailTask and then clears the form.
 */
package com.raldera.garbage;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

public class Svcs_RaeeFragment extends Fragment
{
    public Svcs_RaeeFragment()
    {
        // Required empty public constructor
    }

    /**
     * Assigned in onCreateView; the handlers below depend on it having run.
     */
    EditText raee_info_text,raee_info_name,raee_info_contact,raee_info_email;

    Button btnraeeOk, btnraeeCancel;
    /**
     * SendEmail appends the text of each checked one, and ClearForm re-checks rbMc1, which makes
     * it the reset choice.
     */
    RadioButton rbMc1,rbMc2,rbMc3,rbMcOltre;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_svcs_raee, container, false);

        btnraeeOk = (Button)view.findViewById(R.id.btn_raee_ok);
        // Cancel and OK share this listener, and btn_onClick dispatches on the view id.
        btnraeeOk.setOnClickListener(btn_OnClickListener);

        btnraeeCancel = (Button)view.findViewById(R.id.btn_raee_cancel);
        btnraeeCancel.setOnClickListener(btn_OnClickListener);

        raee_info_text = (EditText)view.findViewById(R.id.svcs_raee_messaggio);
        raee_info_name = (EditText)view.findViewById(R.id.svcs_raee_nome);
        raee_info_contact  = (EditText)view.findViewById(R.id.svcs_raee_phone);
        raee_info_email = (EditText)view.findViewById(R.id.svcs_raee_mail);

        rbMc1 = (RadioButton)view.findViewById(R.id.radio_raee_mc_1);
        rbMc2 = (RadioButton)view.findViewById(R.id.radio_raee_mc_2);
        rbMc3 = (RadioButton)view.findViewById(R.id.radio_raee_mc_3);
        rbMcOltre = (RadioButton)view.findViewById(R.id.radio_raee_mc_more);

        return view;
    }

    /**
     * Cancel clears and OK validates and may send; any other id shows the raw integer id in a
     * short toast.
     */
    public void btn_onClick(int btnId)
    {
        switch (btnId)
        {
            case R.id.btn_raee_cancel:
                ClearForm();
                break;

            case R.id.btn_raee_ok:
                CheckAndSendEmail();
                break;

            default:
                Toast.makeText(getActivity(), String.valueOf(btnId), Toast.LENGTH_SHORT).show();
                break;
        }
    }
    private View.OnClickListener btn_OnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            btn_onClick(v.getId());
        }
    };

    /**
     * Empties all four text fields and checks the first radio option; used by Cancel and after
     * every send.
     */
    private void ClearForm()
    {
        raee_info_text.setText("");
        raee_info_name.setText("");
        raee_info_contact.setText("");
        raee_info_email.setText("");
        rbMc1.setChecked(true);
    }

    /**
     * Checks in order: message, name, contact, network, and stops at the first failure with a
     * non-cancelable dialog that only closes. Phone and email are combined with a
     * non-short-circuit |, so both are read and either one is enough. An email with an empty phone
     * passes, and only both empty shows no_ctc. A field of spaces counts as filled because only
     * exact "" is rejected.
     */
    private void CheckAndSendEmail()
    {
        if(!raee_info_text.getText().toString().equals(""))
            if(!raee_info_name.getText().toString().equals(""))
                if(!raee_info_contact.getText().toString().equals("") | !raee_info_email.getText().toString().equals(""))
                    if(ZoNet.isNetworkAvailable(getActivity()) )
                        SendEmail();
                    else
                    {
                        // All required fields are present but no network is reported, so nothing
                        // is sent and the form is kept.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.app_name));
                        builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_net));
                        builder.setCancelable(false);
                        builder.setIcon(R.drawable.ic_wifi_black_24dp);
                        builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
                        builder.show();
                    }
                else
                {
                    // Both phone and email are empty.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_ctc));
                    builder.setCancelable(false);
                    builder.setIcon(R.drawable.ic_email_black_24dp);
                    builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
                    builder.show();
                }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_name));
                builder.setCancelable(false);
                builder.setIcon(R.drawable.ic_person_outline_black_24dp);
                builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
                builder.show();
            }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_info));
            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_edit_black_24dp);
            builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
            builder.show();
        }
    }

    /**
     * The sender address and password come from ZoAppPreferences keys, the recipient comes from
     * the ritiri address resource, and the subject is formatted with the stored city name.
     */
    private void SendEmail()
    {
        ZoSendEmailTask emailTask = new ZoSendEmailTask( );
        emailTask.activity = getActivity();
        emailTask.msg_title = getResources().getString(R.string.home_svcs_raee_diag_send);
        emailTask.mail = new ZoMail(ZoAppPreferences.getString("usr_city_notify_service_email", getActivity()), ZoAppPreferences.getString("usr_city_notify_service_email_pwd", getActivity()));

        emailTask.mail.set_from(ZoAppPreferences.getString("usr_city_notify_service_email", getActivity()));

        String[] toArr = { getResources().getString(R.string.home_svcs_ritiri_mail_addr)};
        emailTask.mail.set_to(toArr);
        emailTask.mail.set_subject(getResources().getString(R.string.home_svcs_raee_mail_title, ZoAppPreferences.getString("usr_city_name", getActivity())));

        StringBuilder final_msg = new StringBuilder();

        // The body opens with the vol label followed by the text of each checked radio in order.
        // If none is checked only the label is written, and if several are checked their texts run
        // together.
        final_msg.append(getResources().getString(R.string.home_svcs_msg_mail_vol));
        if(rbMc1.isChecked())
            final_msg.append(rbMc1.getText());
        if(rbMc2.isChecked())
            final_msg.append(rbMc2.getText());
        if(rbMc3.isChecked())
            final_msg.append(rbMc3.getText());
        if(rbMcOltre.isChecked())
            final_msg.append(rbMcOltre.getText());

        // The labels and values are concatenated with no separator, so message M, name N, phone P
        // and email E give info label, M, name label, N, ctc_p label, P, ctc_m label, E. An empty
        // phone or email still gets its label.
        final_msg.append(getResources().getString(R.string.home_svcs_msg_mail_info)).append(raee_info_text.getText().toString())
            .append(getResources().getString(R.string.home_svcs_msg_mail_name)).append(raee_info_name.getText().toString())
            .append(getResources().getString(R.string.home_svcs_msg_mail_ctc_p)).append(raee_info_contact.getText().toString())
            .append(getResources().getString(R.string.home_svcs_msg_mail_ctc_m)).append(raee_info_email.getText().toString());
        emailTask.mail.setBody(final_msg.toString());

        // The body is already a finished String, so the ClearForm call that follows can't change
        // the message being sent.
        emailTask.execute();

        ClearForm();
    }
}
