/*
 * Lets the user request a quote by picking a service type from a spinner, typing a message, a name
 * and a phone number, then either clearing the form or validating it and sending it by email. Both
 * buttons share one click listener that forwards the view id to btn_onClick, which dispatches on
 * it. The spinner's selected index is mirrored in mCurrentPrevType, and SendEmail uses it to read
 * the chosen label back from the spinner. Sending needs a network check through ZoNet and goes
 * through a ZoSendEmailTask whose sender account and city name come from ZoAppPreferences. The
 * form is reset as soon as the task is started.
 */
package com.raldera.garbage;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

public class Svcs_PreventiviFragment extends Fragment
        implements
        AdapterView.OnItemSelectedListener
{
    public Svcs_PreventiviFragment()
    {
        // Required empty public constructor
    }
    /**
     * Assigned in onCreateView, so every handler below depends on the view having been created
     * first.
     */
    EditText preventivo_info_text,preventivo_info_name,preventivo_info_contact;
    Spinner prev_type_spinner;
    /**
     * Index into the spinner's adapter, where 0 is the first entry of the preventivi_servizi
     * array; set to 0 on create and on every clear.
     */
    int mCurrentPrevType;
    PreventiviSpinnerAdapter prev_type_list;
    Button btnPreventivoOk, btnPreventivoCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_svcs_preventivi, container, false);

        prev_type_spinner = (Spinner)view.findViewById(R.id.preventivi_spinner);
        // Arrays.asList gives a fixed-size list, so items can't be added to or removed from this
        // adapter later.
        prev_type_list = new PreventiviSpinnerAdapter(
                getContext(),
                android.R.layout.simple_spinner_item,
                Arrays.asList(getResources().getStringArray(R.array.preventivi_servizi)));

        prev_type_list.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        prev_type_spinner.setAdapter(prev_type_list);
        // Start on the first service; the field is set directly because the selection listener is
        // only registered after this.
        mCurrentPrevType = 0;
        prev_type_spinner.setSelection(mCurrentPrevType);
        prev_type_spinner.setOnItemSelectedListener(this);

        btnPreventivoOk = (Button)view.findViewById(R.id.btn_preventivi_ok);
        // Cancel and OK share this listener, and btn_onClick tells them apart by view id.
        btnPreventivoOk.setOnClickListener(btn_OnClickListener);

        btnPreventivoCancel = (Button)view.findViewById(R.id.btn_preventivi_cancel);
        btnPreventivoCancel.setOnClickListener(btn_OnClickListener);

        preventivo_info_text = (EditText)view.findViewById(R.id.svcs_preventivi_messaggio);
        preventivo_info_name = (EditText)view.findViewById(R.id.svcs_preventivi_nome);
        preventivo_info_contact  = (EditText)view.findViewById(R.id.svcs_preventivi_phone);

        return view;
    }

    /**
     * Cancel clears the form and OK runs validation and sending; any other id shows the raw
     * integer id in a short toast.
     */
    public void btn_onClick(int btnId)
    {
        switch (btnId)
        {
            case R.id.btn_preventivi_cancel:
                ClearForm();
                break;

            case R.id.btn_preventivi_ok:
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

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Keeps the index in step with the spinner so the email names the same service the user
        // sees.
        mCurrentPrevType = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Empties the three text fields and returns the spinner to its first entry; called by Cancel
     * and after every send.
     */
    private void ClearForm()
    {
        preventivo_info_text.setText("");
        preventivo_info_name.setText("");
        preventivo_info_contact.setText("");
        mCurrentPrevType = 0;
        prev_type_spinner.setSelection(mCurrentPrevType);
    }
    /**
     * Checks the message, then the name, then the phone, then the network, and stops at the first
     * failure with a non-cancelable dialog whose single button has no listener and only closes it.
     * Emptiness means an exact match with "", so a field holding only spaces passes. For example,
     * a form with a name and phone but no message shows the no_info dialog and never reaches the
     * name check.
     */
    private void CheckAndSendEmail()
    {
        if(!preventivo_info_text.getText().toString().equals(""))
            if(!preventivo_info_name.getText().toString().equals(""))
                if(!preventivo_info_contact.getText().toString().equals(""))
                    if(ZoNet.isNetworkAvailable(getActivity()) )
                        SendEmail();
                    else
                    {
                        // Reached only when all three fields are filled but no network is
                        // reported; nothing is sent and the form keeps its contents.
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
                    // The phone field is empty.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_ctc));
                    builder.setCancelable(false);
                    builder.setIcon(R.drawable.ic_phone_black_24dp);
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
     * Takes the sender address and password from ZoAppPreferences keys and the recipient from a
     * string resource. The subject is formatted with the stored city name, and the body joins
     * label resources with the chosen service and the three field values.
     */
    private void SendEmail()
    {
        ZoSendEmailTask emailTask = new ZoSendEmailTask( );
        emailTask.activity = getActivity();
        emailTask.msg_title = getResources().getString(R.string.home_svcs_preventivi_diag_send);
        emailTask.mail = new ZoMail(ZoAppPreferences.getString("usr_city_notify_service_email", getActivity()), ZoAppPreferences.getString("usr_city_notify_service_email_pwd", getActivity()));

        emailTask.mail.set_from(ZoAppPreferences.getString("usr_city_notify_service_email", getActivity()));

        String[] toArr = { getActivity().getResources().getString(R.string.home_svcs_preventivi_mail_addr)};
        emailTask.mail.set_to(toArr);

        emailTask.mail.set_subject(getActivity().getResources().getString(R.string.home_svcs_preventivi_mail_title, ZoAppPreferences.getString("usr_city_name", getActivity())));

        // The parts are joined with no separator, so with service S, message M, name N and phone P
        // the body reads ptype label, S, info label, M, name label, N, ctc_p label, P, and any
        // spacing must come from the labels themselves.
        String full_body = getResources().getString(R.string.home_svcs_msg_mail_ptype) + prev_type_spinner.getItemAtPosition(mCurrentPrevType).toString()
                    + getResources().getString(R.string.home_svcs_msg_mail_info) + preventivo_info_text.getText().toString()
                    + getResources().getString(R.string.home_svcs_msg_mail_name) + preventivo_info_name.getText().toString()
                    + getResources().getString(R.string.home_svcs_msg_mail_ctc_p) + preventivo_info_contact.getText().toString();

        emailTask.mail.setBody(full_body);

        // The body was handed over as an immutable String, so clearing the fields on the next line
        // doesn't change what is sent.
        emailTask.execute();

        ClearForm();
    }


    /**
     * Draws both the closed spinner and its drop-down rows in the Pattaya font.
     */
    class PreventiviSpinnerAdapter extends ArrayAdapter<String>
    {
        /**
         * Loaded once per adapter instance. getContext() here is the adapter's own, which is
         * already set because field initializers run after the super constructor call.
         */
        Typeface Pattayaface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pattaya-Regular.ttf");

        private PreventiviSpinnerAdapter(Context context, int resource, List<String> items)
        {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            View v = super.getView(position, convertView, parent);
            // The cast holds because the platform simple_spinner_item layout is a single TextView;
            // a layout with another root view would throw ClassCastException here.
            TextView tv = (TextView)v;
            tv.setTypeface(Pattayaface);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            // Same cast and font as getView, applied to the drop-down rows built from
            // simple_spinner_dropdown_item.
            View v = super.getDropDownView(position, convertView, parent);
            TextView tv = (TextView)v;
            tv.setTypeface(Pattayaface);
            return v;
        }
    }
}
