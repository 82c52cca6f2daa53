/*
 * Runs a request form where the user picks a volume from four radio buttons, writes a message and
 * a name, gives a phone number or an email, and sends it all by mail. OK runs CheckAndSendEmail,
 * which stops with a dialog at the first missing item or at a missing network and otherwise calls
 * SendEmail. Cancel only resets the form. The fragment keeps no state beyond its views.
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

public class Svcs_SfalciFragment extends Fragment {

	Button btnSfalciOk;
	Button btnSfalciCancel;

	RadioButton rbMc1;
	RadioButton rbMc2;
	RadioButton rbMc3;
	RadioButton rbMcOltre;

	EditText sfalci_info_text;
	EditText sfalci_info_name;
	EditText sfalci_info_contact;
	EditText sfalci_info_email;

	public Svcs_SfalciFragment() {}

	/**
	 * Inflates the form and binds its fields; the radio buttons are kept so SendEmail can read
	 * which volume was chosen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rv = inflater.inflate(R.layout.fragment_svcs_sfalci, container, false);

		// prende il bottone ok
		btnSfalciOk = (Button) rv.findViewById(R.id.btn_sfalci_ok);
		btnSfalciOk.setOnClickListener(btn_OnClickListener);

		// prende il bottone cancel
		btnSfalciCancel = (Button) rv.findViewById(R.id.btn_sfalci_cancel);
		btnSfalciCancel.setOnClickListener(btn_OnClickListener);

		// messaggio sfalci più contatto
		sfalci_info_text=(EditText)rv.findViewById(R.id.svcs_sfalci_messaggio);
		sfalci_info_name=(EditText)rv.findViewById(R.id.svcs_sfalci_nome);
		sfalci_info_contact=(EditText)rv.findViewById(R.id.svcs_sfalci_phone);
		sfalci_info_email=(EditText)rv.findViewById(R.id.svcs_sfalci_mail);

		// radio button per il volume dello sfalcio
		rbMc1=(RadioButton)rv.findViewById(R.id.radio_sfalci_mc_1);
		rbMc2=(RadioButton)rv.findViewById(R.id.radio_sfalci_mc_2);
		rbMc3=(RadioButton)rv.findViewById(R.id.radio_sfalci_mc_3);
		rbMcOltre=(RadioButton)rv.findViewById(R.id.radio_sfalci_mc_more);

		return rv;
	}

	/**
	 * Dispatches by view id; the default branch only shows the unknown id as a toast.
	 */
	public void btn_onClick(int _id) {

		switch(_id){
			case R.id.btn_sfalci_ok:
				CheckAndSendEmail();
				break;
			case R.id.btn_sfalci_cancel:
				ClearForm();
				break;
			default:
				Toast.makeText(getActivity(), String.valueOf(_id), Toast.LENGTH_SHORT).show();
				break;
		}

	}

	private View.OnClickListener btn_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {btn_onClick(v.getId());}};

	/**
	 * Empties the four text fields and checks rbMc1, so the volume choice returns to its first
	 * option.
	 */
	private void ClearForm(){
		sfalci_info_text.setText("");
		sfalci_info_name.setText("");
		sfalci_info_contact.setText("");
		sfalci_info_email.setText("");

		rbMc1.setChecked(true);
	}

	/**
	 * Message and name must not be empty; for contact, one of phone or email is enough: an empty
	 * phone with an email filled in passes, and only both empty fails. A missing network also
	 * blocks, and each failure shows one dialog that cannot be cancelled, then returns.
	 */
	private void CheckAndSendEmail(){
		String error_title = getResources().getString(R.string.app_name);
		String error_msg = "";

		// message empty
		if(sfalci_info_text.getText().toString().equals("")){
			error_msg = error_msg + getResources().getString(R.string.home_svcs_msg_no_info);
			AlertDialog.Builder noMessageDialog = new AlertDialog.Builder(getActivity());
			noMessageDialog.setTitle(error_title);
			noMessageDialog.setMessage(error_msg);
			noMessageDialog.setCancelable(false);
			noMessageDialog.setIcon(R.drawable.ic_edit_black_24dp);
			noMessageDialog.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
			noMessageDialog.show();
			return;
		}
		// name empty
		if(sfalci_info_name.getText().toString().equals("")){
			error_msg = error_msg + getResources().getString(R.string.home_svcs_msg_no_name);
			AlertDialog.Builder noMessageDialog = new AlertDialog.Builder(getActivity());
			noMessageDialog.setTitle(error_title);
			noMessageDialog.setMessage(error_msg);
			noMessageDialog.setCancelable(false);
			noMessageDialog.setIcon(R.drawable.ic_person_outline_black_24dp);
			noMessageDialog.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
			noMessageDialog.show();
			return;
		}

		// no contact information (neither phone nor email)
		if(sfalci_info_contact.getText().toString().equals("")&sfalci_info_email.getText().toString().equals("")){
			error_msg = error_msg + getResources().getString(R.string.home_svcs_msg_no_ctc);
			AlertDialog.Builder noMessageDialog = new AlertDialog.Builder(getActivity());
			noMessageDialog.setTitle(error_title);
			noMessageDialog.setMessage(error_msg);
			noMessageDialog.setCancelable(false);
			noMessageDialog.setIcon(R.drawable.ic_email_black_24dp);
			noMessageDialog.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
			noMessageDialog.show();
			return;
		}

		// Check if network exists
		if(!ZoNet.isNetworkAvailable(getActivity())){
			error_msg = error_msg + getResources().getString(R.string.home_svcs_msg_no_net);
			AlertDialog.Builder noNetDialog = new AlertDialog.Builder(getActivity());
			noNetDialog.setTitle(error_title);
			noNetDialog.setMessage(error_msg);
			noNetDialog.setCancelable(false);
			noNetDialog.setIcon(R.drawable.ic_wifi_black_24dp);
			noNetDialog.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
			noNetDialog.show();
			return;
		}

		// send email
		SendEmail();

	}

	/**
	 * Builds the mail as the photo report does, with sender and password from ZoAppPreferences,
	 * but sends it to the home_svcs_ritiri_mail_addr address with no attachment.
	 */
	private void SendEmail(){
		String MSG ="";
		ZoSendEmailTask oSendMailTask = new ZoSendEmailTask();
		oSendMailTask.activity = getActivity();
		oSendMailTask.msg_title = getResources().getString(R.string.home_svcs_sfalci_diag_send);

		oSendMailTask.mail = new ZoMail(ZoAppPreferences.getString("usr_city_notify_service_email",getActivity()), ZoAppPreferences.getString("usr_city_notify_service_email_pwd",getActivity()));
		oSendMailTask.mail.set_from(ZoAppPreferences.getString("usr_city_notify_service_email",getActivity()));
		String[] toArr = {getResources().getString(R.string.home_svcs_ritiri_mail_addr)};
		oSendMailTask.mail.set_to(toArr);
		oSendMailTask.mail.set_subject(getResources().getString(R.string.home_svcs_sfalci_mail_title , ZoAppPreferences.getString("usr_city_name",getActivity())));

		// The label of every checked volume button is appended after the volume heading; with none
		// checked the heading stands alone.
		MSG = MSG + getResources().getString(R.string.home_svcs_msg_mail_vol);
		if(rbMc1.isChecked())MSG = MSG + rbMc1.getText();
		if(rbMc2.isChecked())MSG = MSG + rbMc2.getText();
		if(rbMc3.isChecked())MSG = MSG + rbMc3.getText();
		if(rbMcOltre.isChecked())MSG = MSG + rbMcOltre.getText();

		MSG = MSG + getResources().getString(R.string.home_svcs_msg_mail_info) + sfalci_info_text.getText().toString();
		MSG = MSG + getResources().getString(R.string.home_svcs_msg_mail_name) + sfalci_info_name.getText().toString();
		MSG = MSG + getResources().getString(R.string.home_svcs_msg_mail_ctc_p) + sfalci_info_contact.getText().toString();
		MSG = MSG + getResources().getString(R.string.home_svcs_msg_mail_ctc_m) + sfalci_info_email.getText().toString();

		oSendMailTask.mail.setBody(MSG);

		// The body string is complete before ClearForm empties the fields.
		oSendMailTask.execute();
		ClearForm();
	}
}
