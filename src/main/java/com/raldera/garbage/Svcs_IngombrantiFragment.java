/*
 * Collects a description, a name, a phone, a mail address and one of four volume options, then
 * checks the required fields. It builds a plain-text mail for the pickup address, and
 * ZoSendEmailTask sends it with the service account stored in the preferences. Both buttons share
 * one listener that dispatches on the view id: OK runs the checks and sends, and Cancel empties
 * the form. The view fields are set in onCreateView and read only by the button handlers.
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

/**
 * Form for a bulky-waste pickup request sent by email, with a volume choice and no photo.
 */
public class Svcs_IngombrantiFragment extends Fragment {
	/**
	 * These views are found in onCreateView and refer to the current view only while it exists.
	 */
	EditText ingo_info_text;
	EditText ingo_info_name;
	EditText ingo_info_contact;
	EditText ingo_info_email;
	/**
	 * These are the four volume choices; the mail copies the label of each one that is checked.
	 */
	RadioButton rbMc1;
	RadioButton rbMc2;
	RadioButton rbMc3;
	RadioButton rbMcOltre;

	Button btningoOk;
	Button btningoCancel;

	/**
	 * The framework recreates fragments through this no-argument constructor.
	 */
	public Svcs_IngombrantiFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.fragment_svcs_ingombranti, container, false);

		btningoOk = (Button) rootView.findViewById(R.id.btn_ingo_ok);
		btningoOk.setOnClickListener(btn_OnClickListener);
		btningoCancel = (Button) rootView.findViewById(R.id.btn_ingo_cancel);
		btningoCancel.setOnClickListener(btn_OnClickListener);

		ingo_info_text = (EditText)rootView.findViewById(R.id.svcs_ingo_messaggio);
		ingo_info_name = (EditText)rootView.findViewById(R.id.svcs_ingo_nome);
		ingo_info_contact = (EditText)rootView.findViewById(R.id.svcs_ingo_phone);
		ingo_info_email = (EditText)rootView.findViewById(R.id.svcs_ingo_mail);
		rbMc1 = (RadioButton)rootView.findViewById(R.id.radio_ingo_mc_1);
		rbMc2 = (RadioButton)rootView.findViewById(R.id.radio_ingo_mc_2);
		rbMc3 = (RadioButton)rootView.findViewById(R.id.radio_ingo_mc_3);
		rbMcOltre  = (RadioButton)rootView.findViewById(R.id.radio_ingo_mc_more);
		return rootView;
	}

	private View.OnClickListener btn_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			btn_onClick(v.getId());
		}
	};

	/**
	 * Any id other than the two buttons shows the raw number in a short toast and changes nothing.
	 */
	public void btn_onClick(int id_btn) {
		switch (id_btn) {
			case R.id.btn_ingo_ok:
				CheckAndSendEmail();
				break;
			case R.id.btn_ingo_cancel:
				ClearForm();
				break;
			default:
				Toast.makeText(getActivity(), String.valueOf(id_btn), Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * rbMc1 is checked again as the default volume.
	 */
	private void ClearForm() {
		// Used both by Cancel and after a send, so a sent request leaves the form ready for a new
		// one.
		ingo_info_text.setText("");
		ingo_info_name.setText("");
		ingo_info_contact.setText("");
		ingo_info_email.setText("");
		rbMc1.setChecked(true);
	}

	/**
	 * Checks run in order: message, name, a phone or mail contact, then network. Only the first
	 * failure is shown in a dialog. Whitespace-only text counts as filled.
	 */
	private void CheckAndSendEmail() {
		AlertDialog.Builder builder;
		// For example, a message and a name with only a phone number filled pass on to the network
		// check. With both contacts empty, the no-contact dialog shows instead.
		if (!ingo_info_text.getText().toString().equals("")) {
			if (!ingo_info_name.getText().toString().equals("")) {
				// Either contact suffices. `|` evaluates both sides, same result as `||`.
				if (!ingo_info_contact.getText().toString().equals("") | !ingo_info_email.getText().toString().equals("")) {
					if (ZoNet.isNetworkAvailable(getActivity())) {
						SendEmail();
					} else {
						builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getResources().getString(R.string.app_name));
						builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_net));
						// The dialog is not cancelable, so only its button closes it. The button's
						// null listener just dismisses the dialog and leaves the form filled for
						// another try.
						builder.setCancelable(false);
						builder.setIcon(R.drawable.ic_wifi_black_24dp);
						builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
						builder.show();
					}
				} else {
					builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_ctc));
					builder.setCancelable(false);
					builder.setIcon(R.drawable.ic_email_black_24dp);
					builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
					builder.show();
				}
			} else {
				builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.app_name));
				builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_name));
				builder.setCancelable(false);
				builder.setIcon(R.drawable.ic_person_outline_black_24dp);
				builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
				builder.show();
			}
		} else {
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_info));
			builder.setCancelable(false);
			builder.setIcon(R.drawable.ic_edit_black_24dp);
			builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
			builder.show();
		}
	}

	private void SendEmail() {
		// The task carries the activity, a dialog title and the mail, and all of them are set
		// before execute is called at the end.
		ZoSendEmailTask send_mail = new ZoSendEmailTask();
		send_mail.activity = getActivity();
		send_mail.msg_title = getResources().getString(R.string.home_svcs_ingo_diag_send);
		// The stored service address is both the SMTP login and the From address, with its stored
		// password. If that address is empty, ZoMail.send returns false without sending.
		send_mail.mail = new ZoMail(ZoAppPreferences.getString("usr_city_notify_service_email", getActivity()), ZoAppPreferences.getString("usr_city_notify_service_email_pwd", getActivity()));
		send_mail.mail.set_from(ZoAppPreferences.getString("usr_city_notify_service_email", getActivity()));

		// The recipient address resource is shared with the pickup service, not with listings.
		String mail_addr = getResources().getString(R.string.home_svcs_ritiri_mail_addr);
		String[] atoArr = {mail_addr};
		send_mail.mail.set_to(atoArr);

		String city_name = ZoAppPreferences.getString("usr_city_name", getActivity());
		// The city name fills the placeholder in the subject string.
		String mail_title = getResources().getString(R.string.home_svcs_ingo_mail_title, city_name);
		send_mail.mail.set_subject(mail_title);

		StringBuilder mailBody = new StringBuilder();
		mailBody.append(getResources().getString(R.string.home_svcs_msg_mail_vol));
		// Every checked option appends its label after the volume prefix. If none is checked,
		// nothing follows it.
		if (rbMc1.isChecked()) {
			mailBody.append(rbMc1.getText());
		}
		if (rbMc2.isChecked()) {
			mailBody.append(rbMc2.getText());
		}
		if (rbMc3.isChecked()) {
			mailBody.append(rbMc3.getText());
		}
		if (rbMcOltre.isChecked()) {
			mailBody.append(rbMcOltre.getText());
		}

		// The other fields follow in a fixed order: message, name, phone, mail, each after its own
		// resource label. An empty contact field still gets its label.
		mailBody.append(getResources().getString(R.string.home_svcs_msg_mail_info))
				.append(ingo_info_text.getText().toString()).append(getResources().getString(R.string.home_svcs_msg_mail_name))
				.append(ingo_info_name.getText().toString()).append(getResources().getString(R.string.home_svcs_msg_mail_ctc_p))
				.append(ingo_info_contact.getText().toString()).append(getResources().getString(R.string.home_svcs_msg_mail_ctc_m))
				.append(ingo_info_email.getText().toString());

		send_mail.mail.setBody(mailBody.toString());

		send_mail.execute();

		// Runs after the body is built, since it empties the fields read above.
		ClearForm();
	}
}
