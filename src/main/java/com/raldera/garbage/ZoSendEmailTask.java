/*
 * Sends the message held in mail on a background thread while a non-cancelable progress dialog
 * covers the activity, then closes the dialog and shows the outcome as a long toast. Callers in
 * the package set mail, activity and msg_title before execute; doInBackground ignores its string
 * arguments.
 */
package com.raldera.garbage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

public class ZoSendEmailTask extends AsyncTask<String, Void, String> {

        private Dialog progressDialog;
        ZoMail mail;
        Activity activity;
        String msg_title;

        ZoSendEmailTask () {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // msg_title must not be null, as isEmpty is called on it; an empty title falls back to
            // mail_def_dialog_title.
            if (msg_title.isEmpty())
                msg_title = activity.getResources().getString(R.string.mail_def_dialog_title);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.progress_send, null);
            builder.setView(view);
            builder.setTitle(msg_title);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so dismissing the dialog and showing the toast are allowed
            // here.
            progressDialog.dismiss();
            Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // AuthenticationFailedException is a subclass of MessagingException, so it must be
                // caught first to get its own message; any other failure gets the generic one.
                if (mail.send())
                    return activity.getResources().getString(R.string.mail_sent_msg_ok);
                else
                    return activity.getResources().getString(R.string.mail_sent_msg_fail);
            } catch (AuthenticationFailedException e) {
                return activity.getResources().getString(R.string.mail_sent_msg_fail_auth);
            } catch (MessagingException e) {
                return activity.getResources().getString(R.string.mail_sent_msg_fail_msg);
            } catch (Exception e) {
                return activity.getResources().getString(R.string.mail_sent_msg_fail_exc);
            }
        }
    }
